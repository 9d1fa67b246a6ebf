// Stand-in for the Google Play services CastDevice: no Chromecast can be reached here; this plays
// the device. MediaRouter.addTestRoute puts one into each route's extras, and it keeps the
// device's volume across connections.
package com.google.android.gms.cast;

import android.os.Bundle;

import java.io.Serializable;

public class CastDevice implements Serializable {
  private static final String EXTRA_KEY = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

  /**
   * The device's volume, which starts at half; the library's CastDevice exposes no volume.
   */
  volatile double _volume = 0.5;

  public static CastDevice getFromBundle(Bundle extras) {
    return extras == null ? null : (CastDevice) extras.getSerializable(EXTRA_KEY);
  }

  /**
   * Stand-in only: used by MediaRouter.addTestRoute.
   */
  public void putInBundle(Bundle extras) {
    extras.putSerializable(EXTRA_KEY, this);
  }
}
