/*
 * Outgoing half of the Chromecast link: the service calls these methods to broadcast route,
 * connection, playback, volume, progress and application-state events to every client registered
 * on the shared BaseConnector. setHandler installs the handler that BaseConnector's request
 * methods call. Each broadcast runs on the caller's thread and loops over the client list; the
 * clients then move the event to their main thread with post(). Only application state is copied
 * per client; every other argument is passed as it is.
 */
package com.ixvotec.twitchswitch.servicepipe.service;

import com.ixvotec.twitchswitch.chromecast.SerializableRoute;
import com.ixvotec.twitchswitch.service.VideostreamTVState;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sends the service's Chromecast events to every registered client and takes the clients'
 * Chromecast requests through its handler. The events may come from any thread.
 */
@Singleton
public class VideostreamTVConnector {
  /**
   * Called synchronously from BaseConnector's request methods, on the requesting client's thread.
   */
  public interface VideostreamTVConnectorHandler {
    void onChromecastSelected(String routeId);
    void onChromecastUnselected(String routeId);
    /**
     * A client has registered: the service sends it its state.
     */
    void onClientConnected();
    void onChromecastVolumeUp();
    void onChromecastVolumeDown();
    void onChromecastSetVolume(double volume);
    void onChromecastPauseVideo();
    void onChromecastPlayVideo();
    void onChromecastStopVideo();
    void cancelConnect();
    void onChromecastSeekVideo(long position);
  }

  BaseConnector _baseConnector;

  @Inject
  public VideostreamTVConnector(BaseConnector baseConnector) {
    _baseConnector = baseConnector;
  }

  public void setHandler(VideostreamTVConnectorHandler handler) {
    // Kept in BaseConnector, where the requests arrive, rather than in this class.
    _baseConnector._videostreamTVHandler = handler;
  }

  public void onChromecastRouteAdded(SerializableRoute route) {
    // An empty client list makes every broadcast do nothing; events sent before any client
    // registers are not kept, which is why registration asks the handlers for a replay.
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      client.onRouteAdded(route);
    }
  }

  public void onChromecastRouteRemoved(SerializableRoute route) {
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      client.onRouteRemoved(route);
    }
  }

  public void onChromecastConnecting() {
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      client.onChromecastConnecting();
    }
  }

  public void onChromecastConnected(SerializableRoute route) {
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      client.onChromecastConnected(route);
    }
  }

  public void onChromecastDisconnected() {
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      client.onChromecastDisconnected();
    }
  }

  public void sendApplicationState(VideostreamTVState state) {
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      // A fresh copy per client, since a client may keep the state it receives while the service
      // goes on changing its own.
      client.onReceivedApplicationState(BaseConnector.copy(state));
    }
  }

  public void onChromecastVideoLoaded(String mediaId) {
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      // mediaId is passed unchanged; only ChannelWrapperConnector acts on it, and the other
      // connectors inherit the empty method.
      client.onChromecastLoaded(mediaId);
    }
  }

  /**
   * No client reacts to buffering, so nothing is sent.
   */
  public void onChromecastBuffering() {
  }

  public void onChromecastPlaying() {
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      client.onChromecastPlaying();
    }
  }

  public void onChromecastPaused() {
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      client.onChromecastPaused();
    }
  }

  public void onChromecastStopped() {
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      client.onChromecastStopped();
    }
  }

  public void onChromecastVolumeChanged(double volumeLevel) {
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      client.onChromecastVolumeChanged(volumeLevel);
    }
  }

  /**
   * progress and duration go unchanged to every client; only ChannelWrapperConnector overrides
   * this event.
   */
  public void onChromecastProgressUpdated(long progress, long duration) {
    for (BaseConnector.Client client : _baseConnector.getClients()) {
      client.onChromecastProgressUpdated(progress, duration);
    }
  }
}
