/*
 * Holds a partial CPU wake lock and a full-mode Wi-Fi lock under one tag, created once in the
 * constructor. acquire() and release() always switch both locks together, the CPU lock first.
 */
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

  PowerManager.WakeLock _wakeLock;
  WifiManager.WifiLock _wifiLock;

  @Inject
  public WakeLockManager(PowerManager powerManager, WifiManager wifiManager) {
    _wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    // Without this, every acquire would need its own release, and a release with no lock held
    // would throw.
    _wakeLock.setReferenceCounted(false);
    _wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
    _wifiLock.setReferenceCounted(false);
  }

  public void acquire() {
    _wakeLock.acquire();
    _wifiLock.acquire();
  }

  public void release() {
    _wakeLock.release();
    _wifiLock.release();
  }
}
