/*
 * Static helpers that set up the Android side of a Robolectric test: the service, the Wi-Fi state
 * and the main looper. until() drives the main looper in a loop against a wall-clock deadline.
 * Work from other threads reaches the main looper as posts, and the loop runs those posts until
 * the condition holds.
 */
package com.ixvotec.twitchswitch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ixvotec.twitchswitch.service.VideostreamTVService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays Android's part for the tests and the start example: Robolectric creates no service on
 * bindService, so the host creates VideostreamTVService and routes binds to its binder.
 */
public final class AppHost {

  private AppHost() {
  }

  public static ServiceController<VideostreamTVService> startService() {
    Application app = RuntimeEnvironment.getApplication();
    // create() runs onCreate only; onStartCommand is left to whatever later starts the service.
    ServiceController<VideostreamTVService> controller =
        Robolectric.buildService(VideostreamTVService.class).create();
    // From here on, a bindService for this component hands back the binder of this one instance.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, VideostreamTVService.class), controller.get().onBind(null));
    return controller;
  }

  public static void setWifi(boolean enabled, boolean connected) {
    Application app = RuntimeEnvironment.getApplication();
    ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Marked available and typed as Wi-Fi; the detailed state and the plain state are set to
    // match, because Wifi.isConnected reads isConnected().
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
        connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true,
        connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Idles the main looper until the condition holds, for results that worker threads post there;
   * fails after 20 s.
   */
  public static void idleUntil(BooleanSupplier condition) {
    // A zero step runs only the tasks already due, without moving the looper's clock.
    until(condition, Duration.ZERO);
  }

  /**
   * As idleUntil, with the main looper's clock moving 50 ms a step, for code that paces itself
   * with delayed posts (the video search).
   */
  public static void runUntil(BooleanSupplier condition) {
    until(condition, Duration.ofMillis(50));
  }

  private static void until(BooleanSupplier condition, Duration step) {
    // The deadline uses wall-clock time, because the looper clock is simulated and does not move
    // with a zero step.
    long end = System.currentTimeMillis() + 20000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(step);
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        // The request log of TestServer shows which outside calls were made before the timeout.
        throw new AssertionError("condition not met within 20 s; requests: " + TestServer.requests());
      }
      try {
        // The short sleep gives worker threads time to post their results before the next idle.
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
