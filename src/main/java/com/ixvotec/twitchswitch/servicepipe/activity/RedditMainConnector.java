/*
 * Connector for the Reddit main screen. It forwards subreddit choice and next/previous requests to
 * the Reddit handler. It relays Reddit state, playlist and current-video changes, Chromecast
 * connect and disconnect, and application state to its handler on the main thread. Chromecast
 * playback, volume and progress events are not handled here.
 */
package com.ixvotec.twitchswitch.servicepipe.activity;

import android.app.Activity;

import com.ixvotec.twitchswitch.chromecast.SerializableRoute;
import com.ixvotec.twitchswitch.service.VideostreamTVState;
import com.ixvotec.twitchswitch.service.reddit.RedditApplicationState;

import javax.inject.Inject;

/**
 * The Reddit main screen's link to the service: subreddit choice, the current video and the
 * playback buttons.
 */
public class RedditMainConnector extends BaseClientConnector<RedditMainConnector.RedditMainConnectorHandler> {
  public interface RedditMainConnectorHandler {
    void onSubredditSelected(String subreddit);
    void onRedditStateUpdated(RedditApplicationState state);
    void onPlaylistUpdated();
    void onVideoSelected(String videoId);
    /**
     * Takes no route, unlike the Client event, so the screen learns only that a device is
     * connected.
     */
    void onChromecastConnected();
    void onChromecastDisconnected();
    void onReceivedApplicationState(VideostreamTVState state);
  }

  @Inject
  public RedditMainConnector(Activity activity) {
    super(activity);
  }

  public void selectSubreddit(String subreddit) {
    if (_service != null) {
      _service.selectSubreddit(subreddit);
    }
  }

  /**
   * Calls the Reddit handler's onNext; previousVideo likewise calls onPrevious.
   */
  public void nextVideo() {
    if (_service != null) {
      _service.nextVideo();
    }
  }

  public void previousVideo() {
    if (_service != null) {
      _service.previousVideo();
    }
  }

  @Override
  public void onRedditStateUpdated(final RedditApplicationState state) {
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onRedditStateUpdated(state);
      }
    });
  }

  @Override
  public void onPlaylistUpdated() {
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onPlaylistUpdated();
      }
    });
  }

  @Override
  public void onVideoSelected(final String videoId) {
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onVideoSelected(videoId);
      }
    });
  }

  @Override
  public void onChromecastConnected(SerializableRoute route) {
    // The route is dropped here because the handler's onChromecastConnected takes no argument.
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onChromecastConnected();
      }
    });
  }

  @Override
  public void onChromecastDisconnected() {
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onChromecastDisconnected();
      }
    });
  }

  @Override
  public void onReceivedApplicationState(final VideostreamTVState state) {
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onReceivedApplicationState(state);
      }
    });
  }
}
