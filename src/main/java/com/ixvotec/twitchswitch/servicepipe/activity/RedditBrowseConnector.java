/*
 * Connector for the subreddit video list: requests to page, refresh and queue go to the Reddit
 * handler, and Reddit state and list-change events come back to the handler on the main thread.
 */
package com.ixvotec.twitchswitch.servicepipe.activity;

import android.app.Activity;

import com.ixvotec.twitchswitch.service.reddit.RedditApplicationState;

import javax.inject.Inject;

/**
 * The subreddit video list's link to the service: loading, refreshing and queueing videos.
 */
public class RedditBrowseConnector extends BaseClientConnector<RedditBrowseConnector.RedditBrowseConnectorHandler> {
  /**
   * onVideoListModified arrives when RedditConnector reports a video added to the list, or added
   * to or removed from the playlist.
   */
  public interface RedditBrowseConnectorHandler {
    void onRedditStateUpdated(RedditApplicationState state);
    void onVideoListModified();
  }

  @Inject
  public RedditBrowseConnector(Activity activity) {
    super(activity);
  }

  public void loadMoreVideos() {
    if (_service != null) {
      _service.loadMoreVideos();
    }
  }

  public void refresh() {
    if (_service != null) {
      _service.refresh();
    }
  }

  /**
   * When the service reports the addition, RedditConnector sends onPlaylistUpdated and
   * onVideoListModified to every client, this one included.
   */
  public void addToPlaylist(String videoId) {
    if (_service != null) {
      _service.addToPlaylist(videoId);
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
  public void onVideoListModified() {
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onVideoListModified();
      }
    });
  }
}
