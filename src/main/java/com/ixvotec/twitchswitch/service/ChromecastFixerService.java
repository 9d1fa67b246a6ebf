package com.ixvotec.twitchswitch.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.ixvotec.twitchswitch.R;

/**
 * Makes the media router scan actively for Chromecasts for a short while, so routes it lost track
 * of are announced again to every router callback, then stops itself. Starts during a running scan
 * join that scan.
 */
public class ChromecastFixerService extends BaseService {
  private static String TAG = "ChromecastFixerService";

  private static final int SCAN_DURATION_MS = 5000;

  MediaRouter _mediaRouter;
  MediaRouter.Callback _callback;
  Handler _handler = new Handler();

  private void log(String s) {
    Log.e(TAG, s);
  }

  private Runnable _stopScan = new Runnable() {
    @Override
    public void run() {
      stopScan();
      stopSelf();
    }
  };

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (_callback == null) {
      log("Starting active Chromecast scan");
      MediaRouteSelector selector = new MediaRouteSelector.Builder()
          .addControlCategory(CastMediaControlIntent.categoryForCast(getResources().getString(R.string.chromecast_app_id)))
          .build();
      _mediaRouter = MediaRouter.getInstance(this);
      _callback = new MediaRouter.Callback() {};
      _mediaRouter.addCallback(selector, _callback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
      _handler.postDelayed(_stopScan, SCAN_DURATION_MS);
    }
    return START_NOT_STICKY;
  }

  private void stopScan() {
    if (_callback != null) {
      _mediaRouter.removeCallback(_callback);
      _callback = null;
    }
  }

  @Override
  public void onDestroy() {
    _handler.removeCallbacks(_stopScan);
    stopScan();
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
