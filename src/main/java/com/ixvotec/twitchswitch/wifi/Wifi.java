/*
 * Wraps WifiManager and ConnectivityManager for three direct calls: is Wi-Fi on, is it connected,
 * turn it on. As a BroadcastReceiver it also turns system broadcasts into two handler callbacks.
 * No registration is shown here; the intent filter is set up by whoever registers the instance.
 */
package com.ixvotec.twitchswitch.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import javax.inject.Inject;

/**
 * Reports the Wi-Fi state and, registered for WIFI_STATE_CHANGED_ACTION and
 * NETWORK_STATE_CHANGED_ACTION, tells its handler when Wi-Fi connects or goes away. Each user
 * gets its own instance and sets its own handler.
 */
public class Wifi extends BroadcastReceiver {
  private static String TAG = "Wifi";

  public interface WifiHandler {
    void onWifiConnected();
    void onWifiDisconnected();
  }

  WifiManager _wifiManager;
  ConnectivityManager _connectivityManager;
  WifiHandler _handler;

  private void log(String s) {
    Log.e(TAG, s);
  }

  @Inject
  public Wifi(Context context, WifiManager wifiManager) {
    _wifiManager = wifiManager;
    _connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  public void setHandler(WifiHandler handler) {
    _handler = handler;
  }

  public boolean isWifiEnabled() {
    return _wifiManager.isWifiEnabled();
  }

  /**
   * True when a Wi-Fi network is connected.
   */
  public boolean isConnected() {
    // The network info for the Wi-Fi type can be null, for example on a device with no Wi-Fi, and
    // that counts as not connected.
    NetworkInfo info = _connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    return info != null && info.isConnected();
  }

  /**
   * The result of setWifiEnabled is dropped, so a refused request fails without any sign.
   */
  public void enableWifi() {
    _wifiManager.setWifiEnabled(true);
  }

  /**
   * A network state of CONNECTED reports a connection, DISCONNECTED or Wi-Fi turned off reports a
   * loss; states in between are ignored.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    // Broadcasts that arrive before setHandler are dropped, not queued.
    if (_handler == null) {
      return;
    }

    String action = intent.getAction();
    if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
      NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
      // A network broadcast without the info extra is ignored.
      if (info == null) {
        return;
      }
      if (info.isConnected()) {
        log("Wi-Fi connected");
        _handler.onWifiConnected();
      } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
        log("Wi-Fi disconnected");
        _handler.onWifiDisconnected();
      }
    } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
      // A missing extra defaults to UNKNOWN, which never equals DISABLED, so that broadcast is
      // ignored. ENABLING, ENABLED and DISABLING are ignored too.
      int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
      if (state == WifiManager.WIFI_STATE_DISABLED) {
        log("Wi-Fi disabled");
        // Turning Wi-Fi off reports a loss even when the network broadcast reports it as well, so
        // the handler may see two onWifiDisconnected calls.
        _handler.onWifiDisconnected();
      }
    }
  }
}
