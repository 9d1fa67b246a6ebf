/*
 * Drives the channel screen end to end. Each test seeds TestServer routes with Reddit-shaped JSON,
 * turns Wi-Fi on, starts the service, builds ChannelWrapperActivity, then waits through AppHost
 * until the list or action bar reaches the expected state. The static builders post, leak and page
 * produce listing JSON that the other Reddit tests reuse. The helpers rows, shown and clickMenu
 * read and drive the screen. Routes are registered before the screen opens, because setup starts
 * loading the front page straight away.
 */
package com.ixvotec.twitchswitch.fragments.reddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.ixvotec.twitchswitch.database.RedditDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Browsing and subreddits on the channel screen with the real service bound and Reddit answered by TestServer.
 * Also holds the helpers the other Reddit tests share.
 */
@RunWith(AppTestRunner.class)
public class RedditChannelJobsTest {

  /** The front page's search name: every seeded subreddit joined with "+". */
  public static final String FRONT = "videos+vsmusic+VSTalkShows+fullmoviesonyoutube+listentothis+trailers+sports"
      + "+documentaries+cookingvideos+funny+GoPro+Unexpected+vimeo+JapaneseGameShows+ContagiousLaughter"
      + "+Youtubehaiku+Lectures";

  /** A listing child as Reddit sends it; thumb null leaves the thumbnail out. */
  public static String post(String id, String url, String title, boolean nsfw, String thumb) {
    // The permalink is built from the id, so the id also fixes the comments path; over_18 goes in
    // as a bare JSON boolean and media is always null.
    return "{\"data\":{\"permalink\":\"/r/x/comments/" + id + "/\",\"id\":\"" + id + "\",\"url\":\"" + url
        + "\",\"title\":\"" + title + "\",\"over_18\":" + nsfw
        + (thumb == null ? "" : ",\"thumbnail\":\"" + thumb + "\"") + ",\"media\":null}}";
  }

  /** A post kept by the validators without any lookup (LiveLeak takes the thumbnail). */
  public static String leak(String id, String title) {
    // The id is both the URL query value and the thumbnail file name, so leak posts with different
    // ids never collide.
    return post(id, "http://www.liveleak.com/view?i=" + id, title, false, "http://channels.example/" + id + ".jpg");
  }

  public static String page(String... posts) {
    // Wraps the children in Reddit's listing shape; with no posts it gives an empty children
    // array.
    return "{\"data\":{\"children\":[" + String.join(",", posts) + "]}}";
  }

  @Before
  public void setUp() {
    // Runs before each test, so every test starts with the server's routes and recorded requests
    // reset.
    TestServer.reset();
  }

  private static ChannelWrapperActivity openChannelScreen() {
    // Wi-Fi and the running service come before the activity is built, so setup has a network and
    // a service to bind to.
    AppHost.setWifi(true, true);
    AppHost.startService();
    return Robolectric.buildActivity(ChannelWrapperActivity.class).setup().get();
  }

