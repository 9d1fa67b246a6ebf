// Stand-in for the Google Play services cast API (Cast, Cast.CastApi): no Chromecast can be reached
// here; this plays the device's part. The receiver app always launches (a new session id each
// time), messages are accepted and dropped, and the volume is the CastDevice's own: setting it
// calls the Cast.Listener's onVolumeChanged on the main looper.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.UUID;

public final class Cast {
  public static final Api<CastOptions> API = new Api<>();

  public static final CastApi CastApi = new CastApi();

  private Cast() {
  }

  public abstract static class Listener {
    public void onApplicationStatusChanged() {
    }

    public void onVolumeChanged() {
    }

    public void onApplicationDisconnected(int statusCode) {
    }
  }

  public static final class CastOptions {
    final CastDevice _device;
    final Listener _listener;

    private CastOptions(CastDevice device, Listener listener) {
      _device = device;
      _listener = listener;
    }

    public static Builder builder(CastDevice device, Listener listener) {
      return new Builder(device, listener);
    }

    public static final class Builder {
      private final CastDevice _device;
      private final Listener _listener;

      private Builder(CastDevice device, Listener listener) {
        _device = device;
        _listener = listener;
      }

      public CastOptions build() {
        return new CastOptions(_device, _listener);
      }
    }
  }

  public static final class ApplicationConnectionResult {
    private final String _sessionId;

    private ApplicationConnectionResult(String sessionId) {
      _sessionId = sessionId;
    }

    public Status getStatus() {
      return Status.RESULT_SUCCESS;
    }

    public String getSessionId() {
      return _sessionId;
    }
  }

  public static final class CastApi {
    private CastApi() {
    }

    /**
     * Always succeeds with a new random session id; the application id and relaunchIfRunning are
     * ignored, whereas the library can fail or join a running session.
     */
    public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning) {
      return new PendingResult<>(client, new ApplicationConnectionResult(UUID.randomUUID().toString()));
    }

    /**
     * Does nothing; the library asks the receiver to stop the app.
     */
    public void stopApplication(GoogleApiClient client, String sessionId) {
      // The receiver app keeps nothing beyond the session's RemoteMediaPlayer.
    }

    public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, RemoteMediaPlayer callbacks) throws IOException {
      // The stand-in player acts on the device directly; it needs no message channel, only a client.
      options(client);
    }

    /**
     * The message is dropped and success is reported; the library delivers it to the receiver.
     */
    public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
      return new PendingResult<>(client, Status.RESULT_SUCCESS);
    }

    public String getApplicationStatus(GoogleApiClient client) {
      // The stand-in receiver app sets no status text.
      return null;
    }

    public double getVolume(GoogleApiClient client) {
      return options(client)._device._volume;
    }

    public void setVolume(GoogleApiClient client, double volume) {
      final CastOptions options = options(client);
      if (options._device._volume != volume) {
        options._device._volume = volume;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            options._listener.onVolumeChanged();
          }
        });
      }
    }

    private static CastOptions options(GoogleApiClient client) {
      return (CastOptions) client.getApiOptions();
    }
  }
}
