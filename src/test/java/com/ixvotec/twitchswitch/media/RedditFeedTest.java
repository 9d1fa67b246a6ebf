/*
 * Tests for the Reddit side of the feed: a VideoSearch chaining validators over a provider's
 * videos, RedditProvider paging through a subreddit's hot listing, RedditVideo parsing a post, and
 * Subreddit resolving a name. TestServer answers the Reddit and YouTube requests and is reset
 * before each test, so handlers and logged requests never carry over. The tests wait for
 * asynchronous results with AppHost or a latch before asserting.
 */
package com.ixvotec.twitchswitch.media;

import static com.ixvotec.twitchswitch.fragments.reddit.RedditChannelJobsTest.leak;
import static com.ixvotec.twitchswitch.fragments.reddit.RedditChannelJobsTest.page;
import static com.ixvotec.twitchswitch.fragments.reddit.RedditChannelJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.TestServer;
import com.ixvotec.twitchswitch.helpers.Callback;
import com.ixvotec.twitchswitch.media.providers.RedditProvider;
import com.ixvotec.twitchswitch.media.providers.VideoProvider;
import com.ixvotec.twitchswitch.media.validators.VideoValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** From Reddit's listing to checked videos: provider paging, post parsing, the search, subreddit lookup. */
@RunWith(AppTestRunner.class)
public class RedditFeedTest {

  @Before
  public void setUp() {
    TestServer.reset();
  }

  /**
   * Builds a validator that logs "name id" for every video it sees and passes the video on, or
   * passes null when the id equals rejectedId. A null rejectedId never matches, so that validator
   * keeps everything. It parses nothing.
   */
  private static VideoValidator recording(final String name, final List<String> calls, final String rejectedId) {
    return new VideoValidator() {
      @Override
      public void validate(Context context, Video video, Callback<Video> callback) {
        calls.add(name + " " + video.getId());
        callback.onResult(video.getId().equals(rejectedId) ? null : video);
      }

      @Override
      public boolean canParse(String url) {
        return false;
      }

      @Override
      public void parse(Context context, String url, String ip, String port, ParseResult callback) {
      }
    };
  }

  private static RedditVideo video(String id, String image) {
    RedditVideo video = new RedditVideo();
    video.setId(id);
    video.setImageUrl(image);
    return video;
  }

  @Test
  public void searchRunsTheValidatorsInOrderAndDropsRejectedOrImagelessVideos() {
    final List<String> calls = new ArrayList<String>();
    final List<String> added = new ArrayList<String>();
    final boolean[] complete = {false};
    // This provider is empty on purpose. VideoSearch must install its own handler on it, because
    // the test feeds videos through getHandler after building the search.
    VideoProvider provider = new VideoProvider() {
    };
    new VideoSearch(RuntimeEnvironment.getApplication(), provider, new VideoSearch.VideoSearchHandler() {
      @Override
      public void onVideoAdded(Video video) {
        added.add(video.getId());
      }

      @Override
      public void onBatchComplete() {
        complete[0] = true;
      }
    }, recording("first", calls, "rejected"), recording("second", calls, null));
    provider.getHandler().onVideoAdded(video("kept", "http://t/1.jpg"));
    provider.getHandler().onVideoAdded(video("rejected", "http://t/2.jpg"));
    provider.getHandler().onVideoAdded(video("bare", null));

    AppHost.runUntil(() -> complete[0]);
    // Each video goes through first and then second, and a null from first stops it, so rejected
    // never reaches second. bare passes both validators yet is not added, which shows the missing
    // image is checked after the validators run.
    assertEquals(Arrays.asList("first kept", "second kept", "first rejected", "first bare", "second bare"), calls);
    assertEquals(Arrays.asList("kept"), added);
  }

  @Test
  public void providerPagesOnFromTheLastChildAndCountsEachPage() {
    // The reply depends on the query: any request with after= gets the one-post second page, and
    // any other gets the three-post first page.
    TestServer.serve("/r/cats/hot.json", exchange -> TestServer.send(exchange, 200,
        exchange.getRequestURI().getQuery().contains("after=") ? page(leak("d", "D"))
            : page(leak("a", "A"), leak("b", "B"), leak("c", "C"))));
    final List<String> titles = Collections.synchronizedList(new ArrayList<String>());
    final RedditProvider provider = new RedditProvider(RuntimeEnvironment.getApplication(), "cats");
    provider.setHandler(video -> titles.add(video.getTitle()));
    // -1 means no page has come back yet.
    assertEquals(-1, provider.getReturnedCount());

    provider.getVideos(50);
    provider.search(provider.getMoreVideos());
    AppHost.runUntil(() -> titles.size() == 3);
    assertEquals("reddit.com /r/cats/hot.json?limit=50", TestServer.requests().get(0));
    // The first request carries limit=50 and no after, and the count is the number of posts in
    // that page.
    assertEquals(3, provider.getReturnedCount());

    provider.search(provider.getMoreVideos());
    AppHost.runUntil(() -> titles.size() == 4);
    // The next page starts after t3_c, the last child of the first page, and adds restrict_sr=on.
    // The count becomes that page's 1, not a running total of 4.
    assertEquals("reddit.com /r/cats/hot.json?limit=50&after=t3_c&restrict_sr=on", TestServer.requests().get(1));
    assertEquals(1, provider.getReturnedCount());
  }

