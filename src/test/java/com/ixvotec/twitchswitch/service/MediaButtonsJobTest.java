/*
 * Plays a three-video playlist through the running service on a connected Chromecast test route.
 * It checks the foreground notification's views and the RemoteControlClient's play state and
 * metadata. It then uses the notification's buttons and a media key intent to move playback and
 * checks the playlist position each time. The notification is inflated again after every change,
 * because each inflation shows the notification as it was at that moment. Close ends the
 * connection, and after a delay the foreground, the wake lock and the audio focus are released.
 */
package com.ixvotec.twitchswitch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.helpers.HelpersJobTest;
import com.ixvotec.twitchswitch.media.RedditVideo;
import com.ixvotec.twitchswitch.settings.RedditSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Through the real service and the stand-in Chromecast: the notification, its buttons and
 * the hardware media keys.
 */
@RunWith(AppTestRunner.class)
public class MediaButtonsJobTest {
  /**
   * Longer than 34 characters, so the shortened notification title can be checked.
   */
  private static final String TITLE = "A video whose title is much longer than the notification shows";

  private VideostreamTVService _service;

  /**
   * Applies the last foreground notification's content RemoteViews to a throwaway FrameLayout,
   * giving a fresh view of its current state.
   */
  private View notificationView() {
    return shadowOf(_service).getLastForegroundNotification().contentView.apply(RuntimeEnvironment.getApplication(),
        new FrameLayout(RuntimeEnvironment.getApplication()));
  }

  private static int visibility(View view, int id) {
    return view.findViewById(id).getVisibility();
  }

  @After
  public void tearDown() {
    // The route is removed so later tests do not see it.
    MediaRouter.removeTestRoute("tv");
  }

  @Test
  public void notificationButtonsAndMediaKeysDriveTheServiceUntilCloseDisconnects() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // One test image serves as every video's image; the wait below expects the notification to
    // show it as a bitmap 30 pixels high.
    String image = HelpersJobTest.image(app, "thumb.png", 40);
    RedditDatabase db = new RedditDatabase(app);
    // Videos 1 to 3 are added to the playlist in order, so positions 0, 1 and 2 hold them; only
    // video 1 gets the long title.
    for (int i = 1; i <= 3; i++) {
      RedditVideo video = new RedditVideo();
      video.setId("/r/videos/" + i);
      video.setTitle(i == 1 ? TITLE : "Video " + i);
      video.setUrl("http://channels.example/" + i + ".mp4");
      video.setImageUrl(image);
      db.addSubredditVideo("videos", video, false);
      // The playlist is given the copy read back from the database by id.
      db.addToPlaylist(db.getVideoById(video.getId()));
    }
    RedditSettings settings = new RedditSettings(app);
    // Position 0 makes video 1, with the long title, the first to play.
    settings.setPlaylistPosition(0);
    AppHost.setWifi(true, true);
    MediaRouter.addTestRoute("tv", "Living Room TV", "Chromecast");
    _service = AppHost.startService().get();

    // The user picks the Chromecast; once connected the current video plays.
    _service._baseConnector.selectChromecast("tv");
    AppHost.idleUntil(() -> _service._chromecast.isPlaying());
    // The image arrives through Picasso's worker and its batched (delayed) completion.
    AppHost.runUntil(() -> {
      // The wait lasts until the view holds a BitmapDrawable 30 pixels high, not just any
      // drawable.
      Drawable drawable = ((ImageView) notificationView().findViewById(R.id.statusbar_collapsed_image)).getDrawable();
      return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getHeight() == 30;
    });

    View view = notificationView();
    // The title is cut to its first 34 characters with "..." appended.
    assertEquals(TITLE.substring(0, 34) + "...",
        ((TextView) view.findViewById(R.id.statusbar_collapsed_title)).getText().toString());
    // While playing, pause, previous and next show and play and archive are hidden; after pausing,
    // pause and play swap.
    assertEquals(View.VISIBLE, visibility(view, R.id.statusbar_collapsed_pause_button));
    assertEquals(View.GONE, visibility(view, R.id.statusbar_collapsed_play_button));
    assertEquals(View.VISIBLE, visibility(view, R.id.statusbar_collapsed_previous_button));
    assertEquals(View.VISIBLE, visibility(view, R.id.statusbar_collapsed_next_button));
    assertEquals(View.GONE, visibility(view, R.id.statusbar_collapsed_archive_button));
    // The client and its mPlaybackState and mMetadata are private, so they are read by reflection.
    RemoteControlClient client = ReflectionHelpers.getField(_service._remoteControlClientManager, "_remoteControlClient");
    assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, (int) ReflectionHelpers.getField(client, "mPlaybackState"));
    Bundle metadata = ReflectionHelpers.getField(client, "mMetadata");
    // The remote control metadata keeps the full title, not the shortened one.
    assertEquals(TITLE, metadata.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE)));

    // Pause in the notification pauses the Chromecast and swaps the button.
    view.findViewById(R.id.statusbar_collapsed_pause_button).performClick();
    // Clicking the inflated button fires the intent the notification attached to it; idling lets
    // the service act on it.
    AppHost.idle();
    assertFalse(_service._chromecast.isPlaying());
    view = notificationView();
    assertEquals(View.GONE, visibility(view, R.id.statusbar_collapsed_pause_button));
    assertEquals(View.VISIBLE, visibility(view, R.id.statusbar_collapsed_play_button));
    assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, (int) ReflectionHelpers.getField(client, "mPlaybackState"));

    // Next in the notification plays the second video.
    view.findViewById(R.id.statusbar_collapsed_next_button).performClick();
    // Next moves to the second video and stores playlist position 1.
    AppHost.idleUntil(() -> "http://channels.example/2.mp4".equals(_service._state.mediaId));
    assertEquals(1, settings.getPlaylistPosition());

    // A hardware key goes to the intent the remote control client registered with the system.
    client.getRcMediaIntent().send(app, 0, new Intent().putExtra(Intent.EXTRA_KEY_EVENT,
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
    // The previous key sent through the remote control client's registered intent returns to video
    // 1 at position 0.
    AppHost.idleUntil(() -> "http://channels.example/1.mp4".equals(_service._state.mediaId));
    assertEquals(0, settings.getPlaylistPosition());

    // Close disconnects; 2 s later the notification is gone and everything is let go.
    notificationView().findViewById(R.id.statusbar_collapsed_close_button).performClick();
    AppHost.idle();
    assertFalse(_service._chromecast.isConnected());
    // Right after closing, the service is still in the foreground.
    assertFalse(shadowOf(_service).isForegroundStopped());
    // Sleeps 2.3 s of real time, a margin over the 2 s delay.
    Thread.sleep(2300);
    assertTrue(shadowOf(_service).isForegroundStopped());
    // After the delay the wake lock is no longer held and audio focus has been abandoned.
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
    // A next command sent by broadcast with the service's uuid after closing leaves the position
    // at 0.
    app.sendBroadcast(new Intent("MEDIA_BUTTON_RECEIVER_INTENT").putExtra(Intent.EXTRA_UID, _service.uuid)
        .putExtra("MEDIA_BUTTON_RECEIVER_DATA", "ACTION_NEXT"));
    AppHost.idle();
    assertEquals(0, settings.getPlaylistPosition());
  }
}
