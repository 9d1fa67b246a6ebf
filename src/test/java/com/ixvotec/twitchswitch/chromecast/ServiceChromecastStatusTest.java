/*
 * Checks how ServiceChromecast turns the connected device's media status into handler callbacks.
 * setUp connects to a test route with a dynamic-proxy handler that logs each callback name without
 * its onChromecast prefix, skips the onRoute callbacks and logs VideoLoaded with its content id.
 * after clears the log, runs one action, idles and joins the logged names with commas, so each
 * assertion compares the exact event sequence one action causes. The cases cover play and pause
 * reports, a forced stop, and which idle reasons become which events.
 */
package com.ixvotec.twitchswitch.chromecast;

import static org.junit.Assert.assertEquals;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * How ServiceChromecast turns the device's media status into handler events.
 */
@RunWith(AppTestRunner.class)
public class ServiceChromecastStatusTest {
  /**
   * Filled by the proxy handler and cleared by after before each action.
   */
  private final List<String> _events = new ArrayList<>();
  private ServiceChromecast _cast;

  @Before
  public void setUp() {
    MediaRouter.addTestRoute("status-tv", "Den TV", "Chromecast");
    _cast = new ServiceChromecast(RuntimeEnvironment.getApplication());
    _cast.setAppId("app");
    // One lambda implements every ChromecastHandler method and returns null for all of them.
    _cast.setHandler((ServiceChromecast.ChromecastHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {ServiceChromecast.ChromecastHandler.class}, (proxy, method, args) -> {
          // For example onChromecastVideoLoaded becomes VideoLoaded and is logged as "Loaded u1"
          // from its first argument.
          String name = method.getName().replace("onChromecast", "");
          if (!name.startsWith("onRoute")) {
            _events.add(name.equals("VideoLoaded") ? "Loaded " + args[0] : name);
          }
          return null;
        }));
    _cast.setup();
    _cast.connectById("status-tv");
    // Each test therefore starts on a connected session.
    AppHost.idleUntil(() -> _events.contains("Connected"));
  }

  @After
  public void tearDown() {
    // Disconnects before the route goes, so the session ends on a route that still exists.
    _cast.disconnect();
    MediaRouter.removeTestRoute("status-tv");
  }

  /** The events the looper delivers after the action, as one string. */
  private String after(Runnable action) {
    _events.clear();
    action.run();
    AppHost.idle();
    return String.join(", ", _events);
  }

  @Test
  public void playingIsReportedUnlessAPauseOrStopIsForced() {
    // One load reports Playing, the loaded content id, then Playing again.
    assertEquals("Playing, Loaded u1, Playing", after(() -> _cast.loadMedia("u1", "T", null, 0)));
    assertEquals("Paused", after(() -> _cast.pauseVideo()));
    // Playback resumed elsewhere while a pause is wanted is paused again.
    assertEquals("Paused", after(() -> _cast._remoteMediaPlayer.play(null)));
    assertEquals("Playing", after(() -> _cast.playVideo()));
    // With _forceStop set, a play started on the device is answered with VideoCanceled and the
    // player is left idle.
    _cast._forceStop = true;
    assertEquals("VideoCanceled", after(() -> _cast._remoteMediaPlayer.play(null)));
    assertEquals(MediaStatus.PLAYER_STATE_IDLE, _cast._remoteMediaPlayer.getMediaStatus().getPlayerState());
  }

  @Test
  public void idleReasonsLoadedOncePerContentIdAndNoProgressWhileLoading() {
    _cast.loadMedia("u1", "T", null, 5000);
    // Right after loadMedia, before the looper runs, progress and duration are both 0; once idled
    // the duration reads 600000.
    assertEquals(0, _cast.getProgress() + _cast.getDuration());
    AppHost.idle();
    assertEquals(600000, _cast.getDuration());
    // A metadata update for the already loaded content raises no second Loaded event.
    assertEquals("", after(() -> _cast.onMetadataUpdated()));

    // Idle reason FINISHED gives VideoFinished, ERROR gives VideoError, INTERRUPTED gives
    // VideoInterrupted and NONE gives nothing; reloading u1 after it finished reports Loaded
    // again.
    assertEquals("VideoFinished", after(() -> RemoteMediaPlayer.endCurrentMedia(MediaStatus.IDLE_REASON_FINISHED)));
    assertEquals("Playing, Loaded u1, Playing", after(() -> _cast.loadMedia("u1", "T", null, 0)));
    assertEquals("VideoError", after(() -> RemoteMediaPlayer.endCurrentMedia(MediaStatus.IDLE_REASON_ERROR)));
    _cast.loadMedia("u2", "T", null, 0);
    AppHost.idle();
    assertEquals("VideoInterrupted",
        after(() -> RemoteMediaPlayer.endCurrentMedia(MediaStatus.IDLE_REASON_INTERRUPTED)));
    _cast.loadMedia("u3", "T", null, 0);
    AppHost.idle();
    assertEquals("", after(() -> RemoteMediaPlayer.endCurrentMedia(MediaStatus.IDLE_REASON_NONE)));
  }
}
