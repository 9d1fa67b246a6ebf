package com.ixvotec.twitchswitch.analytics;

import android.util.Log;

import javax.inject.Inject;

/**
 * Stand-in for the analytics service: none is reachable here, so each event is written to the log
 * instead of being sent.
 */
public class RedditAnalytics {
  private static String TAG = "RedditAnalytics";

  String _userId;

  private void log(String s) {
    Log.e(TAG, s);
  }

  @Inject
  public RedditAnalytics() {
  }

  public void identify(String userId) {
    _userId = userId;
    log("identify: " + userId);
  }

  public void sendChromecastConnected() {
    log("[" + _userId + "] Chromecast connected");
  }

  public void sendChromecastConnectedProgress(String videoTitle, int connectedCount) {
    log("[" + _userId + "] Chromecast connected progress: " + videoTitle + ", connections: " + connectedCount);
  }

  public void sendSubredditProgress(String subreddit) {
    log("[" + _userId + "] Subreddit progress: " + subreddit);
  }

  public void sendChannelLoaded(String videoTitle) {
    log("[" + _userId + "] Channel loaded: " + videoTitle);
  }

  /**
   * Nothing is queued, so there is nothing to send.
   */
  public void flushMixpanel() {
    log("[" + _userId + "] flush");
  }
}
