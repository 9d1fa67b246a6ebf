package com.ixvotec.twitchswitch.wakelock;

import android.net.wifi.WifiManager;
import android.os.PowerManager;

import javax.inject.Inject;

/**
 * Keeps the CPU and Wi-Fi awake while the service is in the foreground. Both locks are not
 * reference counted: repeated acquire or release calls are harmless.
 */
public class WakeLockManager {
  private static String TAG = "TwitchSwitch:WakeLockManager";

  PowerManager _powerManager;
  WifiManager _wifiManager;
  PowerManager.WakeLock _wakeLock;
  WifiManager.WifiLock _wifiLock;

  @Inject
  public WakeLockManager(PowerManager powerManager, WifiManager wifiManager) {
    _powerManager = powerManager;
    _wifiManager = wifiManager;
  }

  public void acquire() {
    if (_wakeLock == null) {
      _wakeLock = _powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
      _wakeLock.setReferenceCounted(false);
    }
    if (_wifiLock == null) {
      _wifiLock = _wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
      _wifiLock.setReferenceCounted(false);
    }
    _wakeLock.acquire();
    _wifiLock.acquire();
  }

  public void release() {
    if (_wakeLock != null && _wakeLock.isHeld()) {
      _wakeLock.release();
    }
    if (_wifiLock != null && _wifiLock.isHeld()) {
      _wifiLock.release();
    }
  }
}
