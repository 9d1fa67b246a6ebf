package com.ixvotec.twitchswitch.remotecontrol;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.util.Log;

import com.ixvotec.twitchswitch.broadcastreceiver.MediaButtonProxyReceiver;
import com.ixvotec.twitchswitch.media.Video;

import javax.inject.Inject;

/**
 * Holds audio focus, the media button receiver and a remote control client while the service is
 * in the foreground. Media buttons go to MediaButtonProxyReceiver with the service's id in
 * Intent.EXTRA_UID. releaseFocus is safe to call when nothing is held.
 */
public class RemoteControlClientManager {
  private static String TAG = "RemoteControlClientManager";

  Service _service;
  AudioManager _audioManager;
  RemoteControlClient _remoteControlClient;
  PendingIntent _mediaButtonIntent;

  String _uuid;
  boolean _isPlaying = false;
  int _transportFlags = 0;
  Video _video;

  AudioManager.OnAudioFocusChangeListener _focusListener = new AudioManager.OnAudioFocusChangeListener() {
    @Override
    public void onAudioFocusChange(int focusChange) {
      // Playback runs on the Chromecast, so focus changes on the phone need no action.
      log("Audio focus changed: " + focusChange);
    }
  };

  private void log(String s) {
    Log.e(TAG, s);
  }

  @Inject
  public RemoteControlClientManager(Service service) {
    _service = service;
    _audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
  }

  public void setUUID(String uuid) {
    _uuid = uuid;
  }

  public void setFlags(boolean hasPrevious, boolean hasNext, boolean hasPlayPause) {
    int flags = 0;
    if (hasPrevious) {
      flags |= RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS;
    }
    if (hasNext) {
      flags |= RemoteControlClient.FLAG_KEY_MEDIA_NEXT;
    }
    if (hasPlayPause) {
      flags |= RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
          | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE;
    }
    _transportFlags = flags;

    if (_remoteControlClient != null) {
      _remoteControlClient.setTransportControlFlags(_transportFlags);
    }
  }

  /**
   * Takes audio focus and registers the media button receiver and the remote control client. Does
   * nothing while they are held.
   */
  public void requestFocus() {
    if (_remoteControlClient != null) {
      return;
    }

    int result = _audioManager.requestAudioFocus(_focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    log("Audio focus request: " + result);

    Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
    mediaButtonIntent.setComponent(new ComponentName(_service, MediaButtonProxyReceiver.class));
    mediaButtonIntent.putExtra(Intent.EXTRA_UID, _uuid);
    _mediaButtonIntent = PendingIntent.getBroadcast(_service, 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    _audioManager.registerMediaButtonEventReceiver(_mediaButtonIntent);

    _remoteControlClient = new RemoteControlClient(_mediaButtonIntent);
    _audioManager.registerRemoteControlClient(_remoteControlClient);
    _remoteControlClient.setTransportControlFlags(_transportFlags);
    _remoteControlClient.setPlaybackState(_isPlaying ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
    applyMetadata();
  }

  public void releaseFocus() {
    if (_remoteControlClient != null) {
      _audioManager.unregisterRemoteControlClient(_remoteControlClient);
      _audioManager.unregisterMediaButtonEventReceiver(_mediaButtonIntent);
      _audioManager.abandonAudioFocus(_focusListener);
      _remoteControlClient = null;
      _mediaButtonIntent = null;
    }
  }

  public void setIsPlaying(boolean isPlaying) {
    _isPlaying = isPlaying;
    if (_remoteControlClient != null) {
      _remoteControlClient.setPlaybackState(_isPlaying ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
    }
  }

  /**
   * A null video clears the title and subtitle.
   */
  public void updateMetadata(Video video) {
    _video = video;
    applyMetadata();
  }

  private void applyMetadata() {
    if (_remoteControlClient == null) {
      return;
    }
    RemoteControlClient.MetadataEditor editor = _remoteControlClient.editMetadata(true);
    if (_video != null) {
      if (_video.getTitle() != null) {
        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, _video.getTitle());
      }
      if (_video.getSubtitle() != null) {
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, _video.getSubtitle());
      }
    }
    editor.apply();
  }
}
