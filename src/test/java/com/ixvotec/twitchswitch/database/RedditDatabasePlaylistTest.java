/*
 * Checks RedditDatabase's playlist and radio queries on one subreddit. Posts are stored in arrival
 * order with one refreshed post prepended, videos are queued once each even if added twice,
 * removing one keeps positions gapless, and the radio offers the first stored post of the
 * subreddit that was never queued. videoLoaded marks as viewed a queued video but not one that was
 * never queued.
 */
package com.ixvotec.twitchswitch.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.media.RedditVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The playlist keeps gapless positions; the radio offers the first stored post never queued.
 */
@RunWith(AppTestRunner.class)
public class RedditDatabasePlaylistTest {

  /**
   * The fixed 125 duration lets the test see that a playlist entry keeps the video's duration.
   */
  private static RedditVideo video(String id) {
    RedditVideo video = new RedditVideo();
    video.setId(id);
    video.setTitle("Title " + id);
    video.setUrl("http://channels.example/" + id + ".mp4");
    video.setDuration(125);
    return video;
  }

  @Test
  public void playlistPositionsStayGaplessAndRadioSkipsQueuedPosts() {
    RedditDatabase db = new RedditDatabase(RuntimeEnvironment.getApplication());
    db.addSubreddit("dbtest", "d");
    // Another subreddit's post is never offered nor counted.
    db.addSubredditVideo("videos", video("o1"), false);
    for (String id : "v1 v2 v3 v4".split(" ")) {
      db.addSubredditVideo("dbtest", video(id), false);
    }
    // A refreshed (prepended) post comes first.
    db.addSubredditVideo("dbtest", video("v5"), true);
    // v5 was added with prepend true, so it comes before v1 to v4; the count of 5 leaves out o1 of
    // the videos subreddit.
    assertEquals("v5", db.getRedditRadioVideo("dbtest").getId());
    assertEquals(5, db.getRedditRadioVideoCount("dbtest"));

    // Adding v1 a second time queues nothing: 3 entries, v5 at 0, v1 at 1, v2 at 2; -1 means not
    // queued.
    for (String id : "v5 v1 v2 v1".split(" ")) {
      db.addToPlaylist(db.getVideoById(id));
    }
    assertEquals(3, db.getPlaylistCount());
    assertEquals(1, db.getPlaylistPosition("v1"));
    assertEquals(-1, db.getPlaylistPosition("v4"));
    assertEquals(125, db.getPlaylistVideo(2).getDuration());
    // Removing position 0 moves v1 and v2 down to 0 and 1, so the next video added takes position
    // 2.
    db.removePlaylistVideo(0);
    assertEquals("v1", db.getPlaylistVideo(0).getId());
    assertEquals("v2", db.getPlaylistVideo(1).getId());
    db.addToPlaylist(db.getVideoById("v3"));
    assertEquals(2, db.getPlaylistPosition("v3"));

    // v5 left the playlist but was queued once, so the radio does not offer it again.
    assertEquals("v4", db.getRedditRadioVideo("dbtest").getId());
    // Of the five posts only v4 was never queued, so the count is 1.
    assertEquals(1, db.getRedditRadioVideoCount("dbtest"));
    db.videoLoaded("v1");
    db.videoLoaded("v4");
    assertTrue(db.isVideoViewed("v1"));
    assertFalse(db.isVideoViewed("v4"));
    assertFalse(db.isVideoViewed("v2"));
    db.close();
  }
}
