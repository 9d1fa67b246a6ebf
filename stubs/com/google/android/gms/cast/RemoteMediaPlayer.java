// Stand-in for the Google Play services RemoteMediaPlayer: no Chromecast can be reached here; this
// plays the device's media player. load, play, pause, seek and stop change its state at once and
// call the metadata (on load) and status listeners on the main looper; the position advances
// while playing, by android.os.SystemClock.uptimeMillis(). Every stream lasts STREAM_DURATION and
// never ends by itself: endCurrentMedia ends it (finished or error). Without current media (none
// loaded, or idle) play, pause, seek and stop throw IllegalStateException, as the library does.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer {
  private static final long STREAM_DURATION = 10 * 60 * 1000;

  public interface OnStatusUpdatedListener {
    void onStatusUpdated();
  }

  public interface OnMetadataUpdatedListener {
    void onMetadataUpdated();
  }

  public static final class MediaChannelResult {
    private MediaChannelResult() {
    }

    public Status getStatus() {
      return Status.RESULT_SUCCESS;
    }
  }

  /**
   * The player of the latest connection, the one endCurrentMedia acts on.
   */
  private static volatile RemoteMediaPlayer _current;

  private OnStatusUpdatedListener _statusListener;
  private OnMetadataUpdatedListener _metadataListener;
  private MediaInfo _mediaInfo;
  private MediaStatus _mediaStatus;
  /**
   * Stream position in ms at _since (uptime ms).
   */
  private long _position;
  private long _since;

  public RemoteMediaPlayer() {
    _current = this;
  }

  /**
   * For tests and the start example: ends the current media of the latest player, as the device
   * does when a stream ends (MediaStatus.IDLE_REASON_FINISHED) or breaks (IDLE_REASON_ERROR).
   */
  public static void endCurrentMedia(int idleReason) {
    RemoteMediaPlayer player = _current;
    if (player == null) {
      throw new IllegalStateException("No current media session");
    }
    player.setState(MediaStatus.PLAYER_STATE_IDLE, idleReason);
  }

  public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
    _statusListener = listener;
  }

  public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
    _metadataListener = listener;
  }

  public String getNamespace() {
    return "urn:x-cast:com.google.cast.media";
  }

  /**
   * Sends nothing and calls no listener; the library asks the receiver, and the receiver's answer
   * fires onStatusUpdated.
   */
  public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
    return result(client);
  }

  public synchronized PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay, long playPosition) {
    _mediaInfo = mediaInfo;
    _mediaStatus = new MediaStatus(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
    _position = Math.max(0, Math.min(playPosition, STREAM_DURATION));
    _since = SystemClock.uptimeMillis();
    notifyListeners(true);
    return result(client);
  }

  public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
    setState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
    return result(client);
  }

  public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
    setState(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
    return result(client);
  }

  public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
    setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
    return result(client);
  }

  public synchronized PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
    checkMedia();
    _position = Math.max(0, Math.min(position, STREAM_DURATION));
    _since = SystemClock.uptimeMillis();
    notifyListeners(false);
    return result(client);
  }

  public synchronized MediaStatus getMediaStatus() {
    return _mediaStatus;
  }

  public synchronized MediaInfo getMediaInfo() {
    return _mediaInfo;
  }

  public synchronized long getApproximateStreamPosition() {
    if (_mediaStatus != null && _mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
      return Math.min(_position + SystemClock.uptimeMillis() - _since, STREAM_DURATION);
    }
    return _position;
  }

  /**
   * A fixed ten minutes whenever media is loaded; the library reports the duration the receiver
   * gives.
   */
  public synchronized long getStreamDuration() {
    return _mediaInfo == null ? 0 : STREAM_DURATION;
  }

  private synchronized void setState(int playerState, int idleReason) {
    checkMedia();
    _position = getApproximateStreamPosition();
    _since = SystemClock.uptimeMillis();
    _mediaStatus = new MediaStatus(playerState, idleReason);
    notifyListeners(false);
  }

  private void checkMedia() {
    if (_mediaStatus == null || _mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
      throw new IllegalStateException("No current media session");
    }
  }

  private void notifyListeners(final boolean metadataChanged) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (metadataChanged && _metadataListener != null) {
          _metadataListener.onMetadataUpdated();
        }
        if (_statusListener != null) {
          _statusListener.onStatusUpdated();
        }
      }
    });
  }

  private static PendingResult<MediaChannelResult> result(GoogleApiClient client) {
    return new PendingResult<>(client, new MediaChannelResult());
  }
}
