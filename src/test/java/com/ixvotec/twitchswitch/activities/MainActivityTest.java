/*
 * Robolectric tests for MainActivity and the bound VideostreamTVService. They check which fragment
 * fills the container, the device list rows, and what happens after a device tap or a Wi-Fi
 * change: wake lock, web server, foreground notification and the channel screen. Each test first
 * sets the Wi-Fi state, then starts the service, then builds the activity, since the activity
 * binds during setup. Changes are sent as real broadcasts or direct calls, and each is followed by
 * a looper idle before the checks.
 */
package com.ixvotec.twitchswitch.activities;

import static com.ixvotec.twitchswitch.chromecast.RouteAdapterTest.runTimerTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.chromecast.RouteAdapterTest;
import com.ixvotec.twitchswitch.chromecast.SerializableRoute;
import com.ixvotec.twitchswitch.chromecast.ServiceChromecast;
import com.ixvotec.twitchswitch.fragments.main.ChromecastSelectFragment;
import com.ixvotec.twitchswitch.fragments.main.ConnectingFragment;
import com.ixvotec.twitchswitch.fragments.main.LoadingFragment;
import com.ixvotec.twitchswitch.fragments.main.StartingWifiFragment;
import com.ixvotec.twitchswitch.fragments.reddit.RedditMainFragment;
import com.ixvotec.twitchswitch.service.ChromecastFixerService;
import com.ixvotec.twitchswitch.service.VideostreamTVService;
import com.ixvotec.twitchswitch.service.VideostreamTVState;
import com.ixvotec.twitchswitch.webserver.WebserverJobTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
  private final Application _app = RuntimeEnvironment.getApplication();
  private ServiceController<VideostreamTVService> _service;

  /**
   * Pending fragment transactions are committed first, so the fragment returned is the one the
   * last transaction put in place.
   */
  private static Fragment screen(MainActivity activity) {
    activity.getSupportFragmentManager().executePendingTransactions();
    return activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  /**
   * Wi-Fi is set fully on or fully off; enabled but not connected is left to sendWifi and the
   * direct calls below.
   */
  private MainActivity start(boolean wifi) {
    AppHost.setWifi(wifi, wifi);
    _service = AppHost.startService();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    AppHost.idle();
    return activity;
  }

  /**
   * The broadcast carries the same NetworkInfo the ConnectivityManager now reports, so
   * Wifi.onReceive and Wifi.isConnected agree.
   */
  private void sendWifi(boolean connected) {
    AppHost.setWifi(true, connected);
    NetworkInfo info = ((ConnectivityManager) _app.getSystemService(Context.CONNECTIVITY_SERVICE))
        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    _app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    AppHost.idle();
  }

  private static ListView list(MainActivity activity) {
    return (ListView) activity.findViewById(R.id.chromecast_list_view);
  }

  /** The device rows as shown: "title (description)", the search footer left out. */
  private static String rows(ListView list) {
    StringBuilder rows = new StringBuilder();
    for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      rows.append(rows.length() == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.route_info_title)).getText())
          .append(" (").append(((TextView) row.findViewById(R.id.route_info_subtitle)).getText()).append(")");
    }
    return rows.toString();
  }

  /**
   * Scans every started-service intent without consuming any, unlike getNextStartedService.
   */
  public static boolean started(Class<?> service) {
    for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
      if (intent.getComponent().getClassName().equals(service.getName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Runs both before and after each test, so routes left by one test never reach the next.
   * Unselecting on the service clears any device a test connected.
   */
  @Before
  @After
  public void noRoutes() {
    RouteAdapterTest.removeAllRoutes();
    if (_service != null) {
      _service.get().onChromecastUnselected("");
    }
  }

  @Test
  public void startShowsLoadingThenStartsAndBindsTheServiceAndShowsTheChromecastList() {
    AppHost.setWifi(true, true);
    AppHost.startService();

    // Only create() at first, to check the loading screen before the service binds.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
    assertTrue(screen(controller.get()) instanceof LoadingFragment);

    controller.start().resume().visible();
    AppHost.idle();

    assertEquals(VideostreamTVService.class.getName(),
        shadowOf(_app).getNextStartedService().getComponent().getClassName());
    // Exactly one connection shows the activity bound once, not again on start or resume.
    assertEquals(1, shadowOf(_app).getBoundServiceConnections().size());
    assertTrue(screen(controller.get()) instanceof ChromecastSelectFragment);

    // Back on the device list moves the task to the back and does not finish the activity.
    controller.get().onBackPressed();
    assertTrue(shadowOf(controller.get()).isTaskMovedToBack());
  }

  @Test
  public void wifiGateAsksForWifiShowsTheListOnceConnectedAndAWifiLossDropsTheCast() {
    MainActivity activity = start(false);
    // With Wi-Fi off, the activity shows the Wi-Fi screen and has already switched Wi-Fi on.
    assertTrue(screen(activity) instanceof StartingWifiFragment);
    assertTrue(((WifiManager) _app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());

    sendWifi(true);
    assertTrue(screen(activity) instanceof ChromecastSelectFragment);

    MediaRouter.addTestRoute("tv", "TV", "Chromecast");
    AppHost.idle();
    shadowOf(list(activity)).performItemClick(0);
    AppHost.idle();
    // A tap on a device sets the cast up: the wake lock is held and the web server is up.
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    assertTrue(WebserverJobTest.isUp());

    // Losing Wi-Fi tears all of it down again and brings back the Wi-Fi screen.
    sendWifi(false);
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    assertFalse(WebserverJobTest.isUp());
    assertTrue(screen(activity) instanceof StartingWifiFragment);
  }

  @Test
  public void foundDevicesAreListedAndOneThatLeftGoesAfterItsTimerUnlessTheFixerFindsItAgain() throws Exception {
    MediaRouter.addTestRoute("tv", "TV", "Chromecast Ultra");
    MainActivity activity = start(true);
    MediaRouter.addTestRoute("den", "Den", "Chromecast");
    AppHost.idle();
    assertEquals("TV (Chromecast Ultra), Den (Chromecast)", rows(list(activity)));

    // TV leaves the router, and den is reported removed by hand while the router still lists it.
    MediaRouter.removeTestRoute("tv");
    // The router reports den gone while the device is still there.
    _service.get().onRouteRemoved((SerializableRoute) activity._routeAdapter.getItem(1));
    AppHost.idle();
    // Both rows stay, since a removed device waits for its timer before its row goes.
    assertEquals("TV (Chromecast Ultra), Den (Chromecast)", rows(list(activity)));

    // The fragment's timer starts the fixer service, which is then run by hand with one start
    // command.
    runTimerTasks(screen(activity));
    assertTrue(started(ChromecastFixerService.class));
    Robolectric.buildService(ChromecastFixerService.class).create().startCommand(0, 1);
    AppHost.idle();
    runTimerTasks(activity._routeAdapter);
    AppHost.idle();
    // After the adapter's timers run, TV is gone and den remains, because the router still lists
    // it after the fixer ran.
    assertEquals("Den (Chromecast)", rows(list(activity)));
  }

  @Test
  public void tappingADeviceConnectsItAndOpensTheChannelScreenWithTheCastSessionUp() {
    MainActivity activity = start(true);
    MediaRouter.addTestRoute("tv", "TV", "Chromecast");
    AppHost.idle();
    shadowOf(list(activity)).performItemClick(0);
    AppHost.idle();

    // The device screen stays on connecting while the channel screen is started as a separate
    // activity.
    assertTrue(screen(activity) instanceof ConnectingFragment);
    Intent next = shadowOf(_app).getNextStartedActivity();
    assertEquals(ChannelWrapperActivity.class.getName(), next.getComponent().getClassName());
    // The service is in the foreground with a notification, holds the wake lock, has asked for
    // audio focus and runs the web server.
    assertFalse(shadowOf(_service.get()).isForegroundStopped());
    assertNotNull(shadowOf(_service.get()).getLastForegroundNotification());
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    assertNotNull(shadowOf((AudioManager) _app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
    assertTrue(WebserverJobTest.isUp());

    ChannelWrapperActivity channel = Robolectric.buildActivity(ChannelWrapperActivity.class, next).setup().get();
    AppHost.idle();
    assertTrue(channel.getCurrentFragment() instanceof RedditMainFragment);
    // The fake cast button on the channel screen shows the connected icon.
    assertEquals(R.drawable.mr_ic_media_route_on_holo_light, shadowOf(shadowOf(channel).getOptionsMenu()
        .findItem(R.id.fake_chromecast_button).getIcon()).getCreatedFromResId());
  }

  @Test
  public void aWifiLossWhileTheDeviceIsConnectingShowsTheWifiScreenWithNoSessionAndTheDeviceConnectsOnceWifiIsBack() {
    MainActivity activity = start(true);
    MediaRouter.addTestRoute("tv", "TV", "Chromecast");
    AppHost.idle();
    // ServiceChromecast is read from a private field so the loop can tell when its client has
    // connected.
    ServiceChromecast chromecast = ReflectionHelpers.getField(_service.get(), "_chromecast");
    // Two rounds: the first drops Wi-Fi right after the tap, the second only once the client
    // reports connected.
    for (boolean clientConnected : new boolean[] {false, true}) {
      shadowOf(list(activity)).performItemClick(0);
      // The loss arrives while the receiver app is launching, before or once the client has connected.
      while (clientConnected && !chromecast.isConnected()) {
        // Runs main-looper tasks one at a time and stops as soon as the client is connected,
        // before the receiver app has finished launching.
        shadowOf(Looper.getMainLooper()).runOneTask();
      }
      sendWifi(false);

      assertTrue(screen(activity) instanceof StartingWifiFragment);
      // No channel screen was started and no foreground notification is left, so the loss
      // cancelled the connect in either round.
      assertNull(shadowOf(_app).getNextStartedActivity());
      assertNull(shadowOf(_service.get()).getLastForegroundNotification());
      assertFalse(WebserverJobTest.isUp());
      // Wi-Fi comes back before the next round, so each tap starts from the device list.
      sendWifi(true);
    }
    shadowOf(list(activity)).performItemClick(0);
    AppHost.idle();
    assertEquals(ChannelWrapperActivity.class.getName(), shadowOf(_app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void theRetryButtonShowsAfterItsTimerAndCancelsConnectingToADeviceTheRouterLost() throws Exception {
    MainActivity activity = start(true);
    MediaRouter.addTestRoute("tv", "TV", "Chromecast");
    AppHost.idle();
    // The router loses the device before the tap, so the connect cannot finish.
    MediaRouter.removeTestRoute("tv");
    AppHost.idle();
    shadowOf(list(activity)).performItemClick(0);
    AppHost.idle();
    assertTrue(screen(activity) instanceof ConnectingFragment);
    View retry = activity.findViewById(R.id.cancel_button_wrapper);
    // The retry button stays hidden until the connecting screen's timer fires.
    assertEquals(View.GONE, retry.getVisibility());

    runTimerTasks(screen(activity));
    assertEquals(View.VISIBLE, retry.getVisibility());
    // Cancel returns to the device list.
    activity.findViewById(R.id.cancel_button).performClick();
    AppHost.idle();
    assertTrue(screen(activity) instanceof ChromecastSelectFragment);
  }

  @Test
  public void theServiceStateChoosesTheScreenAndOpensTheChannelScreenOnce() {
    MainActivity activity = start(true);
    VideostreamTVState state = new VideostreamTVState();
    state.connectedChromecast = RouteAdapterTest.route("tv", "TV");
    activity.onReceivedApplicationState(state);
    // The same state is delivered twice and the checks after it find exactly one channel-screen
    // start.
    activity.onReceivedApplicationState(state);
    assertEquals(ChannelWrapperActivity.class.getName(), shadowOf(_app).getNextStartedActivity().getComponent().getClassName());
    assertNull(shadowOf(_app).getNextStartedActivity());

    // With no Wi-Fi connection, even a state with a connected device chooses the Wi-Fi screen.
    AppHost.setWifi(true, false);
    activity.onReceivedApplicationState(state);
    assertTrue(screen(activity) instanceof StartingWifiFragment);
    AppHost.setWifi(true, true);
    activity.onWifiConnected();
    state.connectedChromecast = null;
    state.routeList = new ArrayList<SerializableRoute>(Arrays.asList(RouteAdapterTest.route("den", "Den")));
    // With no connected device and one route, the device list comes back and shows the state's
    // route list.
    activity.onReceivedApplicationState(state);
    assertTrue(screen(activity) instanceof ChromecastSelectFragment);
    assertEquals("Den (Chromecast)", rows(list(activity)));
  }
}
