/*
 * Drives the channel screen the way a user does. Each test opens it on a new subreddit whose hot
 * posts TestServer serves, connects through the cast menu and the select dialog, taps rows of the
 * browse and playlist lists, and ends media on the player to move through the queue. Assertions
 * read what reached the device through playing and player, what the store holds through
 * playlistIds, and what the views show. step advances the main looper 50 ms and sleeps 10 ms for
 * other threads, and AppHost.runUntil waits for conditions that depend on both.
 */
package com.ixvotec.twitchswitch.fragments.reddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.TestServer;
import com.ixvotec.twitchswitch.Utils;
import com.ixvotec.twitchswitch.activities.ChannelWrapperActivity;
import com.ixvotec.twitchswitch.chromecast.ServiceChromecast;
import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.dialogs.ChromecastDialog;
import com.ixvotec.twitchswitch.dialogs.ChromecastSelectDialog;
import com.ixvotec.twitchswitch.dialogs.ChromecastVolumeDialog;
import com.ixvotec.twitchswitch.service.VideostreamTVService;
import com.ixvotec.twitchswitch.settings.RedditSettings;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Playlist, playback, controls and Reddit radio as a user runs them on the channel screen, with the
 * real service bound, the stand-in Chromecast and Reddit posts served by TestServer.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ChannelPlaybackJobsTest {
  /**
   * Static, so it keeps counting across the tests of a run: open gives castjobs1, castjobs2 and so
   * on, with routes tv-castjobs1 and so on.
   */
  private static final AtomicInteger _runs = new AtomicInteger();

  private final Application _app = RuntimeEnvironment.getApplication();
  private String _sub;
  private String _route;
  private VideostreamTVService _service;
  private ActivityController<ChannelWrapperActivity> _controller;
  private ChannelWrapperActivity _activity;
  private RedditDatabase _db;

  /** A post of the test subreddit linking to the url. */
  private String post(String id, String url) {
    // The permalink is the id the store keeps for the video, /r/<sub>/comments/<id>/, which
    // playlistIds and the viewed check rely on.
    return "{\"data\":{\"id\":\"" + id + "\",\"permalink\":\"/r/" + _sub + "/comments/" + id + "/\",\"url\":\"" + url
        + "\",\"title\":\"Title " + id + "\",\"over_18\":false,\"thumbnail\":\"http://channels.example/" + id + ".jpg\"}}";
  }

  private static String clip(String id) {
    return "http://channels.example/" + id + ".mp4";
  }

  /** A LiveLeak link: the validator takes the post's thumbnail, and its page (served in open) gives clip(id). */
  private static String leakPage(String id) {
    return "http://www.liveleak.com/view?i=" + id;
  }

  /** Opens the channel screen on a fresh subreddit (one per test: RedditClient keeps one per name). */
  private void open(String... idsAndUrls) {
    _sub = "castjobs" + _runs.incrementAndGet();
    _route = "tv-" + _sub;
    AppHost.setWifi(true, true);
    // Exactly one route is announced, so the select dialog lists one device.
    MediaRouter.addTestRoute(_route, "Den TV", "Chromecast");
    _db = new RedditDatabase(_app);
    _db.addSubreddit(_sub, "Test videos");
    new RedditSettings(_app).setLastSubreddit(_sub);
    StringBuilder posts = new StringBuilder();
    // idsAndUrls alternates ids and urls; for example "a", url1, "b", url2 gives two posts joined
    // by a comma.
    for (int i = 0; i < idsAndUrls.length; i += 2) {
      posts.append(i == 0 ? "" : ",").append(post(idsAndUrls[i], idsAndUrls[i + 1]));
    }
    TestServer.serve("/r/" + _sub + "/hot.json", "{\"data\":{\"children\":[" + posts + "]}}");
    TestServer.serve("/view", exchange -> TestServer.send(exchange, 200,
        "file: \"" + clip(exchange.getRequestURI().getQuery().substring(2)) + "\","));
    _service = AppHost.startService().get();
    _controller = Robolectric.buildActivity(ChannelWrapperActivity.class).setup();
    _activity = _controller.get();
    // Waits for one browse row per post, footer rows not counted: 6 arguments mean 3 rows.
    AppHost.runUntil(() -> browse().getCount() - browse().getFooterViewsCount() == idsAndUrls.length / 2);
  }

  @After
  public void tearDown() {
    // _service is set only by open, so a test that never opened skips the teardown.
    if (_service != null) {
      _controller.pause().stop().destroy();
      chromecast().disconnect();
      // Runs what the disconnect posted before its route is removed.
      step();
      MediaRouter.removeTestRoute(_route);
    }
  }

  private static void step() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    try {
      Thread.sleep(10);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  private ServiceChromecast chromecast() {
    // Private fields read reflectively on every call, so they follow the service's current
    // objects.
    return ReflectionHelpers.getField(_service, "_chromecast");
  }

  /** The stand-in device's player of the current session. */
  private RemoteMediaPlayer player() {
    return ReflectionHelpers.getField(chromecast(), "_remoteMediaPlayer");
  }

  private String playing() {
    RemoteMediaPlayer player = player();
    // null while there is no player or nothing is loaded.
    return player == null || player.getMediaInfo() == null ? null : player.getMediaInfo().getContentId();
  }

  private ListView browse() {
    return (ListView) _activity.findViewById(R.id.reddit_browse_list_view);
  }

  private ListView playlist() {
    return (ListView) _activity.findViewById(R.id.playlist_list_view);
  }

  private View main(int id) {
    return _activity.getCurrentFragment().getView().findViewById(id);
  }

  private String text(int id) {
    return ((TextView) main(id)).getText().toString();
  }

  /** The title over the controls (the browse rows use the same id). */
  private String title() {
    // Read from the fragment's own field so a browse row's title view is never picked up.
    return ((RedditMainFragment) _activity.getCurrentFragment())._videoTitle.getText().toString();
  }

  private Menu menu() {
    return shadowOf(_activity).getOptionsMenu();
  }

  /** Opens the options menu and taps the item. */
  private void menuTap(int id) {
    RedditChannelJobsTest.clickMenu(_activity, id);
    step();
  }

  private void tapBrowse(int position) {
    tap(browse(), position);
  }

  private void tap(ListView list, int position) {
    // performItemClick needs the row's view and item id as well as its position.
    list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    step();
  }

  private int icon() {
    return shadowOf(menu().findItem(R.id.fake_chromecast_button).getIcon()).getCreatedFromResId();
  }

  /** The cast button, then the only device in the select dialog. */
  private void connect() {
    menuTap(R.id.fake_chromecast_button);
    pickDevice();
  }

  private void pickDevice() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof ChromecastSelectDialog && dialog.isShowing());
    ListView devices = (ListView) dialog.findViewById(R.id.chromecast_select_dialog_list);
    // Waits until the device list has loaded its one route.
    AppHost.runUntil(() -> devices.getAdapter().getCount() == 1);
    tap(devices, 0);
    // Connected is not enough: the bottom controls must also be shown before the test goes on.
    AppHost.runUntil(() -> chromecast().isConnected() && main(R.id.bottom_controls_wrapper).getVisibility() == View.VISIBLE);
  }

  private void end(int idleReason) {
    RemoteMediaPlayer.endCurrentMedia(idleReason);
    step();
  }

  private String playlistIds() {
    StringBuilder out = new StringBuilder();
    for (int i = 0; _db.getPlaylistVideo(i) != null; i++) {
      // An id such as /r/castjobs1/comments/a/ splits into "", r, castjobs1, comments, a, so index
      // 4 is the short id; the loop stops at the first position with no video.
      out.append(i == 0 ? "" : " ").append(_db.getPlaylistVideo(i).getId().split("/")[4]);
    }
    return out.toString();
  }

  private View row(ListView list, int position) {
    // getChildAt counts laid-out rows only, so the adapter position is shifted by the first
    // visible one.
    return list.getChildAt(position - list.getFirstVisiblePosition());
  }

  @Test
  public void playlistQueuesPlaysRemovesAndMarksTheCurrentVideo() {
    open("a", leakPage("a"), "b", leakPage("b"), "c", leakPage("c"));
    connect();

    // With nothing queued the first tap plays a; the next two taps only queue b and c.
    tapBrowse(0);
    AppHost.runUntil(() -> clip("a").equals(playing()));
    tapBrowse(1);
    tapBrowse(2);
    // A queued browse row shows the queued marker and hides the plain video marker.
    AppHost.runUntil(() -> row(browse(), 1).findViewById(R.id.reddit_browse_video_queued).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, row(browse(), 1).findViewById(R.id.reddit_browse_video).getVisibility());
    assertEquals("a b c", playlistIds());
    assertEquals(clip("a"), playing());
    assertEquals("Title a", title());

    // A queued video tapped in the browse list plays; the playlist page marks it.
    tapBrowse(1);
    AppHost.runUntil(() -> clip("b").equals(playing()));
    // Four children are the three queued rows and the playlist footer; the activated row is the
    // one playing.
    AppHost.runUntil(() -> playlist().getChildCount() == 4 && row(playlist(), 1).isActivated());
    assertFalse(row(playlist(), 0).isActivated());
    assertEquals("Title b", ((TextView) row(playlist(), 1).findViewById(R.id.playlist_video_title)).getText());

    // Long press removes an earlier video: the later ones move up, b stays current.
    View first = row(browse(), 0);
    browse().getOnItemLongClickListener().onItemLongClick(browse(), first, 0, 0);
    // With a gone, b moves to row 0 and is still the activated row.
    AppHost.runUntil(() -> playlist().getChildCount() == 3 && row(playlist(), 0).isActivated());
    assertEquals("b c", playlistIds());
    assertEquals(clip("b"), playing());

    // The playlist's remove control, then a tap on a queued row plays it.
    row(playlist(), 1).findViewById(R.id.playlist_video_remove).performClick();
    // Removing c leaves b and the footer.
    AppHost.runUntil(() -> playlist().getChildCount() == 2);
    assertEquals("b", playlistIds());
    // Tapping c and then a queues them after b, giving b c a; the click on row 2 plays a.
    tapBrowse(2);
    tapBrowse(0);
    AppHost.runUntil(() -> playlist().getChildCount() == 4);
    row(playlist(), 2).performClick();
    AppHost.runUntil(() -> clip("a").equals(playing()));

    // With auto-remove on, the video just watched leaves when the next one starts.
    menuTap(R.id.auto_remove_from_playlist);
    // Auto-remove is on, so when b finishes and c starts, b leaves and c a remain.
    row(playlist(), 0).performClick();
    AppHost.runUntil(() -> clip("b").equals(playing()));
    end(MediaStatus.IDLE_REASON_FINISHED);
    AppHost.runUntil(() -> clip("c").equals(playing()));
    AppHost.runUntil(() -> "c a".equals(playlistIds()) && row(playlist(), 0).isActivated());
  }

  @Test
  public void playResolvesThePageUrlThenPlaysTheNextOnFinishOrErrorAndStopsAfterTheLast() throws Exception {
    // The t=1m30s part is 90 s, so playback is expected to start at 90000 ms or later.
    String page = "http://www.youtube.com/watch?v=yt1&t=1m30s";
    String stream = "http://r1.example/videoplayback?id=yt1";
    // The stream map gives two entries, and the one expected to play is the url of the itag=22
    // entry.
    String map = "itag=5&url=x," + "itag=22&url=" + Utils.encodeURIComponent(stream);
    // Holds the play-time lookup of the page so the test can see what the times show meanwhile.
    CountDownLatch resolving = new CountDownLatch(1);
    AtomicInteger infos = new AtomicInteger();
    TestServer.serve("/get_video_info", exchange -> {
      try {
        // The first call is the browse-time check; the one at play time waits for the test.
        if (infos.incrementAndGet() > 1) {
          resolving.await(20, TimeUnit.SECONDS);
        }
      } catch (InterruptedException e) {
        throw new java.io.IOException(e);
      }
      // length_seconds=125 is what the times show as 2:05 while the page resolves.
      TestServer.send(exchange, 200, "status=ok&length_seconds=125&title=Yt&url_encoded_fmt_stream_map="
          + Utils.encodeURIComponent(map));
    });
    open("y", page, "b", leakPage("b"), "c", leakPage("c"));

    // No Chromecast yet: the tapped video asks for one.
    tapBrowse(0);
    // No device was connected yet, so the tap opened the select dialog, and the device is picked
    // there.
    pickDevice();
    tapBrowse(1);
    tapBrowse(2);
    // While the page resolves, the times show the post's length.
    AppHost.runUntil(() -> "2:05".equals(text(R.id.total_time)));
    assertEquals("0:00", text(R.id.elapsed_time));
    resolving.countDown();
    AppHost.runUntil(() -> stream.equals(playing()));
    // Only the post's title reaches the device's metadata.
    assertEquals("{" + MediaMetadata.KEY_TITLE + "=Title y}", player().getMediaInfo().getMetadata().toString());
    assertTrue(player().getApproximateStreamPosition() >= 90000);

    // A finished video is marked viewed and the next one plays; an error also moves on, to c at
    // playlist position 2.
    end(MediaStatus.IDLE_REASON_FINISHED);
    AppHost.runUntil(() -> clip("b").equals(playing()));
    assertTrue(_db.getVideoById("/r/" + _sub + "/comments/y/").isViewed());
    end(MediaStatus.IDLE_REASON_ERROR);
    AppHost.runUntil(() -> clip("c").equals(playing()));
    assertEquals("Title c", title());
    assertEquals(2, new RedditSettings(_app).getPlaylistPosition());

    end(MediaStatus.IDLE_REASON_FINISHED);
    // After the last video finishes the title clears, the stored position becomes -1 and the
    // player is left idle.
    AppHost.runUntil(() -> "".equals(title()));
    assertEquals(-1, new RedditSettings(_app).getPlaylistPosition());
    assertEquals(MediaStatus.PLAYER_STATE_IDLE, player().getMediaStatus().getPlayerState());
  }

  @Test
  public void controlsReachTheChromecastAndTheTimesFollowTheProgress() {
    open("a", leakPage("a"), "b", leakPage("b"));
    connect();
    tapBrowse(0);
    tapBrowse(1);
    AppHost.runUntil(() -> clip("a").equals(playing()));

    // Each button reaches the device: pause, play, then next to b and previous back to a.
    main(R.id.pause_button).performClick();
    AppHost.runUntil(() -> player().getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED);
    assertEquals(View.VISIBLE, main(R.id.play_button).getVisibility());
    main(R.id.play_button).performClick();
    AppHost.runUntil(() -> player().getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);
    assertEquals(View.VISIBLE, main(R.id.pause_button).getVisibility());
    main(R.id.next_button).performClick();
    AppHost.runUntil(() -> clip("b").equals(playing()));
    main(R.id.previous_button).performClick();
    AppHost.runUntil(() -> clip("a").equals(playing()));

    SeekBar seekBar = (SeekBar) main(R.id.seek_bar);
    // 600000 ms is the 10:00 shown as total time.
    AppHost.runUntil(() -> seekBar.getMax() == 600000);
    seekBar.setProgress(65000);
    // The seek is sent when tracking stops, not on setProgress, so the listener is called by hand.
    shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    step();
    assertTrue(player().getApproximateStreamPosition() >= 65000);
    AppHost.runUntil(() -> text(R.id.elapsed_time).matches("1:\\d\\d") && seekBar.getProgress() >= 65000);
    assertEquals("10:00", text(R.id.total_time));

    // The times are whole seconds of the milliseconds given; hours only when there are some.
    RedditMainFragment fragment = (RedditMainFragment) _activity.getCurrentFragment();
    // 125999 ms truncates to 125 s, shown as 2:05; 3725000 ms is 3725 s, or 1 h 2 min 5 s, shown
    // as 1:02:05.
    fragment.onChromecastProgressUpdated(125999, 3725000);
    assertEquals("2:05 1:02:05", text(R.id.elapsed_time) + " " + text(R.id.total_time));
    fragment.onChromecastProgressUpdated(0, 0);
    assertEquals("0:00 0:00", text(R.id.elapsed_time) + " " + text(R.id.total_time));
  }

  @Test
  public void volumeKeysCastButtonAndCastIcon() throws Exception {
    open("a", leakPage("a"));
    // The screen's own select dialog, read from its private field.
    ChromecastSelectDialog select = ReflectionHelpers.getField(_activity, "_mChromecastSelectDialog");
    assertEquals(R.drawable.mr_ic_media_route_off_holo_light, icon());

    // Cast button while disconnected: the select dialog; the icon animates while connecting.
    menuTap(R.id.fake_chromecast_button);
    assertTrue(select.isShowing());
    ListView devices = (ListView) select.findViewById(R.id.chromecast_select_dialog_list);
    AppHost.runUntil(() -> devices.getAdapter().getCount() == 1);
    devices.performItemClick(row(devices, 0), 0, 0);
    // Runs one main-looper task at a time for at most 5 s, so the icon is caught in its connecting
    // state between off and on.
    long end = System.currentTimeMillis() + 5000;
    while (icon() == R.drawable.mr_ic_media_route_off_holo_light && System.currentTimeMillis() < end) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).runOneTask();
    }
    assertTrue(icon() != R.drawable.mr_ic_media_route_off_holo_light && icon() != R.drawable.mr_ic_media_route_on_holo_light);
    AppHost.runUntil(() -> icon() == R.drawable.mr_ic_media_route_on_holo_light);
    assertTrue(chromecast().isConnected());

    // Cast button while connected: the Chromecast dialog; its volume bar sets the device volume.
    menuTap(R.id.fake_chromecast_button);
    ChromecastDialog dialog = (ChromecastDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Den TV", ((TextView) dialog.findViewById(R.id.chromecast_dialog_name)).getText());
    SeekBar volume = (SeekBar) dialog.findViewById(R.id.chromecast_dialog_volume);
    // Progress 40 of the volume bar sets the device volume to 0.40.
    shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 40, true);
    AppHost.runUntil(() -> Math.abs(chromecast().getVolume() - 0.40) < 0.001);

    // Volume keys step by 5 % and show the volume dialog, which hides 2 s after the last press.
    ChromecastVolumeDialog volumeDialog = ReflectionHelpers.getField(_activity, "_mVolumeDialog");
    // From 0.40, up, up and down in 5 % steps give 0.45, which the volume dialog shows as 45.
    _activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    _activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    _activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
    AppHost.runUntil(() -> Math.abs(chromecast().getVolume() - 0.45) < 0.001);
    assertTrue(volumeDialog.isShowing());
    assertEquals(45, ((SeekBar) volumeDialog.findViewById(R.id.chromecast_volume_dialog_volume)).getProgress());
    // One second after the last press the dialog is still shown; it hides later.
    Thread.sleep(1000);
    step();
    assertTrue(volumeDialog.isShowing());
    AppHost.runUntil(() -> !volumeDialog.isShowing());

    // Disconnect from the Chromecast dialog.
    menuTap(R.id.fake_chromecast_button);
    // After disconnecting, the icon turns off and the bottom controls are gone.
    dialog.findViewById(R.id.chromecast_dialog_disconnect).performClick();
    AppHost.runUntil(() -> icon() == R.drawable.mr_ic_media_route_off_holo_light);
    assertFalse(chromecast().isConnected());
    assertEquals(View.GONE, main(R.id.bottom_controls_wrapper).getVisibility());
  }

  @Test
  public void updatesBeforeTheViewsOrTheMenuAreMadeDoNotCrashAndTheIconShowsTheConnection() {
    open("a", leakPage("a"));
    // The first screen is destroyed while the service keeps running.
    _controller.pause().stop().destroy();
    // The screen is back: progress comes before its views are made, and the service starts
    // connecting once it is bound but before its menu is made.
    _controller = Robolectric.buildActivity(ChannelWrapperActivity.class).create();
    _activity = _controller.get();
    // Progress arrives after create only, before start, resume and visible.
    _activity.onChromecastProgressUpdated(1000, 2000);
    _controller.start().resume();
    AppHost.idle();
    // Connecting starts before visible, which is when the options menu is made.
    _service.onChromecastSelected(_route);
    AppHost.runUntil(() -> chromecast().isConnected());
    _controller.visible();
    // The menu made afterwards must still show the icon as connected.
    AppHost.runUntil(() -> icon() == R.drawable.mr_ic_media_route_on_holo_light);
  }

  @Test
  public void radioAppendsTheNextUnwatchedVideoWhenTheLastIsCurrent() {
    open("a", leakPage("a"), "b", leakPage("b"), "c", leakPage("c"), "d", leakPage("d"));
    connect();
    tapBrowse(0);
    AppHost.runUntil(() -> clip("a").equals(playing()));
    // The playlist's last child is its footer, showing the radio as off.
    View footer = playlist().getChildAt(playlist().getChildCount() - 1);
    assertEquals(View.VISIBLE, footer.findViewById(R.id.reddit_autoplay_off).getVisibility());

    // Turning the radio on appends the next unqueued post, b, at once, because a is both last and
    // current.
    footer.performClick();
    AppHost.runUntil(() -> "a b".equals(playlistIds()));
    assertEquals(View.VISIBLE, footer.findViewById(R.id.reddit_autoplay_on).getVisibility());
    end(MediaStatus.IDLE_REASON_FINISHED);
    // When b starts as the last video, c is appended.
    AppHost.runUntil(() -> clip("b").equals(playing()) && "a b c".equals(playlistIds()));
    // Fewer than 5 radio videos remain, so the next page is asked for.
    AppHost.runUntil(() -> TestServer.requests().contains("reddit.com /r/" + _sub + "/hot.json?limit=50&after=t3_d&restrict_sr=on"));

    // With the radio off again, finishing b plays c and appends nothing.
    footer.performClick();
    assertFalse(new RedditSettings(_app).isRadioEnabled());
    end(MediaStatus.IDLE_REASON_FINISHED);
    AppHost.runUntil(() -> clip("c").equals(playing()));
    step();
    assertEquals("a b c", playlistIds());

    // The options menu turns it on again, and the service appends at once.
    menuTap(R.id.reddit_radio);
    assertTrue(new RedditSettings(_app).isRadioEnabled());
    // Turned on from the menu while c, the last video, is current, d is appended right away.
    AppHost.runUntil(() -> "a b c d".equals(playlistIds()));
  }

  @Test
  public void playlistPageOpenedOnAnExistingQueueListsItAndMarksTheCurrentVideo() {
    open("a", leakPage("a"), "b", leakPage("b"));
    connect();
    tapBrowse(0);
    tapBrowse(1);
    AppHost.runUntil(() -> clip("a").equals(playing()) && playlist().getChildCount() == 3);

    // A new screen over the same service and store must rebuild the playlist list: two rows and
    // the footer, with a's row activated.
    _controller.pause().stop().destroy();
    _controller = Robolectric.buildActivity(ChannelWrapperActivity.class).setup();
    _activity = _controller.get();
    AppHost.runUntil(() -> playlist().getChildCount() == 3 && row(playlist(), 0).isActivated());
    assertEquals("Title b", ((TextView) row(playlist(), 1).findViewById(R.id.playlist_video_title)).getText());
  }
}
