/*
 * Connector for the device picker. It asks the service to connect to a route or to stop
 * connecting. It relays route additions and removals, connection progress and application state to
 * its handler on the main thread. Playback, playlist and Reddit events fall to the base class's
 * empty methods.
 */
package com.ixvotec.twitchswitch.servicepipe.activity;

import android.app.Activity;

import com.ixvotec.twitchswitch.chromecast.SerializableRoute;
import com.ixvotec.twitchswitch.service.VideostreamTVState;

import javax.inject.Inject;

/**
 * The device list's link to the service: routes come and go, a device is selected and connects.
 */
public class ChromecastSelectConnector extends BaseClientConnector<ChromecastSelectConnector.ChromecastSelectConnectorHandler> {
  public interface ChromecastSelectConnectorHandler {
    void onRouteAdded(SerializableRoute route);
    void onRouteRemoved(SerializableRoute route);
    void onChromecastConnecting();
    void onChromecastConnected(SerializableRoute route);
    void onChromecastDisconnected();
    void onReceivedApplicationState(VideostreamTVState state);
  }

  @Inject
  public ChromecastSelectConnector(Activity activity) {
    super(activity);
  }

  /**
   * Goes to the VideostreamTV handler's onChromecastSelected; progress comes back through the
   * connection events below.
   */
  public void selectChromecast(String routeId) {
    if (_service != null) {
      _service.selectChromecast(routeId);
    }
  }

  /**
   * Forwards to the handler's cancelConnect; nothing happens while the service is not connected.
   */
  public void cancelConnect() {
    if (_service != null) {
      _service.cancelConnect();
    }
  }

  @Override
  public void onRouteAdded(final SerializableRoute route) {
    // Route events are not copied, so the handler receives the very route objects the service
    // sent.
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onRouteAdded(route);
      }
    });
  }

  @Override
  public void onRouteRemoved(final SerializableRoute route) {
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onRouteRemoved(route);
      }
    });
  }

  @Override
  public void onChromecastConnecting() {
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onChromecastConnecting();
      }
    });
  }

  @Override
  public void onChromecastConnected(final SerializableRoute route) {
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onChromecastConnected(route);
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
