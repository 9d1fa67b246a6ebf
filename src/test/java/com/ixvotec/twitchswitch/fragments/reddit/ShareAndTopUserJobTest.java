/*
 * Seeds one stored video as the current playlist entry and records ten cast connections, starts
 * the service and screen, then makes the eleventh connection through the connector. It checks the
 * share, comments and feedback intents launched from the video options menu and the feedback
 * button. It also checks that the top-user dialog stays hidden at ten connections and appears only
 * after the count passes ten, at a later resume.
 */
package com.ixvotec.twitchswitch.fragments.reddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouter;

import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.activities.ChannelWrapperActivity;
import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.media.RedditVideo;
import com.ixvotec.twitchswitch.service.VideostreamTVService;
import com.ixvotec.twitchswitch.servicepipe.service.BaseConnector;
import com.ixvotec.twitchswitch.settings.RedditSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * In the channel screen with the real service: share, comments and feedback intents, and
 * the top-user dialog once after more than 10 connections.
 */
@RunWith(AppTestRunner.class)
public class ShareAndTopUserJobTest {
  /**
   * Serves both as the video id and as the path the comments intent appends to the Reddit host.
   */
  private static final String ID = "/r/videos/comments/abc/a_cat/";

  private static DialogFragment topUserDialog(ActivityController<ChannelWrapperActivity> screen) {
    // Idling first lets pending fragment transactions commit, so the lookup by tag finds a dialog
    // that was just shown.
    AppHost.idle();
    return (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("TopUserDialog");
  }

  @After
  public void tearDown() {
    MediaRouter.removeTestRoute("tv");
  }

  @Test
  public void videoOptionsFeedbackAndTheTopUserDialogOnlyOnce() {
    Application app = RuntimeEnvironment.getApplication();
    RedditDatabase db = new RedditDatabase(app);
    RedditVideo video = new RedditVideo();
    video.setId(ID);
    video.setTitle("A cat");
    video.setUrl("http://channels.example/cat.mp4");
    // The video goes into the database, then into the playlist; position 0 makes it the current
    // entry that plays on connect.
    db.addSubredditVideo("videos", video, false);
    db.addToPlaylist(db.getVideoById(ID));
    final RedditSettings settings = new RedditSettings(app);
    settings.setPlaylistPosition(0);
    // Ten connections are not enough, so the first check below finds no dialog.
    for (int i = 0; i < 10; i++) {
      settings.incrementChromecastConnectedCount();
    }
    AppHost.setWifi(true, true);
    MediaRouter.addTestRoute("tv", "Living Room TV", "Chromecast");
    VideostreamTVService service = AppHost.startService().get();
    ActivityController<ChannelWrapperActivity> screen = Robolectric.buildActivity(ChannelWrapperActivity.class).setup();
    assertNull(topUserDialog(screen));

    // The 11th connection; the current video plays and its title shows.
    ((BaseConnector.LocalBinder) service.onBind(null)).getConnector().selectChromecast("tv");
    final RedditMainFragment main = (RedditMainFragment) screen.get().getSupportFragmentManager()
        .findFragmentById(R.id.fragment_container);
    // The title appears once the current video plays on the route.
    AppHost.idleUntil(() -> "A cat".equals(main._videoTitle.getText().toString()));
    assertEquals(11, settings.getChromecastConnectedCount());

    main._videoTitle.performClick();
    assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    main._videoOptionsMenu.getMenu().performIdentifierAction(R.id.share_video, 0);
    // The share intent arrives wrapped in the started intent's EXTRA_INTENT, so it is unwrapped
    // before checking.
    Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    // The text is the title, a newline, the URL, a space, then the app's share string.
    assertEquals("A cat\nhttp://channels.example/cat.mp4 " + app.getString(R.string.video_share_extra_text),
        share.getStringExtra(Intent.EXTRA_TEXT));
    main._videoOptionsMenu.getMenu().performIdentifierAction(R.id.view_comments, 0);
    Intent comments = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, comments.getAction());
    assertEquals("http://www.reddit.com" + ID, comments.getDataString());
    main._feedbackButton.performClick();
    // The feedback intent is wrapped the same way, as a SENDTO with a mailto address.
    Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, email.getAction());
    assertEquals("mailto", email.getData().getScheme());
    assertEquals("team@feedback.example", email.getData().getSchemeSpecificPart());

    // The dialog shows on the next return to the screen, and never again once closed.
    screen.pause().resume();
    // topUserDialog idles before looking, so the dialog shown on resume is already attached.
    DialogFragment dialog = topUserDialog(screen);
    assertNotNull(dialog);
    dialog.getDialog().findViewById(R.id.top_user_dialog_close).performClick();
    screen.pause().resume();
    assertNull(topUserDialog(screen));
    // A new screen after closing shows none either, so the closed state is kept beyond this
    // activity.
    assertNull(topUserDialog(Robolectric.buildActivity(ChannelWrapperActivity.class).setup()));
  }
}
