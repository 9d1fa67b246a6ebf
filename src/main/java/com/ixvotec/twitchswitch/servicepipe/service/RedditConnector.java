/*
 * Outgoing half of the Reddit link: the Reddit application calls these methods to broadcast
 * playlist, video-list, selection and state events to every client registered on the shared
 * BaseConnector. Requests travel the other way: setHandler stores the RedditConnectorHandler in
 * BaseConnector, and BaseConnector's request methods call it.
 */
package com.ixvotec.twitchswitch.servicepipe.service;

import com.ixvotec.twitchswitch.media.RedditVideo;
import com.ixvotec.twitchswitch.service.reddit.RedditApplicationState;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sends the Reddit application's events to every registered client and takes the clients' Reddit
 * requests through its handler.
 */
@Singleton
public class RedditConnector {
  public interface RedditConnectorHandler {
    /**
     * A client has registered: the application opens the last subreddit or sends its state.
     */
    void onClientRegistered();
    void subredditSelected(String subreddit);
    void videoSelected(String videoId);
    void onNext();
    void onPrevious();
    void addVideoToPlaylist(String videoId);
    void removeVideoFromPlaylist(String videoId);
    void archiveVideo(String videoId);
    void loadMoreVideos();
    void refresh();
    void redditRadioEnabled();
  }

  BaseConnector _baseConnector;

  @Inject
  public RedditConnector(BaseConnector baseConnector) {
    _baseConnector = baseConnector;
  }

  /**
   * Stored in BaseConnector's field rather than here, because requests arrive at BaseConnector.
   */
  public void setHandler(RedditConnectorHandler handler) {
    _baseConnector._redditHandler = handler;
  }

  /**
   * A video needs a Chromecast and none is connected: the clients let the user pick one.
   */
  public void connectToChromecast() {
    // Loops over the copy-on-write client list, so a client that registers or leaves mid-broadcast
    // does not disturb the loop; each client then posts the event to its own main thread.
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      client.selectChromecast();
    }
  }

  public void onVideoSelected(String videoId) {
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      client.onVideoSelected(videoId);
    }
  }

  /**
   * The browse list marks queued videos, so it is refreshed along with the playlist.
   */
  public void onVideoAddedToPlaylist(String videoId) {
    // videoId is not sent on; clients reload the playlist and the list as a whole.
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      client.onPlaylistUpdated();
      client.onVideoListModified();
    }
  }

  public void onVideoRemovedFromPlaylist(String videoId) {
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      client.onPlaylistUpdated();
      client.onVideoListModified();
    }
  }

  /**
   * The video itself is not passed on; clients only learn that the list changed.
   */
  public void onVideoAdded(RedditVideo video) {
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      client.onVideoListModified();
    }
  }

  public void onStateUpdated(RedditApplicationState state) {
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      // Copied once per client, so three clients cost three serializations and each gets a
      // snapshot the service's later changes cannot touch.
      client.onRedditStateUpdated(BaseConnector.copy(state));
    }
  }
}
