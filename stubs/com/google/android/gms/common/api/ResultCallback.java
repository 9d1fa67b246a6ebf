// Stand-in for the Google Play services ResultCallback: no Chromecast can be reached here; the
// stand-in device delivers its results through this on the main looper.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
  void onResult(R result);
}