  @Test
  public void parsedPostsCarryPermalinkUrlTitleNsfwAndThumbnail() throws Exception {
    RedditVideo video = RedditVideo.parseJSONObject(new JSONObject(
        post("abc", "http://x/y", "Tom &amp; Jerry", true, "http://t/1.jpg")).getJSONObject("data"));
    // The id is the permalink, and the HTML entity in the title is decoded.
    assertEquals("/r/x/comments/abc/", video.getId());
    assertEquals("http://x/y", video.getUrl());
    assertEquals("Tom & Jerry", video.getTitle());
    assertTrue(video.isNSFW());
    assertEquals("http://t/1.jpg", video.getAlternateImageUrl());

    JSONObject noFlag = new JSONObject(post("abc", "http://x/y", "T", true, "http://t/1.jpg")).getJSONObject("data");
    // Without over_18 the title is still read, but the alternate image stays null.
    noFlag.remove("over_18");
    RedditVideo partial = RedditVideo.parseJSONObject(noFlag);
    assertEquals("T", partial.getTitle());
    assertNull(partial.getAlternateImageUrl());

    TestServer.serve("/get_video_info", "status=ok&iurl=http%3A%2F%2Fi.ytimg.com%2Fvi%2Fq%2Fhq.jpg");
    JSONObject tube = new JSONObject(post("q", "https://www.youtube.com/watch?v=q", "T", false, "http://t/2.jpg"))
        .getJSONObject("data").put("media", new JSONObject().put("type", "youtube.com"));
    assertEquals("http://i.ytimg.com/vi/q/hq.jpg", RedditVideo.parseJSONObject(tube).getAlternateImageUrl());
    assertEquals("www.youtube.com /get_video_info?video_id=q", TestServer.requests().get(0));
  }

  /**
   * getSubreddit answers through a callback that may run on another thread, so this waits up to 10
   * seconds on a latch and fails the test if no answer comes. The result itself may be null.
   */
  private static Subreddit lookUp(String name) throws InterruptedException {
    final AtomicReference<Subreddit> result = new AtomicReference<Subreddit>();
    final CountDownLatch done = new CountDownLatch(1);
    Subreddit.getSubreddit(name, subreddit -> {
      result.set(subreddit);
      done.countDown();
    });
    assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
    return result.get();
  }

  @Test
  public void subredditsAreCheckedByAboutOrJoinedNamesByTheirListing() throws Exception {
    // A plain name is resolved through about.json: the description is header_title, or
    // display_name when header_title is null, as Dogs shows.
    TestServer.serve("/r/dogs/about.json", "{\"data\":{\"display_name\":\"Dogs\",\"header_title\":null}}");
    TestServer.serve("/r/cats/about.json", "{\"data\":{\"display_name\":\"cats\",\"header_title\":\"Cats!\"}}");
    TestServer.serve("/r/a+b/hot.json", page(leak("a", "A")));
    TestServer.serve("/r/c+d/hot.json", page());

    Subreddit dogs = lookUp("dogs");
    assertEquals("Dogs", dogs.getName());
    assertEquals("Dogs", dogs.getDescription());
    assertEquals("Cats!", lookUp("/r/cats").getDescription());
    // A name joined with + is checked through its hot listing instead. It keeps the name without
    // /r/ and uses that name as the description. An empty listing or an unserved name gives null.
    Subreddit joined = lookUp("/r/a+b");
    assertEquals("a+b", joined.getName());
    assertEquals("a+b", joined.getDescription());
    assertNull(lookUp("c+d"));
    assertNull(lookUp("nope"));
    // Joined names must never reach about.json, and plain names must never reach the listing.
    assertFalse(TestServer.requests().stream().anyMatch(r -> r.contains("a+b/about") || r.contains("dogs/hot")));
  }
}
