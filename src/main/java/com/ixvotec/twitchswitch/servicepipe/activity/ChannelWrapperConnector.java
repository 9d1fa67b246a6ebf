/*
 * Connector for the channel screen. Its request methods forward play, pause, stop, seek, volume
 * and Chromecast-unselect commands to the shared BaseConnector while connected. Its event
 * overrides relay Chromecast connection, playback, volume, progress and application-state events
 * to a ChannelWrapperConnectorHandler on the main thread. Route, playlist and Reddit events keep
 * the base class's empty methods, so this screen never sees them. Set the handler before binding,
 * because events posted while it is null are dropped.
 */
package com.ixvotec.twitchswitch.servicepipe.activity;

import android.app.Activity;

import com.ixvotec.twitchswitch.chromecast.SerializableRoute;
import com.ixvotec.twitchswitch.service.VideostreamTVState;

import javax.inject.Inject;

/**
 * The channel screen's link to the service: playback and volume controls and the Chromecast's
 * state.
 */
public class ChannelWrapperConnector extends BaseClientConnector<ChannelWrapperConnector.ChannelWrapperConnectorHandler> {
  /**
   * Every method is called on the main thread through post(), and only while a non-null handler is
   * set and the connector is bound.
   */
  public interface ChannelWrapperConnectorHandler {
    /**
     * A video needs a Chromecast and none is connected.
     */
    void selectChromecast();
    void onChromecastConnecting();
    void onChromecastConnected(SerializableRoute route);
    void onChromecastDisconnected();
    void onChromecastVolumeChanged(double volumeLevel);
    void onReceivedApplicationState(VideostreamTVState state);
    void onChromecastPlaying();
    void onChromecastPaused();
    void onChromecastStopped();
    void onChromecastLoaded(String mediaId);
    void onChromecastProgressUpdated(long progress, long duration);
  }

  @Inject
  public ChannelWrapperConnector(Activity activity) {
    super(activity);
  }

  /**
   * volume is 0 to 1.
   */
  public void setVolume(double volume) {
    if (_service != null) {
      _service.setVolume(volume);
    }
  }

  public void pauseVideo() {
    if (_service != null) {
      _service.pauseVideo();
    }
  }

  public void playVideo() {
    if (_service != null) {
      _service.playVideo();
    }
  }

  public void stopVideo() {
    if (_service != null) {
      _service.stopVideo();
    }
  }

  /**
   * The position goes unchanged to the VideostreamTV handler's onChromecastSeekVideo.
   */
  public void seekVideo(long position) {
    if (_service != null) {
      _service.seekVideo(position);
    }
  }

  /**
   * routeId names the route to let go of; like the other requests, it is dropped if the service
   * has not connected yet.
   */
  public void unselectChromecast(String routeId) {
    if (_service != null) {
      _service.unselectChromecast(routeId);
    }
  }

  @Override
  public void selectChromecast() {
    // Raised by the Reddit side through RedditConnector.connectToChromecast when a video needs a
    // device; the screen decides how to offer the choice.
    post(new Runnable() {
      @Override
      public void run() {
        _handler.selectChromecast();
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
    // route is final so the posted Runnable can capture it; the handler gets the same route object
    // the service broadcast, since route events are not copied.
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
  public void onChromecastVolumeChanged(final double volumeLevel) {
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onChromecastVolumeChanged(volumeLevel);
      }
    });
  }

  @Override
  public void onReceivedApplicationState(final VideostreamTVState state) {
    // state is already this client's own copy made by BaseConnector.copy, so the handler may keep
    // it.
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onReceivedApplicationState(state);
      }
    });
  }

  @Override
  public void onChromecastPlaying() {
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onChromecastPlaying();
      }
    });
  }

  @Override
  public void onChromecastPaused() {
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onChromecastPaused();
      }
    });
  }

  @Override
  public void onChromecastStopped() {
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onChromecastStopped();
      }
    });
  }

  @Override
  public void onChromecastLoaded(final String mediaId) {
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onChromecastLoaded(mediaId);
      }
    });
  }

  @Override
  public void onChromecastProgressUpdated(final long progress, final long duration) {
    // Only this connector acts on progress; the event can arrive from the progress timer thread,
    // and posting moves it to the main thread like every other event.
    post(new Runnable() {
      @Override
      public void run() {
        _handler.onChromecastProgressUpdated(progress, duration);
      }
    });
  }
}
