/*
 * Checks that what the user changed on the channel screen persists. The test connects to a test
 * cast route once, edits the subreddit list through the action bar, browses /r/videos, queues and
 * plays clips and turns on three menu toggles. It then destroys both the screen and the service
 * and builds them again over the same app data. The helpers find a subreddit's index, lay out a
 * ListView so that its rows exist, and tap rows; open waits for the fragment's _receivedState
 * before anything is read.
 */
package com.ixvotec.twitchswitch.fragments.reddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.media.MediaRouter;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.TestServer;
import com.ixvotec.twitchswitch.activities.ChannelWrapperActivity;
import com.ixvotec.twitchswitch.chromecast.ServiceChromecast;
import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.service.VideostreamTVService;
import com.ixvotec.twitchswitch.servicepipe.service.BaseConnector;
import com.ixvotec.twitchswitch.settings.RedditSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the user changed in the channel screen is there again after the service and the
 * screen are created anew over the same app data.
 */
@RunWith(AppTestRunner.class)
public class RestartStateJobTest {

  private static View row(ListView list, int position) {
    // A ListView makes child views only during layout, so it is measured and laid out at 480 by
    // 3000 pixels, tall enough for every row here; getChildAt then counts from position 0.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 3000);
    return list.getChildAt(position);
  }

  private static void tap(ListView list, int position) {
    list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    // Idling lets the work a click posts finish before the next tap or assertion.
    AppHost.idle();
  }

  private static int position(RedditMainFragment main, String subreddit) {
    // Returns the index in _subredditList of the entry with exactly that name, or -1 if there is
    // none; the tests use it directly as the action bar index.
    for (int i = 0; i < main._subredditList.size(); i++) {
      if (main._subredditList.get(i).getName().equals(subreddit)) {
        return i;
      }
    }
    return -1;
  }

  private static RedditMainFragment open(ActivityController<ChannelWrapperActivity> screen) {
    final RedditMainFragment main = (RedditMainFragment) screen.get().getSupportFragmentManager()
        .findFragmentById(R.id.fragment_container);
    // Blocks until the fragment sets _receivedState, so the fields the tests inspect have been
    // filled in.
    AppHost.idleUntil(() -> main._receivedState);
    return main;
  }

  @After
  public void tearDown() {
    // Removes the route each test adds, so later tests do not see it.
    MediaRouter.removeTestRoute("tv");
  }

  @Test
  public void subredditsVideosPlaylistPositionTogglesAndCountsSurviveRestarts() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    TestServer.serve("/r/videos/hot.json", RedditChannelJobsTest.page(RedditChannelJobsTest.leak("p1", "Clip 1"),
        RedditChannelJobsTest.leak("p2", "Clip 2"), RedditChannelJobsTest.leak("p3", "Clip 3")));
    TestServer.serve("/r/Kittens/about.json", "{\"data\":{\"display_name\":\"Kittens\",\"header_title\":\"Kittens\"}}");
    AppHost.setWifi(true, true);
    MediaRouter.addTestRoute("tv", "Living Room TV", "Chromecast");
    final ServiceController<VideostreamTVService> service = AppHost.startService();
    ActivityController<ChannelWrapperActivity> screen = Robolectric.buildActivity(ChannelWrapperActivity.class).setup();
    final RedditMainFragment main = open(screen);

    // One connection to the Chromecast, then off again.
    BaseConnector connector = ((BaseConnector.LocalBinder) service.get().onBind(null)).getConnector();
    // Connects through the service's connector and waits on the service's private _chromecast
    // field; this single connection is why the count reads 1 after the restart.
    connector.selectChromecast("tv");
    AppHost.idleUntil(() -> ((ServiceChromecast) ReflectionHelpers.getField(service.get(), "_chromecast")).isConnected());
    connector.unselectChromecast("");
    AppHost.idle();

