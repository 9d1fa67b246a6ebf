/*
 * Exercises RedditDatabase on a store file deleted before each test: the seeded subreddit list and
 * front page name, adding and removing subreddits, storing, ordering, updating and NSFW-filtering
 * videos, and opening stores made at older schema versions. oldStore writes such a store by hand
 * from the class's own create statement and sets its version, so opening it through RedditDatabase
 * must upgrade it to tables the app can use.
 */
package com.ixvotec.twitchswitch.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.media.RedditVideo;
import com.ixvotec.twitchswitch.media.Subreddit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Subreddit and video queries of the store, and the upgrade of older stores. */
@RunWith(AppTestRunner.class)
public class RedditDatabaseSubredditTest {
  Context _context = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    // Without the file each RedditDatabase builds and seeds a new store, so the 18 seeded
    // subreddits are counted from scratch.
    _context.deleteDatabase(RedditDatabase.DATABASE_NAME);
  }

  private static RedditVideo video(String id, boolean nsfw) {
    RedditVideo video = new RedditVideo();
    video.setId(id);
    video.setTitle("T " + id);
    video.setUrl("http://v/" + id);
    video.setImageUrl("http://i/" + id);
    video.setDuration(42);
    video.setIsNSFW(nsfw);
    return video;
  }

  /**
   * Column 2 of the video cursor is read as the video id; the cursor is read to its end and closed
   * here.
   */
  private static List<String> ids(Cursor cursor) {
    List<String> ids = new ArrayList<String>();
    while (cursor.moveToNext()) {
      ids.add(cursor.getString(2));
    }
    cursor.close();
    return ids;
  }

  @Test
  public void subredditsAreListedInOrderJoinedForTheFrontPageAndRemoved() {
    RedditDatabase db = new RedditDatabase(_context);
    List<Subreddit> seeded = db.getSubreddits();
    // The seed has 18 rows, the front page first and then videos with the description Top Videos.
    assertEquals(18, seeded.size());
    assertEquals(Subreddit.FRONTPAGE, seeded.get(0).getName());
    assertEquals("Top Videos", seeded.get(1).getDescription());
    assertTrue(db.getFrontPageName().startsWith("videos+vsmusic+"));

    // Adding cats twice keeps both rows: the lookup returns the later description, the front page
    // name lists cats twice, and removeSubreddit reports 2 rows removed.
    db.addSubreddit("cats", "Cats");
    db.addSubreddit("cats", "More cats");
    assertEquals("More cats", db.getSubreddit("cats").getDescription());
    assertTrue(db.getFrontPageName().endsWith("+Lectures+cats+cats"));
    assertNull(db.getSubreddit("dogs"));
    assertEquals(2, db.removeSubreddit("cats"));
    assertTrue(db.getFrontPageName().endsWith("+Lectures"));
  }

  @Test
  public void videosArePrependedNewestFirstUpdatedAndFilteredByNsfw() throws Exception {
    RedditDatabase db = new RedditDatabase(_context);
    db.updateOrAddSubredditVideo("videos", video("a", false), false);
    db.updateOrAddSubredditVideo("videos", video("b", true), false);
    // Posts added with prepend false follow in arrival order; prepended ones go before them, the
    // later one first.
    db.updateOrAddSubredditVideo("videos", video("new1", false), true);
    // Keeps the two prepends from being added in the same millisecond.
    Thread.sleep(5);
    db.updateOrAddSubredditVideo("videos", video("new2", false), true);
    // Re-adding a with prepend true updates its row without moving it, so the order stays new2,
    // new1, a, b.
    db.updateOrAddSubredditVideo("videos", video("a", false), true);
    // dogs was never added as a subreddit, and its cursor comes back null.
    db.addSubredditVideo("dogs", video("d", false), false);
    assertEquals(Arrays.asList("new2", "new1", "a", "b"), ids(db.getSubredditVideoCursor("videos", true)));
    // With false the NSFW post b is left out.
    assertEquals(Arrays.asList("new2", "new1", "a"), ids(db.getSubredditVideoCursor("videos", false)));
    assertNull(db.getSubredditVideoCursor("dogs", true));

    RedditVideo b = db.getVideoById("b");
    assertEquals("T b", b.getTitle());
    assertEquals(42, b.getDuration());
    assertTrue(b.isNSFW());
    assertFalse(b.isViewed());

    // Updating b with viewed set and a new duration changes the stored row in place; the count
    // stays 4.
    RedditVideo seen = video("b", true);
    seen.setViewed(true);
    seen.setDuration(7);
    db.updateOrAddSubredditVideo("videos", seen, false);
    assertTrue(db.getVideoById("b").isViewed());
    assertEquals(7, db.getVideoById("b").getDuration());
    assertEquals(4, ids(db.getSubredditVideoCursor("videos", true)).size());

    // Removing a subreddit's videos also makes them unknown by id.
    db.removeSubredditVideos("videos");
    assertNull(db.getVideoById("a"));
  }

  private SQLiteDatabase oldStore(int version) {
    // The databases directory may not exist before any store was opened, so it is made first.
    _context.getDatabasePath(RedditDatabase.DATABASE_NAME).getParentFile().mkdirs();
    SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(_context.getDatabasePath(RedditDatabase.DATABASE_NAME), null);
    old.execSQL(RedditDatabase.SUBREDDIT_LIST_DATABASE_CREATE);
    old.execSQL("insert into subreddits (subreddit, description) values ('videos', 'Top Videos')");
    // The stored version is what RedditDatabase upgrades from when it opens the file.
    old.setVersion(version);
    return old;
  }

  @Test
  public void olderStoresAreUpgradedStepByStep() {
    SQLiteDatabase old = oldStore(1);
    // Version 1 had a subreddit_videos table with only id and url columns.
    old.execSQL("create table subreddit_videos (id integer primary key, url text)");
    old.close();
    RedditDatabase db = new RedditDatabase(_context);
    assertEquals(Arrays.asList(Subreddit.FRONTPAGE, "videos"),
        Arrays.asList(db.getSubreddits().get(0).getName(), db.getSubreddits().get(1).getName()));
    // The front page row the upgrade adds comes first with database id 0.
    assertEquals(0, (int) db.getSubreddits().get(0).getDatabaseId());
    db.updateOrAddSubredditVideo("videos", video("a", false), false);
    db.addToPlaylist(db.getVideoById("a"));
    assertEquals(1, db.getPlaylistCount());
    db.videoLoaded("a");
    assertTrue(db.isVideoViewed("a"));
    db.close();

    // Second case: a version 4 store whose radio ignore list holds post x; x must stay unviewed
    // after the upgrade until videoLoaded marks it.
    _context.deleteDatabase(RedditDatabase.DATABASE_NAME);
    old = oldStore(4);
    old.execSQL(RedditDatabase.SUBREDDIT_VIDEOS_DATABASE_CREATE);
    old.execSQL(RedditDatabase.PLAYLIST_VIDEOS_DATABASE_CREATE);
    old.execSQL("create table radio_ignore_list (id integer primary key autoincrement, post_id text not null)");
    old.execSQL("insert into radio_ignore_list (post_id) values ('x')");
    old.close();
    db = new RedditDatabase(_context);
    assertFalse(db.isVideoViewed("x"));
    db.videoLoaded("x");
    assertTrue(db.isVideoViewed("x"));
  }
}
