/*
 * Connector for the playlist page. Its requests come from the base class: selectVideo,
 * removeVideoFromPlaylist and redditRadioModeEnabled. Playlist, current-video, Chromecast connect
 * and disconnect, and application-state events go to its handler on the main thread. Reddit state
 * is not passed on as such but turned into a playlist refresh followed by a current-video
 * selection.
 */
package com.ixvotec.twitchswitch.servicepipe.activity;

import android.app.Activity;

import com.ixvotec.twitchswitch.chromecast.SerializableRoute;
import com.ixvotec.twitchswitch.service.VideostreamTVState;
import com.ixvotec.twitchswitch.service.reddit.RedditApplicationState;

import javax.inject.Inject;

/**
 * The playlist page's link to the service: the queued videos, the current one and Reddit radio.
 */
public class RedditPlaylistConnector extends BaseClientConnector<RedditPlaylistConnector.RedditPlaylistConnectorHandler> {
  public interface RedditPlaylistConnectorHandler {
    void onPlaylistUpdated();
    void onVideoSelected(String videoId);
    /**
     * Receives no route; onChromecastConnected below drops the route that the Client event
     * carries.
     */
    void onChromecastConnected();
    void onChromecastDisconnected();
    void onReceivedApplicationState(VideostreamTVState state);
  }

  @Inject
  public RedditPlaylistConnector(Activity activity) {
    super(activity);
  }

  /**
   * Reddit state arrives on every bind, so a page that opens on an existing queue lists it and
   * marks the current video.
   */
  @Override
  public void onRedditStateUpdated(final RedditApplicationState state) {
    post(new Runnable() {
      @Override
      public void run() {
        // Order matters: the list is rebuilt first, so the current video can then be marked in it.
        _handler.onPlaylistUpdated();
        _handler.onVideoSelected(state.currentVideoId);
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