  /** Each shown video as "title[ duration][ NSFW]". */
  private static List<String> rows(ListView list) {
    List<String> rows = new ArrayList<String>();
    // Footer views are counted in getCount after the items, so subtracting them leaves only video
    // rows; the null convertView builds each row fresh.
    for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      TextView duration = (TextView) row.findViewById(R.id.video_duration);
      // For example, a row titled Tube with its duration 2:05 visible and the NSFW mark hidden
      // reads "Tube 2:05".
      rows.add(((TextView) row.findViewById(R.id.video_title)).getText()
          + (duration.getVisibility() == View.VISIBLE ? " " + duration.getText() : "")
          + (row.findViewById(R.id.nsfw_browse_video).getVisibility() == View.VISIBLE ? " NSFW" : ""));
    }
    return rows;
  }

  private static boolean shown(ChannelWrapperActivity activity, int id) {
    return activity.findViewById(id).getVisibility() == View.VISIBLE;
  }

  static void clickMenu(ChannelWrapperActivity activity, int id) {
    Menu menu = shadowOf(activity).getOptionsMenu();
    // Preparing first brings the items' checked and visible state up to date, as the platform does
    // before showing a menu, so the action meets the state a user would see.
    activity.onPrepareOptionsMenu(menu);
    menu.performIdentifierAction(id, 0);
  }

  @Test
  public void browseListsTheFrontPageRefreshesLoadsMoreAndFiltersNsfw() throws Exception {
    // The first page holds fifty posts: one YouTube, one gfycat, one NSFW and 47 leak posts.
    final String[] first = new String[50];
    first[0] = post("yt", "https://www.youtube.com/watch?v=abc", "Tube", false, null);
    first[1] = post("gfy", "http://gfycat.com/HappyDog", "Happy &amp; dog", false, null);
    first[2] = post("nsfw", "http://www.liveleak.com/view?i=2", "Naughty", true, "http://channels.example/n.jpg");
    for (int i = 3; i < 50; i++) {
      first[i] = leak("p" + i, "Leak " + i);
    }
    // One route answers all three requests by their query: an after cursor means load more,
    // limit=100 means refresh, anything else is the first load; the refresh page repeats first[3]
    // to test duplicate handling.
    TestServer.serve("/r/" + FRONT + "/hot.json", exchange -> {
      String query = exchange.getRequestURI().getQuery();
      TestServer.send(exchange, 200, query.contains("after=") ? page(leak("last", "Last"))
          : query.contains("limit=100") ? page(leak("fresh", "Fresh"), first[3]) : page(first));
    });
    // The duration comes from length_seconds: 125 seconds is shown as 2:05.
    TestServer.serve("/get_video_info", "length_seconds=125&url_encoded_fmt_stream_map=x");
    // The gfycat duration is numFrames over frameRate, 95 / 30 ≈ 3.17 seconds, shown as 0:03.
    TestServer.serve("/cajax/get/HappyDog",
        "{\"gfyItem\":{\"webmUrl\":\"http://gfycat.com/HappyDog.webm\"},\"numFrames\":95,\"frameRate\":30}");

    final ChannelWrapperActivity activity = openChannelScreen();
    final ListView list = (ListView) activity.findViewById(R.id.reddit_browse_list_view);
    AppHost.runUntil(() -> shown(activity, R.id.refreshing_false));
    // 49 rows, not 50, because the over_18 post stays hidden while the NSFW toggle is off.
    assertEquals(49, rows(list).size());
    assertEquals(Arrays.asList("Tube 2:05", "Happy & dog 0:03", "Leak 3"), rows(list).subList(0, 3));

    // pull to refresh: the new post goes on top, the one already listed is not added again
    final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
    // Calls the layout's stored listener directly, the same entry point a pull gesture reaches;
    // after one idle the refresh is still running.
    ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    AppHost.idle();
    assertTrue(swipe.isRefreshing());
    AppHost.runUntil(() -> !swipe.isRefreshing());
    assertEquals("Fresh", rows(list).get(0));
    // Fresh plus the 49 earlier rows; the repeated Leak 3 is listed only once.
    assertEquals(50, rows(list).size());

    // the footer loads the next page of the same size; a short page ends the list
    int footer = list.getAdapter().getCount() - 1;
    list.performItemClick(list.getAdapter().getView(footer, null, list), footer, 0);
    AppHost.runUntil(() -> shown(activity, R.id.end_of_list));
    assertTrue(TestServer.requests().contains(
        "reddit.com /r/" + FRONT + "/hot.json?limit=50&after=t3_p49&restrict_sr=on"));
    // Index 50 is just past the 50 rows listed before, so the new post was added at the end.
    assertEquals("Last", rows(list).get(50));

    clickMenu(activity, R.id.nsfw_toggle);
    // With NSFW on, Naughty comes back in its original slot after Fresh, Tube and Happy & dog.
    assertEquals("Naughty NSFW", rows(list).get(3));
    clickMenu(activity, R.id.nsfw_toggle);
    // 51 is the 52 posts in all minus the hidden NSFW one.
    assertEquals(51, rows(list).size());
  }

  @Test
  public void subredditsAreChosenAddedCheckedAndRemoved() {
    TestServer.serve("/r/" + FRONT + "/hot.json", page(leak("f", "Front")));
    // A plain file link and a self post: no validator knows them, so only the video is listed.
    TestServer.serve("/r/videos/hot.json", page(post("file", "http://channels.example/f.mp4", "File", false,
        "http://channels.example/f.jpg"), post("self", "https://www.reddit.com/r/videos/comments/self/", "Self", false,
        "self"), leak("v", "Video")));
    // An about.json answer is what lets a name be added; catz below has no route, so its lookup
    // fails.
    TestServer.serve("/r/cats/about.json", "{\"data\":{\"display_name\":\"cats\",\"header_title\":null}}");
    TestServer.serve("/r/cats/hot.json", page(leak("c", "Cat")));

    ChannelWrapperActivity activity = openChannelScreen();
    final ListView list = (ListView) activity.findViewById(R.id.reddit_browse_list_view);
    AppHost.runUntil(() -> rows(list).equals(Arrays.asList("Front")));
    RedditMainFragment main = (RedditMainFragment) activity.getCurrentFragment();
    ActionBar bar = activity.getActionBar();
    // 19 items: the front page at 0, the 17 seeded subreddits at 1 to 17, and the add entry at 18.
    assertEquals(19, bar.getNavigationItemCount());
    assertEquals("/r/videos", ((TextView) main._subredditTitleAdapter.getView(1, null, list)
        .findViewById(R.id.subreddit_name)).getText());
    assertEquals(View.VISIBLE, main._subredditTitleAdapter.getView(18, null, list)
        .findViewById(R.id.subreddit_add).getVisibility());

    bar.setSelectedNavigationItem(1);
    AppHost.runUntil(() -> rows(list).equals(Arrays.asList("Video")));

    bar.setSelectedNavigationItem(18);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(dialog).getView()).setText(" /r/cats ");
    // The input has spaces and a /r/ prefix, yet the stored entry reads /r/cats.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppHost.runUntil(() -> rows(list).equals(Arrays.asList("Cat")));
    assertEquals(20, bar.getNavigationItemCount());
    // The new subreddit takes index 18, pushing the add entry to 19, and becomes the selection.
    assertEquals(18, bar.getSelectedNavigationIndex());
    assertEquals("/r/cats", main._subredditTitleAdapter.getItem(18).toString());

    bar.setSelectedNavigationItem(19);
    dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(dialog).getView()).setText("catz");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    // A failed lookup shows a toast and leaves the item count at 20.
    assertEquals("Couldn't find Subreddit, a typo?", ShadowToast.getTextOfLatestToast());
    assertEquals(20, bar.getNavigationItemCount());

    // removing the current one falls back to the front page, which no longer joins it
    clickMenu(activity, R.id.remove_subreddit);
    // This wait matches only because the front route is keyed on FRONT; a request name that still
    // joined cats would miss it.
    AppHost.runUntil(() -> rows(list).equals(Arrays.asList("Front")));
    assertEquals(0, bar.getSelectedNavigationIndex());
    assertEquals(19, bar.getNavigationItemCount());
  }

  @Test
  public void aSubredditFoundAfterTheUserLeftTheScreenIsStillAdded() {
    // The latch holds back the about.json answer until the screen is gone; the 20-second bound
    // keeps a stuck test from hanging forever.
    CountDownLatch left = new CountDownLatch(1);
    TestServer.serve("/r/dogs/about.json", exchange -> {
      try {
        left.await(20, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        // Interruption is rethrown as IOException, the checked type the handler is allowed to
        // throw.
        throw new IOException(e);
      }
      TestServer.send(exchange, 200, "{\"data\":{\"display_name\":\"dogs\",\"header_title\":null}}");
    });
    AppHost.setWifi(true, true);
    AppHost.startService();
    ActivityController<ChannelWrapperActivity> screen = Robolectric.buildActivity(ChannelWrapperActivity.class).setup();
    ActionBar bar = screen.get().getActionBar();
    bar.setSelectedNavigationItem(bar.getNavigationItemCount() - 1);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(dialog).getView()).setText("dogs");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The screen is torn down while the lookup is still blocked, and only then is the answer
    // released.
    screen.pause().stop().destroy();
    left.countDown();
    RedditDatabase db = new RedditDatabase(RuntimeEnvironment.getApplication());
    // A fresh RedditDatabase reads the stored list, so finding /r/dogs shows the add finished with
    // no screen left.
    AppHost.idleUntil(() -> db.getSubreddits().toString().contains("/r/dogs"));
  }
}
