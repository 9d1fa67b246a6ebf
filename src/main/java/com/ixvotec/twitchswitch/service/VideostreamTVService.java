/*
 * Runs the Android service that owns a Chromecast session and relays its events to the bound
 * client connector, the app-specific VideostreamTVServiceApplication, and the notification and
 * remote-control managers. onCreate calls BaseService's onCreate first, then wires each handler,
 * registers the Wi-Fi receiver, refreshes the YouTube cipher on a background thread and starts a
 * one-second progress timer. Connecting to a cast device starts the foreground pieces
 * (notification, wake lock, remote-control focus, media-button receiver) and the local web server;
 * disconnecting undoes them. One VideostreamTVState, updated from cast callbacks and from the
 * timer thread, is sent whole to clients when they connect and after a disconnect.
 */
package com.ixvotec.twitchswitch.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.Utils;
import com.ixvotec.twitchswitch.broadcastreceiver.MediaButtonReceiver;
import com.ixvotec.twitchswitch.chromecast.SerializableRoute;
import com.ixvotec.twitchswitch.chromecast.ServiceChromecast;
import com.ixvotec.twitchswitch.media.Video;
import com.ixvotec.twitchswitch.media.parsers.youtube.YoutubeHelper;
import com.ixvotec.twitchswitch.notification.NotificationManager;
import com.ixvotec.twitchswitch.remotecontrol.RemoteControlClientManager;
import com.ixvotec.twitchswitch.servicepipe.service.BaseConnector;
import com.ixvotec.twitchswitch.servicepipe.service.VideostreamTVConnector;
import com.ixvotec.twitchswitch.settings.VideostreamTVSettings;
import com.ixvotec.twitchswitch.wakelock.WakeLockManager;
import com.ixvotec.twitchswitch.webserver.Webserver;
import com.ixvotec.twitchswitch.wifi.Wifi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VideostreamTVService extends BaseService
    implements MediaButtonReceiver.MediaButtonHandler,
        VideostreamTVConnector.VideostreamTVConnectorHandler, ServiceChromecast.ChromecastHandler,
        Wifi.WifiHandler {
  @Inject public VideostreamTVConnector _serviceConnector;

  private static String TAG = "TwitchSwitchService";

  @Inject ServiceChromecast _chromecast;
  @Inject MediaButtonReceiver _mediaButtonReceiver;
  @Inject RemoteControlClientManager _remoteControlClientManager;
  @Inject NotificationManager _notificationManager;
  @Inject VideostreamTVServiceApplication _app;
  @Inject Wifi _wifi;
  @Inject WakeLockManager _wakeLockManager;
  @Inject Webserver _webserver;
  @Inject BaseConnector _baseConnector;
  @Inject VideostreamTVSettings _settings;

  /**
   * Holds the progress-polling timer, or null while polling is stopped.
   */
  Timer _progressTimer;

  String uuid;

  /**
   * Only the reference is volatile; the timer thread and the callbacks both change the fields of
   * this one object in place.
   */
  volatile VideostreamTVState _state = new VideostreamTVState();

  @Override
  public void onCreate() {
    super.onCreate();

    // Gives each service instance a new random id; it is passed on to the media-button receiver,
    // the notification manager and the remote-control manager below.
    uuid = UUID.randomUUID().toString();

    Log.d(TAG, "Service Created.. " + uuid);

    // Creates the list before the Chromecast is set up, because onRouteAdded and onRouteRemoved
    // index into it.
    _state.routeList = new ArrayList<SerializableRoute>();

    // Sets the app id and the handler before setup() so that setup uses them.
    _chromecast.setAppId(getResources().getString(R.string.chromecast_app_id));
    _chromecast.setHandler(this);
    _chromecast.setup();

    _serviceConnector.setHandler(this);

    // Returns at once; the stored cipher is applied here and the fetched one replaces it later on
    // another thread.
    updateYouTubeCipher();

    _mediaButtonReceiver.setUUID(uuid);
    _mediaButtonReceiver.setHandler(this);
    _notificationManager.setUUID(uuid);
    _remoteControlClientManager.setUUID(uuid);

    _wifi.setHandler(this);
    IntentFilter filters = new IntentFilter();
    filters.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    filters.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    // Registered with the same filter for the whole service life; onDestroy unregisters it, so
    // this pair must stay balanced.
    super.registerReceiver(_wifi, filters);

    _notificationManager.hide(true);

    // The timer runs from creation to destruction, even while nothing is connected; the task
    // checks isPlaying itself.
    startProgressTimer();
  }

  public void startProgressTimer() {
    // Cancels any earlier timer first, so calling this twice never leaves two timers polling.
    if (_progressTimer != null) {
      _progressTimer.cancel();
      _progressTimer = null;
    }

    _progressTimer = new Timer();
    // Runs first after 1000 ms and then every 1000 ms on the Timer's own thread, so these state
    // writes and callbacks happen off the main thread.
    _progressTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // While paused or stopped nothing is sent, and _state keeps the last polled progress and
        // duration.
        if (_chromecast.isPlaying()) {
          long progress = _chromecast.getProgress();
          long duration = _chromecast.getDuration();

          _state.progress = progress;
          _state.duration = duration;

          _serviceConnector.onChromecastProgressUpdated(progress, duration);
          _app.onChromecastProgress(progress, duration);
        }
      }
    }, 1000, 1000);
  }

  public void stopProgressTimer() {
    if (_progressTimer != null) {
      _progressTimer.cancel();
      _progressTimer = null;
    }
  }

  @Override
  public void onDestroy() {
    // Stops the timer and the Wi-Fi receiver, then tears down the foreground pieces and the web
    // server, after the app has been told.
    super.onDestroy();
    Log.d(TAG, "Service Destroyed..");
    _app.onDestroy();
    stopProgressTimer();
    unregisterReceiver(_wifi);
    stopForeground();
    stopWebserver();
  }

  @Override
  public IBinder onBind(Intent iBind) {
    return _baseConnector.getBinder();
  }

  @Override
  public int onStartCommand(Intent iStart, int flags, int startId) {
    // The intent is ignored; START_REDELIVER_INTENT asks the system to restart the service and
    // redeliver the last intent if the process is killed.
    return START_REDELIVER_INTENT;
  }

  /**
   * Tracks whether the media-button receiver is registered, so repeated startForeground calls
   * register it once and stopForeground only unregisters a registered receiver, which Android
   * would otherwise reject with an exception.
   */
  boolean receiverRegistered = false;

  @SuppressWarnings("ResourceType")
  private void startForeground() {
    // The control flags come from the app subclass, and each defaults to false unless that
    // subclass overrides it.
    _notificationManager.setFlags(_app.hasPreviousControl(), _app.hasNextControl(), _app.hasPlayPauseControl(), _app.hasArchiveControl());
    _notificationManager.show();

    _wakeLockManager.acquire();

    _remoteControlClientManager.setFlags(_app.hasPreviousControl(), _app.hasNextControl(), _app.hasPlayPauseControl());
    _remoteControlClientManager.requestFocus();

    if (!receiverRegistered) {
      IntentFilter f = new IntentFilter("MEDIA_BUTTON_RECEIVER_INTENT");
      registerReceiver(_mediaButtonReceiver, f);
      receiverRegistered = true;
    }
  }

  private void stopForeground() {
    _notificationManager.hide(false);

    _wakeLockManager.release();

    _remoteControlClientManager.releaseFocus();

    if (receiverRegistered) {
      unregisterReceiver(_mediaButtonReceiver);
      receiverRegistered = false;
    }
  }

  public String getAppClass() {
    // Class.toString adds a "class " prefix to the fully qualified runtime class name of the app
    // object.
    return _app.getClass().toString();
  }

  @Override
  public void onRouteAdded(SerializableRoute route) {
    _serviceConnector.onChromecastRouteAdded(route);

    boolean found = false;
    // Matches routes by id: a route whose id is already listed is not added again, but clients are
    // still told about it above.
    for (int n = 0; n <= _state.routeList.size() - 1; n++) {
      if (_state.routeList.get(n).getId().equals(route.getId())) {
        found = true;
        break;
      }
    }

    if (!found) {
      this._state.routeList.add(route);
    }
  }

  @Override
  public void onRouteRemoved(SerializableRoute route) {
    _serviceConnector.onChromecastRouteRemoved(route);

    // Removes the first entry with the same id; if none matches, the list is left unchanged.
    for (int n = 0; n <= _state.routeList.size() - 1; n++) {
      if (_state.routeList.get(n).getId().equals(route.getId())) {
        this._state.routeList.remove(n);
        break;
      }
    }
  }

  @Override
  public void onChromecastConnected(SerializableRoute route) {
    // The foreground pieces and the web server are started before the app and clients hear about
    // the connection.
    startForeground();
    startWebserver();
    _app.onChromecastConnected();
    _serviceConnector.onChromecastConnected(route);
    _state.connectedChromecast = route;
    // Reads the volume from the device at connect time, so state sent later does not keep a value
    // from an earlier session.
    _state.volumeLevel = _chromecast.getVolume();
  }

  @Override
  public void onChromecastDisconnected() {
    _app.onChromecastDisconnected();
    _serviceConnector.onChromecastDisconnected();
    _state.connectedChromecast = null;
    stopForeground();
    stopWebserver();
    // Sent after connectedChromecast is cleared, so clients receive a state with no connected
    // device.
    _serviceConnector.sendApplicationState(_state);
  }

  @Override
  public void onMediaNextButtonPressed() {
    _app.onNext();
  }

  @Override
  public void onMediaPreviousButtonPressed() {
    _app.onPrevious();
  }

  @Override
  public void onMediaCloseButtonPressed() {
    _chromecast.disconnect();
    // Clears the remembered route id; a disconnect through onChromecastUnselected leaves it as it
    // is.
    this._state.lastChromecastRouteId = null;
  }

  @Override
  public void onMediaPlayPauseButtonPressed() {
    // Toggles based on what the Chromecast reports right now, not on _state.playbackState.
    if (_chromecast.isPlaying()) {
      _chromecast.pauseVideo();
    } else {
      _chromecast.playVideo();
    }
  }

  @Override
  public void onMediaPlayButtonPressed() {
    _chromecast.playVideo();
  }

  @Override
  public void onMediaPauseButtonPressed() {
    _chromecast.pauseVideo();
  }

  @Override
  public void onMediaArchiveButtonPressed() {
    _app.onArchive();
  }

  @Override
  public void onChromecastSelected(String routeId) {
    _chromecast.connectById(routeId);
    // Clients hear "connecting" right after the request; the actual result arrives later through
    // onChromecastConnected.
    _serviceConnector.onChromecastConnecting();
  }

  @Override
  public void onChromecastUnselected(String routeId) {
    _chromecast.disconnect();
  }

  @Override
  public void onClientConnected() {
    _serviceConnector.sendApplicationState(_state);
    // mediaId starts as "", so a client that connects before any video has loaded gets the state
    // but no video-loaded event.
    if ((_state.mediaId != null) && (!_state.mediaId.equals(""))) {
      _serviceConnector.onChromecastVideoLoaded(_state.mediaId);
    }
  }

  @Override
  public void onChromecastBuffering() {
    _app.onChromecastBuffering();
    _serviceConnector.onChromecastBuffering();
  }

  @Override
  public void onChromecastPlaying() {
    _app.onChromecastPlaying();
    _state.playbackState = VideostreamTVState.PLAYBACK_STATE_PLAYING;
    _notificationManager.setIsPlaying(true);
    _serviceConnector.onChromecastPlaying();
    _remoteControlClientManager.setIsPlaying(true);
  }

  @Override
  public void onChromecastPaused() {
    _app.onChromecastPaused();
    _state.playbackState = VideostreamTVState.PLAYBACK_STATE_PAUSED;
    _serviceConnector.onChromecastPaused();
    _remoteControlClientManager.setIsPlaying(false);
    _notificationManager.setIsPlaying(false);
  }

  @Override
  public void onChromecastVideoFinished() {
    _app.onChromecastVideoFinished();
    // Finished, canceled, error and interrupted all set STOPPED and send onChromecastStopped; only
    // the app callback differs.
    _state.playbackState = VideostreamTVState.PLAYBACK_STATE_STOPPED;
    _serviceConnector.onChromecastStopped();
  }

  @Override
  public void onChromecastVideoLoaded(String mediaId) {
    _app.onChromecastVideoLoaded(mediaId);
    _serviceConnector.onChromecastVideoLoaded(mediaId);
    _state.mediaId = mediaId;

    // Polls progress once at load, so clients get a position without waiting up to a second for
    // the timer.
    long progress = _chromecast.getProgress();
    long duration = _chromecast.getDuration();
    _state.progress = progress;
    _state.duration = duration;
    _serviceConnector.onChromecastProgressUpdated(progress, duration);
  }

  @Override
  public void onChromecastVolumeChanged(double volumeLevel) {
    _state.volumeLevel = volumeLevel;
    _serviceConnector.onChromecastVolumeChanged(volumeLevel);
  }

  @Override
  public void onChromecastVideoCanceled() {
    _app.onChromecastVideoCanceled();
    _state.playbackState = VideostreamTVState.PLAYBACK_STATE_STOPPED;
    _serviceConnector.onChromecastStopped();
  }

  @Override
  public void onChromecastVideoError() {
    _app.onChromecastVideoError();
    _state.playbackState = VideostreamTVState.PLAYBACK_STATE_STOPPED;
    _serviceConnector.onChromecastStopped();
  }

  @Override
  public void onChromecastVideoInterrupted() {
    _app.onChromecastVideoInterrupted();
    _state.playbackState = VideostreamTVState.PLAYBACK_STATE_STOPPED;
    _serviceConnector.onChromecastStopped();
  }

  @Override
  public void onChromecastVolumeUp() {
    _chromecast.volumeUp();
  }

  @Override
  public void onChromecastVolumeDown() {
    _chromecast.volumeDown();
  }

  @Override
  public void onChromecastSetVolume(double volume) {
    _chromecast.setVolume(volume);
    // Updates the stored volume at once, without waiting for a volume-changed callback from the
    // device.
    _state.volumeLevel = volume;
  }

  @Override
  public void onChromecastPauseVideo() {
    _chromecast.pauseVideo();
  }

  @Override
  public void onChromecastPlayVideo() {
    _chromecast.playVideo();
  }

  @Override
  public void onChromecastStopVideo() {
    _chromecast.stopVideo();
  }

  @Override
  public void cancelConnect() {
    _chromecast.cancelConnect();
  }

  @Override
  public void onChromecastSeekVideo(long position) {
    _chromecast.seekVideo(position);
  }

  public void updateMedia(Video video) {
    // While disconnected the metadata is dropped, not queued for later.
    if (_chromecast.isConnected()) {
      _notificationManager.updateNotification(video);
      _remoteControlClientManager.updateMetadata(video);
    }
  }

  @Override
  public void onWifiDisconnected() {
    // Requests a disconnect and tells the app and clients straight away, then leaves the
    // foreground.
    _chromecast.disconnect();
    _app.onChromecastDisconnected();
    _serviceConnector.onChromecastDisconnected();
    stopForeground();
  }

  @Override
  public void onWifiConnected() {

  }

  private void startWebserver() {
    // Stops any running server first, so repeated connects restart it on the device's current IP
    // address and the port that Utils reports.
    stopWebserver();
    String ip = Utils.getIPAddress(true);
    _webserver.start(ip, Utils.getWebserverPort());
  }

  private void stopWebserver() {
    if (_webserver != null) {
      _webserver.stop();
    }
  }

  private void updateYouTubeCipher() {
    // Applies the stored cipher at once, so YouTube parsing has a value before the fetch finishes
    // and keeps that value if the fetch fails.
    YoutubeHelper.algorithm = _settings.getCipher();

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
      String previousLine;
      try {
          previousLine = "";
          String currentCipher = "";
          Boolean cipherObjFound = false;
          URL u = new URL("https://channels.example/youtubedown");
          InputStream mInputStream = u.openStream();
          Reader reader = new InputStreamReader(mInputStream, "UTF-8");
          BufferedReader mBufferedReader = new BufferedReader(reader);
          // The cipher is the fourth quoted field of the last entry before the list closes
          while (true) {
            String line = mBufferedReader.readLine();
            if (line == null) {
              break;
            }
            // Works in two phases: first it looks for the start marker line, compared with all
            // spaces removed; then it tracks each line until one contains ");".
            if (!cipherObjFound) {
              line = line.replace(" ", "");
              if (line.equals("my%ciphers=("))
              {
                cipherObjFound = true;
              }
            } else {
              if (line.contains(");")) {
                // Splits on single quotes and takes index 3, the second quoted value: "'x' =>
                // 'y'," splits into "", "x", " => ", "y", ",", so the result is "y". A line with
                // fewer pieces throws, which the catch below absorbs.
                currentCipher = previousLine.split("'")[3];
                break;
              }
            }

            previousLine = line;
          }
          mBufferedReader.close();

          // On success the new cipher is both saved in settings and applied; if the stream ends
          // first, the initial value of currentCipher is what gets saved.
          _settings.setCipher(currentCipher);
          YoutubeHelper.algorithm = currentCipher;
        } catch(Exception e) {
          // On any exception the cipher applied at the start of this method stays in use.
          System.out.println(">>>>>> CALL TO THE ACME YOUTUBEDOWN SCRIPT FAILED WITH EXCEPTION => " + e);
        }
      }
    });
    thread.start();
  }
}