    // Add /r/Kittens, remove /r/funny, browse /r/videos, all through the action bar list.
    ActionBar actionBar = screen.get().getActionBar();
    // An index equal to the list size is the add entry just after the last subreddit.
    actionBar.setSelectedNavigationItem(main._subredditList.size());
    AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    ((EditText) shadowOf(add).getView()).setText("Kittens");
    add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Waiting on _lastNavigationItemPosition confirms that the added Kittens became the selection.
    AppHost.idleUntil(() -> main._lastNavigationItemPosition == position(main, "Kittens"));
    actionBar.setSelectedNavigationItem(position(main, "funny"));
    AppHost.idleUntil(() -> main._lastNavigationItemPosition == position(main, "funny"));
    // Removal acts on the current selection, which the wait above made funny.
    shadowOf(screen.get()).clickMenuItem(R.id.remove_subreddit);
    AppHost.idle();
    actionBar.setSelectedNavigationItem(position(main, "videos"));
    final RedditBrowseFragment browse = (RedditBrowseFragment) main._pagerAdapter.getItem(0);
    // Three rows means every post of the /r/videos page is listed before the taps.
    AppHost.runUntil(() -> browse._listViewAdapter.getCount() == 3);

    // Queue Clip 3 then Clip 1, make Clip 1 current, switch the three toggles on.
    tap(browse._listView, 2);
    tap(browse._listView, 0);
    tap(browse._listView, 0);
    shadowOf(screen.get()).clickMenuItem(R.id.nsfw_toggle);
    shadowOf(screen.get()).clickMenuItem(R.id.auto_remove_from_playlist);
    shadowOf(screen.get()).clickMenuItem(R.id.reddit_radio);
    String userId = new RedditSettings(app).getUserId();

    // Both the screen and the service are destroyed before a fresh service starts, so everything
    // checked below must come back through stored app data.
    screen.pause().stop().destroy();
    service.destroy();
    AppHost.startService();
    // Checked before the new screen opens: the three browsed posts were stored under videos.
    assertEquals(3, new RedditDatabase(app).getSubredditVideoCount("videos"));
    ActivityController<ChannelWrapperActivity> again = Robolectric.buildActivity(ChannelWrapperActivity.class).setup();
    RedditMainFragment restored = open(again);

    assertTrue(position(restored, "Kittens") > 0);
    assertEquals(-1, position(restored, "funny"));
    // The restored selection is /r/videos, the last one browsed.
    assertEquals(position(restored, "videos"), restored._lastNavigationItemPosition);
    assertEquals("Clip 1", restored._videoTitle.getText().toString());
    final RedditBrowseFragment browsed = (RedditBrowseFragment) restored._pagerAdapter.getItem(0);
    AppHost.runUntil(() -> browsed._listViewAdapter.getCount() == 3);
    final ListView playlist = ((RedditPlaylistFragment) restored._pagerAdapter.getItem(1))._listView;
    AppHost.runUntil(() -> playlist.getAdapter().getCount() == 3);
    assertEquals("Clip 3", ((TextView) row(playlist, 0).findViewById(R.id.playlist_video_title)).getText().toString());
    // Activated marks the current clip: Clip 3 was queued first, but Clip 1 was made current.
    assertFalse(row(playlist, 0).isActivated());
    assertEquals("Clip 1", ((TextView) row(playlist, 1).findViewById(R.id.playlist_video_title)).getText().toString());
    assertTrue(row(playlist, 1).isActivated());
    Menu menu = shadowOf(again.get()).getOptionsMenu();
    // Preparing the menu updates the toggles before their checked state is read.
    again.get().onPrepareOptionsMenu(menu);
    assertTrue(menu.findItem(R.id.nsfw_toggle).isChecked());
    assertTrue(menu.findItem(R.id.auto_remove_from_playlist).isChecked());
    assertTrue(menu.findItem(R.id.reddit_radio).isChecked());
    RedditSettings settings = new RedditSettings(app);
    // One connection in all, so the restart neither lost nor raised the count.
    assertEquals(1, settings.getChromecastConnectedCount());
    // The user id read before the restart is unchanged.
    assertEquals(userId, settings.getUserId());
  }
}
