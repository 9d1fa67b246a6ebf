/*
 * Runs RedditApplication's playlist rules inside the started service against a Chromecast test
 * route. setUp gives each test its own subreddit and route names and serves six LiveLeak posts, a
 * to f, and a view page naming an mp4 file after each post id. It then selects the subreddit and
 * waits until all six videos are stored. Tests queue ids and drive next, previous, select, remove
 * and the end of media. Each check compares the "position:current id" from playing() and the
 * playlist order from ids().
 */
package com.ixvotec.twitchswitch.service.reddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.TestServer;
import com.ixvotec.twitchswitch.service.VideostreamTVService;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/**
 * RedditApplication's playlist rules, run in the real service against the stand-in Chromecast.
 */
@RunWith(AppTestRunner.class)
public class RedditApplicationPlaylistTest {
  /**
   * Static, so it counts across the tests in this class and each test gets names no earlier test
   * used, keeping stored rows apart.
   */
  private static final AtomicInteger _runs = new AtomicInteger();

  private String _sub;
  private String _route;
  private RedditApplication _app;

  /** The service with the test subreddit's LiveLeak posts a to f loaded (their pages play http://channels.example/<id>.mp4). */
  @Before
  public void setUp() {
    // The first test, for example, uses subreddit rules1 and route tv-rules1.
    _sub = "rules" + _runs.incrementAndGet();
    _route = "tv-" + _sub;
    MediaRouter.addTestRoute(_route, "Den TV", "Chromecast");
    AppHost.setWifi(true, true);
    StringBuilder posts = new StringBuilder();
    for (String id : "a b c d e f".split(" ")) {
      // Every post but the first is preceded by a comma; each post's url is a view page whose i
      // parameter is its id.
      posts.append(id.equals("a") ? "" : ",").append("{\"data\":{\"id\":\"" + id + "\",\"permalink\":\"" + id
          + "\",\"url\":\"http://www.liveleak.com/view?i=" + id + "\",\"title\":\"" + id
          + "\",\"over_18\":false,\"thumbnail\":\"http://channels.example/t.jpg\"}}");
    }
    TestServer.serve("/r/" + _sub + "/hot.json", "{\"data\":{\"children\":[" + posts + "]}}");
    // The query i=c loses its first two characters, giving c, so the page names c.mp4 on the test
    // host.
    TestServer.serve("/view", exchange -> TestServer.send(exchange, 200,
        "file: \"http://channels.example/" + exchange.getRequestURI().getQuery().substring(2) + ".mp4\","));
    VideostreamTVService service = AppHost.startService().get();
    _app = ReflectionHelpers.getField(service, "_app");
    _app._db.addSubreddit(_sub, "rules");
    _app.subredditSelected(_sub);
    // Setup is done once loading has stopped and the last post, f, is stored.
    AppHost.runUntil(() -> !_app._state.isLoadingMore && _app._db.getVideoById("f") != null);
  }

  @After
  public void tearDown() {
    // Disconnects before removing the route so no connection outlives the test.
    _app._chromecast.disconnect();
    MediaRouter.removeTestRoute(_route);
  }

  private void connect() {
    _app._chromecast.connectById(_route);
    // The wait lasts until the remote media player field is set as well, since playing() reads it.
    AppHost.runUntil(() -> _app._chromecast.isConnected() && player() != null);
  }

  private RemoteMediaPlayer player() {
    return ReflectionHelpers.getField(_app._chromecast, "_remoteMediaPlayer");
  }

  private void queue(String ids) {
    for (String id : ids.split(" ")) {
      _app.addVideoToPlaylist(id);
    }
  }

  private String ids() {
    StringBuilder out = new StringBuilder();
    // Walks positions from 0 until getPlaylistVideo returns null, giving a string such as "a c d".
    for (int i = 0; _app._db.getPlaylistVideo(i) != null; i++) {
      out.append(i == 0 ? "" : " ").append(_app._db.getPlaylistVideo(i).getId());
    }
    return out.toString();
  }

  /** Waits for the video to play on the Chromecast (or for it to stop, for null), then gives "pos:id". */
  private String playing(String id) {
    // For null, waits until the player is idle; otherwise until the loaded content is that id's
    // mp4 and the player is not idle. Then it returns, for example, "0:a", or "-1:null" when
    // nothing is current.
    String url = id == null ? null : "http://channels.example/" + id + ".mp4";
    AppHost.runUntil(() -> url == null ? player().getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE
        : player().getMediaInfo() != null && url.equals(player().getMediaInfo().getContentId())
            && player().getMediaStatus().getPlayerState() != MediaStatus.PLAYER_STATE_IDLE);
    return _app._settings.getPlaylistPosition() + ":" + _app._state.currentVideoId;
  }

  private void end(int idleReason) {
    // Ends the current media with that idle reason, as the device reports it.
    RemoteMediaPlayer.endCurrentMedia(idleReason);
  }

