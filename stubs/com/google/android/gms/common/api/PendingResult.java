// Stand-in for the Google Play services PendingResult: no Chromecast can be reached here; it holds
// the stand-in device's answer and hands it to the callback on the main looper. As with the
// library, a canceled result never reaches its callback, nor does one whose client is missing or no
// longer connected when it is delivered (GoogleApiClient.disconnect() cancels what is pending).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
  private final GoogleApiClient _client;
  private final R _result;
  private volatile boolean _canceled = false;

  public PendingResult(GoogleApiClient client, R result) {
    _client = client;
    _result = result;
  }

  /**
   * Each call here delivers the result again, while the library takes one callback and throws on a
   * second.
   */
  public void setResultCallback(final ResultCallback<R> callback) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (!_canceled && _client != null && _client.isConnected()) {
          callback.onResult(_result);
        }
      }
    });
  }

  public void cancel() {
    _canceled = true;
  }
}
