/*
 * Builds a store at each older schema version 1 to 4 from RedditDatabase's own create statements,
 * opens it with RedditDatabase, and checks the upgraded store end to end: subreddits listed with
 * the front page first, the front page name, the playlist entry kept across the upgrade, and a new
 * post that the radio offers, that can be queued and that videoLoaded marks viewed. Each version
 * starts from a deleted file, so no tables carry over from the previous round.
 */
package com.ixvotec.twitchswitch.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.media.RedditVideo;
import com.ixvotec.twitchswitch.media.Subreddit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class RedditDatabaseUpgradeTest {

  /**
   * The tables of the given older version, as the upgrade steps tell them: 1 had subreddits and
   * videos, 2 added the playlist, 3 the front page row, 4 the radio ignore list without its viewed
   * column. One subreddit and (from 2 on) one queued video are stored.
   */
  private static void createVersion(Application app, int version) {
    // Deleting first makes openOrCreateDatabase start from an empty file.
    app.deleteDatabase(RedditDatabase.DATABASE_NAME);
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(RedditDatabase.DATABASE_NAME), null);
    db.execSQL(RedditDatabase.SUBREDDIT_LIST_DATABASE_CREATE);
    db.execSQL(RedditDatabase.SUBREDDIT_LIST_CREATE_INDEX);
    db.execSQL(RedditDatabase.SUBREDDIT_VIDEOS_DATABASE_CREATE);
    db.execSQL(RedditDatabase.SUBREDDIT_VIDEOS_CREATE_INDEX);
    ContentValues values = new ContentValues();
    values.put(RedditDatabase.COLUMN_SUBREDDIT, "videos");
    values.put(RedditDatabase.COLUMN_DESCRIPTION, "Top Videos");
    db.insert(RedditDatabase.TABLE_SUBREDDIT, null, values);
    if (version >= 2) {
      db.execSQL(RedditDatabase.PLAYLIST_VIDEOS_DATABASE_CREATE);
      db.execSQL(RedditDatabase.PLAYLIST_VIDEOS_CREATE_INDEX);
      values = new ContentValues();
      // Points at the videos row, the only subreddit inserted so far.
      values.put(RedditDatabase.PLAYLIST_COLUMN_SUBREDDIT_ID, 1);
      values.put(RedditDatabase.PLAYLIST_COLUMN_REDDIT_POST_ID, "/r/videos/comments/old/");
      values.put(RedditDatabase.PLAYLIST_COLUMN_VIDEO_NAME, "Queued before the upgrade");
      values.put(RedditDatabase.PLAYLIST_COLUMN_VIDEO_URL, "http://channels.example/old.mp4");
      values.put(RedditDatabase.PLAYLIST_COLUMN_ORDER, 1);
      db.insert(RedditDatabase.TABLE_PLAYLIST_VIDEOS, null, values);
    }
    if (version >= 3) {
      values = new ContentValues();
      // Id 0 is the id the test expects the front page to have.
      values.put(RedditDatabase.COLUMN_ID, 0);
      values.put(RedditDatabase.COLUMN_SUBREDDIT, Subreddit.FRONTPAGE);
      values.put(RedditDatabase.COLUMN_DESCRIPTION, "The Front Page");
      db.insert(RedditDatabase.TABLE_SUBREDDIT, null, values);
    }
    // Only version 4 gets the ignore list, with just its id and post id columns.
    if (version == 4) {
      db.execSQL("create table " + RedditDatabase.TABLE_RADIO_IGNORE_LIST + "(" + RedditDatabase.RADIO_IGNORE_LIST_COLUMN_ID
          + " integer primary key autoincrement, " + RedditDatabase.RADIO_IGNORE_LIST_REDDIT_POST_ID + " text not null)");
      db.execSQL(RedditDatabase.RADIO_IGNORE_LIST_CREATE_INDEX);
    }
    // The stored version tells RedditDatabase which upgrade steps to run when it opens the file.
    db.setVersion(version);
    // Closed so RedditDatabase opens the file on its own connection.
    db.close();
  }

  @Test
  public void upgradesFromEachOlderVersionToTablesTheAppCanUse() {
    Application app = RuntimeEnvironment.getApplication();
    for (int version = 1; version <= 4; version++) {
      createVersion(app, version);
      RedditDatabase db = new RedditDatabase(app);
      String at = "from version " + version;

      List<String> names = new ArrayList<String>();
      for (Subreddit subreddit : db.getSubreddits()) {
        names.add(subreddit.getName());
      }
      // Exactly these two names, so versions 3 and 4, which already hold a front page row, must
      // not get a second one.
      assertEquals(at, List.of(Subreddit.FRONTPAGE, "videos"), names);
      assertEquals(at, "videos", db.getFrontPageName());
      // The entry queued in versions 2 to 4 survives the upgrade: 1 entry, then 2 once another is
      // queued.
      assertEquals(at, version >= 2 ? 1 : 0, db.getPlaylistCount());

      RedditVideo video = new RedditVideo();
      video.setId("/r/videos/comments/new/");
      video.setTitle("Fetched after the upgrade");
      video.setUrl("http://channels.example/new.mp4");
      db.addSubredditVideo("videos", video, false);
      // The new post is the subreddit's only stored post, so the radio offers it.
      assertEquals(at, video.getId(), db.getRedditRadioVideo("videos").getId());
      db.addToPlaylist(db.getVideoById(video.getId()));
      assertEquals(at, version >= 2 ? 2 : 1, db.getPlaylistCount());
      db.videoLoaded(video.getId());
      assertTrue(at, db.isVideoViewed(video.getId()));
      // Closed before the next round deletes the file.
      db.close();
    }
  }
}