  @Test
  public void addNextPreviousFinishAndErrorMoveThePosition() {
    connect();
    queue("a b c");
    assertEquals("0:a", playing("a"));
    // Finishing marks a as viewed and moves to b; ending with an error moves on to c but leaves b
    // unviewed.
    end(MediaStatus.IDLE_REASON_FINISHED);
    assertEquals("1:b", playing("b"));
    assertTrue(_app._db.getVideoById("a").isViewed());
    end(MediaStatus.IDLE_REASON_ERROR);
    assertEquals("2:c", playing("c"));
    assertFalse(_app._db.getVideoById("b").isViewed());
    // Next past the last video leaves position -1 and nothing playing.
    _app.onNext();
    assertEquals("-1:null", playing(null));

    // Nothing current: an added video becomes current; a position one past the end steps back.
    queue("d");
    assertEquals("3:d", playing("d"));
    _app.onPrevious();
    assertEquals("2:c", playing("c"));
    // With nothing current, position 4 is one past the last index, 3, so playCurrent steps back
    // and plays d.
    _app._currentVideo = null;
    _app._settings.setPlaylistPosition(4);
    _app.playCurrent();
    assertEquals("3:d", playing("d"));
    _app.videoSelected("a");
    assertEquals("0:a", playing("a"));
    // Previous from position 0 leaves nothing current.
    _app.onPrevious();
    assertEquals("-1:null", playing(null));

    // Auto-remove drops the video just watched when next moves on.
    _app._settings.setAutoRemoveEnabled(true);
    _app.videoSelected("b");
    assertEquals("1:b", playing("b"));
    // With auto-remove on, b is removed as next moves on, so c now plays at position 1.
    _app.onNext();
    assertEquals("1:c", playing("c"));
    assertEquals("a c d", ids());
  }

  @Test
  public void removeKeepsTheCurrentVideoOrPlaysTheNextOne() {
    connect();
    queue("a b c d e");
    _app.videoSelected("c");
    assertEquals("2:c", playing("c"));
    // Removing a and e keeps c playing, shifted from position 2 to 1.
    _app.removeVideoFromPlaylist("a");
    _app.removeVideoFromPlaylist("e");
    assertEquals("1:c", playing("c"));
    // Auto-remove leaves b, which was not the video playing.
    _app._settings.setAutoRemoveEnabled(true);
    // Removing the current c plays d, which then sits at position 1; auto-remove leaves b.
    _app.removeVideoFromPlaylist("c");
    assertEquals("1:d", playing("d"));
    assertEquals("b d", ids());
    _app.removeVideoFromPlaylist("b");
    assertEquals("0:d", playing("d"));
    _app.removeVideoFromPlaylist("d");
    assertEquals("-1:null", playing(null));
    // On an empty playlist, the first added video becomes current at 0.
    queue("e f");
    assertEquals("0:e", playing("e"));
    _app.removeVideoFromPlaylist("e");
    assertEquals("0:f", playing("f"));
    assertEquals("f", ids());

    // Without a Chromecast, removing the current video leaves nothing current to play later.
    _app._chromecast.disconnect();
    _app.removeVideoFromPlaylist("f");
    queue("a");
    connect();
    assertEquals("0:a", playing("a"));
  }

  @Test
  public void aLookupAnsweredAfterAnotherVideoIsSelectedLoadsNothing() throws Exception {
    CountDownLatch release = new CountDownLatch(1);
    // Each view request is answered on its own thread, so a's lookup can be held while b's is
    // answered.
    TestServer.serve("/view", exchange -> new Thread(() -> {
      try {
        String id = exchange.getRequestURI().getQuery().substring(2);
        if (id.equals("a")) {
          release.await();
        }
        TestServer.send(exchange, 200, "file: \"http://channels.example/" + id + ".mp4\",");
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }).start());
    connect();
    queue("a b");
    _app.videoSelected("b");
    assertEquals("1:b", playing("b"));
    release.countDown();
    // Joins the VideoValidator threads so the late answer for a has been handled before checking
    // that b is still loaded.
    for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
      if (Arrays.toString(thread.getValue()).contains("VideoValidator$")) {
        thread.getKey().join(20000);
      }
    }
    assertEquals("http://channels.example/b.mp4", player().getMediaInfo().getContentId());
  }

  @Test
  public void theCurrentOrAnUnknownIdIsNotReloadedAndPauseSavesThePosition() {
    connect();
    queue("a b");
    playing("a");
    // After a 30 s seek, selecting the current video or an unknown id must not reload: the stream
    // position stays at least 30000.
    _app._chromecast.seekVideo(30000);
    _app.videoSelected("a");
    _app.videoSelected("nope");
    AppHost.idle();
    assertTrue(player().getApproximateStreamPosition() >= 30000);
    assertEquals("0:a", playing("a"));

    _app._chromecast.pauseVideo();
    AppHost.runUntil(() -> _app._state.isPaused);
    // Pausing stores the duration the player reports, 600, and the current position on the current
    // video.
    assertEquals(600, _app._currentVideo.getDuration());
    assertTrue(_app._currentVideo.getPosition() >= 30000);
  }

  @Test
  public void radioAppendsOnlyWhenOnConnectedAndTheLastIsCurrent() {
    // Radio off appends nothing; radio on but not connected still appends nothing.
    queue("a");
    _app.appendRadioVideo();
    _app._settings.setRadioEnabled(true);
    _app.appendRadioVideo();
    assertEquals("a", ids());

    // Connecting plays a, the last: the first unwatched post not queued before is appended, and
    // with fewer than 5 such posts left the next page is asked for.
    connect();
    assertEquals("0:a", playing("a"));
    assertEquals("a b", ids());
    // Next, the page after t3_f is asked for, f being the last post loaded.
    AppHost.runUntil(() -> TestServer.requests().contains("reddit.com /r/" + _sub + "/hot.json?limit=50&after=t3_f&restrict_sr=on"));
    // a is no longer the last video, so nothing is appended.
    _app.appendRadioVideo();
    assertEquals("a b", ids());
    // Removing b makes the current a the last again, and c, the next unqueued post, is appended.
    _app.removeVideoFromPlaylist("b");
    assertEquals("a c", ids());
  }
}
