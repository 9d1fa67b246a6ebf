/*
 * Base for the activity-side connectors. It binds VideostreamTVService, takes the BaseConnector
 * from the local binder in onServiceConnected, registers itself as a Client, and forwards requests
 * only while it holds that connector. Subclasses wrap the events the service raises on any thread
 * and pass them to post(), which replays them on the main looper. post() drops an event if the
 * connector has been unbound or has no handler by the time it runs. The expected order is
 * setHandler, then bindService, then unbindService when the screen goes away; the _bound flag
 * makes repeated bind and unbind calls do nothing.
 */
package com.ixvotec.twitchswitch.servicepipe.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ixvotec.twitchswitch.chromecast.SerializableRoute;
import com.ixvotec.twitchswitch.service.VideostreamTVService;
import com.ixvotec.twitchswitch.service.VideostreamTVState;
import com.ixvotec.twitchswitch.service.reddit.RedditApplicationState;
import com.ixvotec.twitchswitch.servicepipe.service.BaseConnector;

/**
 * Binds VideostreamTVService for one activity or fragment and registers with its BaseConnector
 * once connected. Subclasses override the events their handler takes and hand them to post(),
 * which delivers them on the main thread; every other event is ignored here.
 */
public abstract class BaseClientConnector<H> implements ServiceConnection, BaseConnector.Client {
  Activity _activity;
  H _handler;
  /**
   * Set while connected; requests made before the connection arrives are dropped.
   */
  BaseConnector _service;
  /**
   * True from bindService until the matching unbindService; it blocks a second bind, rejects late
   * connections and cancels events still queued.
   */
  boolean _bound = false;
  /**
   * Tied to the main looper, so post() runs events on the UI thread whatever thread raised them.
   */
  Handler _mainThread = new Handler(Looper.getMainLooper());

  BaseClientConnector(Activity activity) {
    _activity = activity;
  }

  public void setHandler(H handler) {
    _handler = handler;
  }

  public void bindService() {
    if (_bound) {
      return;
    }
    _bound = true;
    _activity.bindService(new Intent(_activity, VideostreamTVService.class), this, Context.BIND_AUTO_CREATE);
  }

  /**
   * Safe when not bound and when called twice.
   */
  public void unbindService() {
    if (!_bound) {
      return;
    }
    // Cleared first, so events already queued by post() find _bound false and are dropped when
    // they run.
    _bound = false;
    // Unregistering before unbinding stops the service from calling this client once the screen is
    // gone; _service is still null if the connection never arrived.
    if (_service != null) {
      _service.unregisterClient(this);
      _service = null;
    }
    _activity.unbindService(this);
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    // A connection that arrives after unbindService is not used.
    if (!_bound) {
      return;
    }
    // The cast holds because the service hands out BaseConnector's LocalBinder, and the service
    // and the activities share one process.
    _service = ((BaseConnector.LocalBinder) binder).getConnector();
    // Registering makes both service handlers replay their state, so this client starts up to
    // date.
    _service.registerClient(this);
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    // _bound stays true here, so if the binding later reconnects, onServiceConnected registers
    // this client again.
    if (_service != null) {
      _service.unregisterClient(this);
      _service = null;
    }
  }

  /**
   * Goes through BaseConnector to the Reddit handler's videoSelected; like every request, it is
   * dropped while _service is null.
   */
  public void selectVideo(String videoId) {
    if (_service != null) {
      _service.selectVideo(videoId);
    }
  }

  public void removeVideoFromPlaylist(String videoId) {
    if (_service != null) {
      _service.removeVideoFromPlaylist(videoId);
    }
  }

  public void redditRadioModeEnabled() {
    if (_service != null) {
      _service.redditRadioModeEnabled();
    }
  }

  /**
   * Runs the event on the main thread, unless the connector was unbound or has no handler by
   * then.
   */
  void post(final Runnable event) {
    _mainThread.post(new Runnable() {
      @Override
      public void run() {
        // Checked when the event runs, not when it was posted, because unbindService or a null
        // handler may come in between.
        if (_bound && _handler != null) {
          event.run();
        }
      }
    });
  }

  /**
   * Every Client event has an empty default here, so each subclass overrides only the events its
   * handler takes and the rest are ignored.
   */
  @Override
  public void onRouteAdded(SerializableRoute route) {
  }

  @Override
  public void onRouteRemoved(SerializableRoute route) {
  }

  @Override
  public void onChromecastConnecting() {
  }

  @Override
  public void onChromecastConnected(SerializableRoute route) {
  }

  @Override
  public void onChromecastDisconnected() {
  }

  @Override
  public void onReceivedApplicationState(VideostreamTVState state) {
  }

  @Override
  public void onChromecastLoaded(String mediaId) {
  }

  @Override
  public void onChromecastPlaying() {
  }

  @Override
  public void onChromecastPaused() {
  }

  @Override
  public void onChromecastStopped() {
  }

  @Override
  public void onChromecastVolumeChanged(double volumeLevel) {
  }

  @Override
  public void onChromecastProgressUpdated(long progress, long duration) {
  }

  @Override
  public void selectChromecast() {
  }

  @Override
  public void onVideoSelected(String videoId) {
  }

  @Override
  public void onPlaylistUpdated() {
  }

  @Override
  public void onVideoListModified() {
  }

  @Override
  public void onRedditStateUpdated(RedditApplicationState state) {
  }
}
