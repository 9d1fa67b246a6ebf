/*
 * Tests for how NotificationManager draws its expanded notification: the title, button visibility
 * and the delayed hide. A Robolectric-built HostService owns the notification. Each check inflates
 * the last foreground notification's big content view to read its text and buttons.
 */
package com.ixvotec.twitchswitch.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.media.RedditVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class NotificationManagerTest {
  /**
   * A bare Service gives the manager a real service to post foreground notifications through.
   * Binding is never used.
   */
  public static class HostService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
      return null;
    }
  }

  private HostService _service;
  private NotificationManager _notification;

  @Before
  public void setUp() {
    _service = Robolectric.buildService(HostService.class).create().get();
    _notification = new NotificationManager(_service);
    _notification.setUUID("id");
    _notification.setUniqueId("id");
  }

  private View shown() {
    // Inflates the expanded view into a throwaway FrameLayout. If no foreground notification has
    // been posted yet, this throws a NullPointerException.
    return shadowOf(_service).getLastForegroundNotification().bigContentView.apply(_service, new FrameLayout(_service));
  }

  private String text(int id) {
    // Assumes the id names a TextView in the expanded layout.
    return ((TextView) shown().findViewById(id)).getText().toString();
  }

  private static RedditVideo video(String title) {
    RedditVideo video = new RedditVideo();
    video.setTitle(title);
    return video;
  }

  @Test
  public void titleIsCutPast36CharactersAndNoVideoShowsTheAppName() {
    // Exactly 36 characters show whole. At 37, the title is cut to 34 characters plus three dots,
    // 37 characters in all.
    String title36 = "123456789 123456789 123456789 123456";
    _notification.updateNotification(video(title36));
    assertEquals(title36, text(R.id.statusbar_expanded_title));

    _notification.updateNotification(video(title36 + "7"));
    assertEquals(title36.substring(0, 34) + "...", text(R.id.statusbar_expanded_title));

    _notification.updateNotification(null);
    // With no video, the app name and the null-media subtitle are shown.
    assertEquals(_service.getString(R.string.app_name), text(R.id.statusbar_expanded_title));
    assertEquals(_service.getString(R.string.notification_null_media_subtitle), text(R.id.statusbar_expanded_subtitle));
  }

  @Test
  public void buttonsFollowTheFlagsAndPlayOrPauseFollowsThePlayingState() {
    // The first flag shows previous, the second next, and the fourth archive. The third allows
    // play and pause, and only the one matching the playing state shows.
    _notification.setFlags(true, false, true, false);
    _notification.setIsPlaying(true);
    View view = shown();
    assertEquals(View.VISIBLE, view.findViewById(R.id.statusbar_expanded_previous_button).getVisibility());
    assertEquals(View.GONE, view.findViewById(R.id.statusbar_expanded_next_button).getVisibility());
    assertEquals(View.VISIBLE, view.findViewById(R.id.statusbar_expanded_pause_button).getVisibility());
    assertEquals(View.GONE, view.findViewById(R.id.statusbar_expanded_play_button).getVisibility());
    assertEquals(View.GONE, view.findViewById(R.id.statusbar_expanded_archive_button).getVisibility());

    _notification.setIsPlaying(false);
    view = shown();
    assertEquals(View.GONE, view.findViewById(R.id.statusbar_expanded_pause_button).getVisibility());
    assertEquals(View.VISIBLE, view.findViewById(R.id.statusbar_expanded_play_button).getVisibility());

    // With the third flag off, neither pause nor play shows, whatever the playing state.
    _notification.setFlags(false, true, false, true);
    _notification.updateNotification(null);
    view = shown();
    assertEquals(View.GONE, view.findViewById(R.id.statusbar_expanded_previous_button).getVisibility());
    assertEquals(View.VISIBLE, view.findViewById(R.id.statusbar_expanded_next_button).getVisibility());
    assertEquals(View.GONE, view.findViewById(R.id.statusbar_expanded_pause_button).getVisibility());
    assertEquals(View.GONE, view.findViewById(R.id.statusbar_expanded_play_button).getVisibility());
    assertEquals(View.VISIBLE, view.findViewById(R.id.statusbar_expanded_archive_button).getVisibility());
  }

  @Test
  public void showCancelsTheDelayedHide() throws Exception {
    _notification.updateNotification(null);
    _notification.hide(false);
    _notification.show();
    // Waits 2.3 seconds. The test expects the hide delay to fall within that time, so a hide still
    // pending would have stopped the foreground by then.
    Thread.sleep(2300);
    assertFalse(shadowOf(_service).isForegroundStopped());
  }
}
