/*
 * Drives the running service's Chromecast connection through its BaseConnector and checks what a
 * registered client is told. Before each test no routes remain, wifi is up and a fresh service is
 * started. register installs a dynamic proxy client that records every callback as a string in
 * _events and keeps the last state it was sent. Tests then add or remove MediaRouter test routes
 * and idle the app so the posted work runs. stopCasting unselects and clears the routes
 * afterwards, so no connection or route carries into the next test.
 */
package com.ixvotec.twitchswitch.service;

import static com.ixvotec.twitchswitch.chromecast.RouteAdapterTest.runTimerTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.chromecast.RouteAdapterTest;
import com.ixvotec.twitchswitch.chromecast.SerializableRoute;
import com.ixvotec.twitchswitch.chromecast.ServiceChromecast;
import com.ixvotec.twitchswitch.servicepipe.service.BaseConnector;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class ChromecastConnectServiceTest {
  /**
   * Fresh for each test; its package-visible _baseConnector, _state and _chromecast are read
   * directly.
   */
  private VideostreamTVService _service;
  /** What the registered client was sent: method name and, for routes, the route id. */
  private final List<String> _events = new CopyOnWriteArrayList<String>();
  /**
   * Last state passed to onReceivedApplicationState; null until a registered client has been sent
   * one.
   */
  private VideostreamTVState _received;

  @Before
  public void startService() {
    // Routes left by an earlier test are dropped before the service starts, so it only ever sees
    // the routes this test adds.
    RouteAdapterTest.removeAllRoutes();
    AppHost.setWifi(true, true);
    _service = AppHost.startService().get();
  }

  @After
  public void stopCasting() {
    // Unselecting with an empty id ends any connection the test left, so the next test starts
    // disconnected.
    _service.onChromecastUnselected("");
    RouteAdapterTest.removeAllRoutes();
  }

  /**
   * The proxy answers equals by identity, hashCode with 0 and toString with a name, so the
   * connector can hold it in collections. Every other call, including onReceivedApplicationState,
   * is appended to _events.
   */
  private void register() {
    _service._baseConnector.registerClient((BaseConnector.Client) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {BaseConnector.Client.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "equals":
              // These three return at once, so they never show up as events.
              return proxy == args[0];
            case "hashCode":
              return 0;
            case "toString":
              return "client";
            case "onReceivedApplicationState":
              _received = (VideostreamTVState) args[0];
              break;
            default:
          }
          // Calls without arguments record only their name. For example, onRouteAdded with route
          // tv gives "onRouteAdded tv", and onChromecastLoaded gives "onChromecastLoaded".
          Object arg = args == null || args.length == 0 ? "" : args[0];
          _events.add(method.getName() + (arg instanceof SerializableRoute ? " " + ((SerializableRoute) arg).getId() : ""));
          return null;
        }));
  }

  /**
   * Joins the ids with single spaces, so routes tv and den give "tv den" and an empty list gives
   * "".
   */
  private static String ids(List<SerializableRoute> routes) {
    StringBuilder ids = new StringBuilder();
    for (SerializableRoute route : routes) {
      ids.append(route.getId()).append(' ');
    }
    return ids.toString().trim();
  }

  /** Lets the retry timer fire now and the retry it posts run. */
  private void retry() throws Exception {
    // Runs the timer tasks pending on the chromecast, then moves the main looper on 10 ms so the
    // retry they post runs; AppHost.idle drains whatever that posts.
    runTimerTasks(_service._chromecast);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    AppHost.idle();
  }

  @Test
  public void theRouteListKeepsOneEntryPerIdWhileEveryAnnouncementReachesTheClients() {
    // Registered before any route appears, so every announcement is recorded.
    register();
    MediaRouter.addTestRoute("tv", "TV", "Chromecast");
    MediaRouter.addTestRoute("tv", "TV", "Chromecast");
    MediaRouter.addTestRoute("den", "Den", "Chromecast");
    // tv was added twice but removed once, and still none is left: the list holds one entry per id
    // while both additions were announced.
    MediaRouter.removeTestRoute("tv");
    AppHost.idle();

    assertEquals("den", ids(_service._state.routeList));
    // Starting the sublist at the first tv addition skips the events that registering itself
    // produced.
    assertEquals("[onRouteAdded tv, onRouteAdded tv, onRouteAdded den, onRouteRemoved tv]",
        _events.subList(_events.indexOf("onRouteAdded tv"), _events.size()).toString());
  }

  @Test
  public void aNewClientGetsTheRoutesTheConnectedDeviceItsVolumeAndTheLoadedMedia() {
    MediaRouter.addTestRoute("tv", "TV", "Chromecast");
    AppHost.idle();
    // Everything happens before register, so the client must learn it all from the state sent on
    // registration.
    _service._baseConnector.selectChromecast("tv");
    AppHost.idle();
    _service._chromecast.loadMedia("http://media.example/a.mp4", "A", "", 0);
    AppHost.idle();

    // No idle follows, so the state is delivered during registerClient itself.
    register();
    assertEquals("tv", ids(_received.routeList));
    assertEquals("tv", _received.connectedChromecast.getId());
    assertEquals(0.5, _received.volumeLevel, 0);
    assertTrue(_events.contains("onChromecastLoaded"));
  }

  @Test
  public void connectRetriesAnUnknownDeviceSwitchesQuietlyDisconnectsAndCancels() throws Exception {
    register();
    ServiceChromecast chromecast = _service._chromecast;
    // tv is not a route yet: the client hears it is connecting, and the connect waits for the
    // retry timer.
    _service._baseConnector.selectChromecast("tv");
    AppHost.idle();
    assertTrue(_events.contains("onChromecastConnecting"));
    // The first retry still finds no tv route and stays disconnected.
    retry();
    assertFalse(chromecast.isConnected());
    MediaRouter.addTestRoute("tv", "TV", "Chromecast");
    retry();
    assertTrue(chromecast.isConnected());
    assertTrue(_events.contains("onChromecastConnected tv"));
    // connectById returns false for the id that is already connected.
    assertFalse(chromecast.connectById("tv"));

    MediaRouter.addTestRoute("den", "Den", "Chromecast");
    // Switching straight from tv to den must not tell the client it was disconnected.
    _service._baseConnector.selectChromecast("den");
    AppHost.idle();
    assertEquals("den", _service._state.connectedChromecast.getId());
    assertFalse(_events.contains("onChromecastDisconnected"));

    _service._baseConnector.unselectChromecast("");
    AppHost.idle();
    assertFalse(chromecast.isConnected());
    assertNull(_service._state.connectedChromecast);
    assertTrue(_events.contains("onChromecastDisconnected"));

    _events.clear();
    // The unknown id is cancelled before any idle; cancelling reports a disconnect and leaves no
    // timer task to run (0 tasks).
    _service._baseConnector.selectChromecast("attic");
    _service._baseConnector.cancelConnect();
    AppHost.idle();
    assertTrue(_events.contains("onChromecastDisconnected"));
    assertEquals(0, runTimerTasks(chromecast));

    // Cancelling a device still connecting drops its client too; volume steps then do nothing.
    _service._baseConnector.selectChromecast("den");
    // Read before cancelling, so the test can check that very client once cancel has run.
    GoogleApiClient connecting = ReflectionHelpers.getField(chromecast, "_apiClient");
    _service._baseConnector.cancelConnect();
    AppHost.idle();
    assertFalse(connecting.isConnected());
    _service.onChromecastVolumeUp();
    _service.onChromecastVolumeDown();
    // The volume steps leave getVolume at 1.
    assertEquals(1, chromecast.getVolume(), 0);
  }
}
