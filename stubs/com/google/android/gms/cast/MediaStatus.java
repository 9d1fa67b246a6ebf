// Stand-in for the Google Play services MediaStatus: no Chromecast can be reached here; it is the
// stand-in player's state as RemoteMediaPlayer reports it.
package com.google.android.gms.cast;

public final class MediaStatus {
  public static final int PLAYER_STATE_UNKNOWN = 0;
  public static final int PLAYER_STATE_IDLE = 1;
  public static final int PLAYER_STATE_PLAYING = 2;
  public static final int PLAYER_STATE_PAUSED = 3;
  public static final int PLAYER_STATE_BUFFERING = 4;

  public static final int IDLE_REASON_NONE = 0;
  public static final int IDLE_REASON_FINISHED = 1;
  public static final int IDLE_REASON_CANCELED = 2;
  public static final int IDLE_REASON_INTERRUPTED = 3;
  public static final int IDLE_REASON_ERROR = 4;

  /**
   * Only the state and the idle reason are kept; the library's status also carries the position
   * and volume.
   */
  private final int _playerState;
  private final int _idleReason;

  MediaStatus(int playerState, int idleReason) {
    _playerState = playerState;
    _idleReason = idleReason;
  }

  public int getPlayerState() {
    return _playerState;
  }

  public int getIdleReason() {
    return _idleReason;
  }
}
