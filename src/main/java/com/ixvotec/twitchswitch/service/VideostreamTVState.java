/*
 * Serializable snapshot of the session that the service updates in place and sends whole to
 * clients.
 */
package com.ixvotec.twitchswitch.service;

import com.ixvotec.twitchswitch.chromecast.SerializableRoute;

import java.io.Serializable;
import java.util.ArrayList;

public class VideostreamTVState implements Serializable {
  /**
   * Values for playbackState.
   */
  public static final int PLAYBACK_STATE_STOPPED = 0;
  public static final int PLAYBACK_STATE_PLAYING = 1;
  public static final int PLAYBACK_STATE_PAUSED = 2;

  public long progress;
  public long duration;

  public SerializableRoute connectedChromecast;
  /**
   * Only the list reference is volatile; the entries are added and removed in place.
   */
  public volatile ArrayList<SerializableRoute> routeList;
  public double volumeLevel = 1;
  public int playbackState = PLAYBACK_STATE_STOPPED;
  public String mediaId = "";
  public String lastChromecastRouteId = null;
}
