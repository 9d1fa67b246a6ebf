/*
 * Tests for the validators that check a RedditVideo before it is shown. Each validator either
 * passes back the same video, possibly with its image, url or duration rewritten, or passes null.
 * TestServer serves the pages and APIs each validator fetches and is reset before every test.
 * check runs one validator and waits for its callback.
 */
package com.ixvotec.twitchswitch.media.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.TestServer;
import com.ixvotec.twitchswitch.Utils;
import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.helpers.Callback;
import com.ixvotec.twitchswitch.media.RedditVideo;
import com.ixvotec.twitchswitch.media.Video;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Each validator's keep, drop and rewrite branches, against pages TestServer answers. */
@RunWith(AppTestRunner.class)
public class RedditValidatorsTest {

  @Before
  public void setUp() {
    TestServer.reset();
  }

  /**
   * The id is built from the url's hash, so videos with different urls get different ids.
   * alternateImage is the post thumbnail that some validators fall back on.
   */
  private static RedditVideo video(String url, String alternateImage) {
    RedditVideo video = new RedditVideo();
    video.setId("/r/x/comments/" + url.hashCode() + "/");
    video.setUrl(url);
    video.setAlternateImageUrl(alternateImage);
    return video;
  }

  /** The validator's answer (null = dropped), whichever thread it comes on. */
  private static RedditVideo check(VideoValidator validator, RedditVideo video) throws InterruptedException {
    final AtomicReference<Video> result = new AtomicReference<Video>();
    final CountDownLatch done = new CountDownLatch(1);
    validator.validate(RuntimeEnvironment.getApplication(), video, new Callback<Video>() {
      @Override
      public void onResult(Video checked) {
        result.set(checked);
        done.countDown();
      }
    });
    // The ten-second bound makes a missing callback fail the test instead of hanging it.
    assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
    // A validator must rewrite the video in place, so any non-null answer has to be the very
    // instance passed in.
    assertTrue(result.get() == null || result.get() == video);
    return (RedditVideo) result.get();
  }

  private static String query(com.sun.net.httpserver.HttpExchange exchange) {
    return exchange.getRequestURI().getQuery();
  }

  @Test
  public void watchedDropsVideosAlreadyStored() throws Exception {
    RedditDatabase db = new RedditDatabase(RuntimeEnvironment.getApplication());
    RedditVideo seen = video("http://www.liveleak.com/view?i=1", null);
    seen.setTitle("Seen");
    // Storing the video under a subreddit is what makes the watched validator drop it. An unstored
    // url passes through unchanged.
    db.addSubredditVideo("videos", seen, false);
    assertNull(check(new RedditVideoWatchedValidator(db), seen));
    RedditVideo other = video("http://www.liveleak.com/view?i=2", null);
    assertSame(other, check(new RedditVideoWatchedValidator(db), other));
  }

  @Test
  public void youtubeSetsTheThumbnailAndKeepsOnlyPlayableVideos() throws Exception {
    // The info reply depends on how the query ends: =ok is playable with a 61-second length, =vevo
    // fails with a VEVO reason, and anything else fails as blocked.
    TestServer.serve("/get_video_info", exchange -> TestServer.send(exchange, 200,
        query(exchange).endsWith("=ok") ? "length_seconds=61&url_encoded_fmt_stream_map=m"
            : query(exchange).endsWith("=vevo") ? "status=fail&errorcode=150&reason=VEVO+content"
            : "status=fail&errorcode=150&reason=Blocked"));
    RedditVideo clip = video("http://channels.example/clip", null);
    clip.setImageUrl("http://t/a.jpg");
    // A url that is not YouTube's keeps its image untouched. YouTube's bare home page has no video
    // id and is dropped.
    RedditVideo other = check(new YoutubeValidator(), clip);
    assertEquals("http://t/a.jpg", other.getImageUrl());
    assertNull(check(new YoutubeValidator(), video("https://www.youtube.com/", null)));

    // A playable video gets the img.youtube.com thumbnail for its id and takes length_seconds as
    // its duration.
    RedditVideo ok = check(new YoutubeValidator(), video("https://youtu.be/ok", null));
    assertEquals("http://img.youtube.com/vi/ok/0.jpg", ok.getImageUrl());
    assertEquals(61, ok.getDuration());
    assertNull(check(new YoutubeValidator(), video("https://www.youtube.com/watch?v=bad", null)));
    // The VEVO failure is kept and gets its thumbnail, unlike the blocked one above.
    assertEquals("http://img.youtube.com/vi/vevo/0.jpg",
        check(new YoutubeValidator(), video("https://www.youtube.com/watch?v=vevo", null)).getImageUrl());
  }

  @Test
  public void gfycatBecomesALocalVideoUrlWithADuration() throws Exception {
    // With 95 frames at 30 per second, the duration is 3, with the fraction dropped. The url
    // becomes the local video proxy on the device address and port 5559, with the webm url encoded
    // as videoUrl.
    TestServer.serve("/cajax/get/HappyDog",
        "{\"gfyItem\":{\"webmUrl\":\"http://gfycat.com/HappyDog.webm\"},\"numFrames\":95,\"frameRate\":30}");
    TestServer.serve("/cajax/get/NoFrames", "{\"gfyItem\":{\"webmUrl\":\"http://gfycat.com/NoFrames.webm\"}}");
    RedditVideo dog = check(new GfycatValidator(), video("http://gfycat.com/HappyDog", null));
    assertEquals("http://" + Utils.getIPAddress(true) + ":5559/video?videoUrl=http%3A%2F%2Fgfycat.com%2FHappyDog.webm",
        dog.getUrl());
    assertEquals(3, dog.getDuration());
    // The thumbnail is built from the gfycat name alone. So the second video still gets one, even
    // though it has no frame data and keeps its original url.
    assertEquals("https://thumbs.gfycat.com/HappyDog-thumb50.jpg", dog.getImageUrl());

    RedditVideo noFrames = check(new GfycatValidator(), video("http://gfycat.com/NoFrames", null));
    assertEquals("http://gfycat.com/NoFrames", noFrames.getUrl());
    assertEquals("https://thumbs.gfycat.com/NoFrames-thumb50.jpg", noFrames.getImageUrl());
    // An unserved name fails the lookup and drops the video.
    assertNull(check(new GfycatValidator(), video("http://gfycat.com/Gone", null)));
  }

  @Test
  public void soundCloudTakesTheOembedThumbnailOrDrops() throws Exception {
    // Only queries containing song get 200. The gone track gets 404 with the same body and is
    // dropped, so the status code decides, not the body.
    TestServer.serve("/oembed", exchange -> TestServer.send(exchange, query(exchange).contains("song") ? 200 : 404,
        "{\"thumbnail_url\":\"http://sc/t.jpg\"}"));
    assertEquals("http://sc/t.jpg", check(new SoundCloudValidator(), video("https://soundcloud.com/a/song", null))
        .getImageUrl());
    // Requests are logged as host, a space, then path and query. The track url is encoded into the
    // url parameter.
    assertEquals("soundcloud.com /oembed?url=https%3A%2F%2Fsoundcloud.com%2Fa%2Fsong&format=json",
        TestServer.requests().get(0));
    assertNull(check(new SoundCloudValidator(), video("https://soundcloud.com/a/gone", null)));
  }

  @Test
  public void vimeoTakesTheThumbnailOfTheFinalPageAndTheConfigDuration() throws Exception {
    TestServer.serve("/123", "page");
    TestServer.serve("/456", "page");
    TestServer.serve("/video/123/config", "{\"video\":{\"duration\":90}}");
    RedditVideo full = check(new VimeoValidator(), video("http://vimeo.com/123", null));
    // The thumbnail is built from the video id plus _640.jpg. The duration comes from the config,
    // or is 0 when there is none, as 456 shows. An unserved page drops the video.
    assertEquals("http://i.vimeocdn.com/video/123_640.jpg", full.getImageUrl());
    assertEquals(90, full.getDuration());
    RedditVideo noConfig = check(new VimeoValidator(), video("http://vimeo.com/456", null));
    assertEquals("http://i.vimeocdn.com/video/456_640.jpg", noConfig.getImageUrl());
    assertEquals(0, noConfig.getDuration());
    assertNull(check(new VimeoValidator(), video("http://vimeo.com/789", null)));
  }

  @Test
  public void xhamsterUsesAWellFormedThumbnailOrThePagePoster() throws Exception {
    TestServer.serve("/xhamster/poster", "<video id=\"v\" poster=\"http://p/x.jpg\" file=\"http://p/x.mp4\">");
    TestServer.serve("/xhamster/bare", "<video file=\"http://p/x.mp4\">");
    // A well-formed alternate image is used as it is, without the page, which is not served here.
    assertEquals("http://t/a.jpg", check(new XHamsterValidator(),
        video("http://channels.example/xhamster/none", "http://t/a.jpg")).getImageUrl());
    // A value like default is not a url, so the poster attribute of the page's video tag is taken
    // instead. With no poster and no alternate image, the video is dropped.
    assertEquals("http://p/x.jpg", check(new XHamsterValidator(),
        video("http://channels.example/xhamster/poster", "default")).getImageUrl());
    assertNull(check(new XHamsterValidator(), video("http://channels.example/xhamster/bare", null)));
  }

  @Test
  public void playVidUsesAWellFormedThumbnailOrTheFlashvarsBigThumb() throws Exception {
    // The flashvars hold URL-encoded video_vars pairs separated by &amp;, and big_thumb is decoded
    // into the image.
    TestServer.serve("/playvid/thumb", "<embed flashvars=\"video_vars%5Bbig_thumb%5D=http%3A%2F%2Fp%2Fb.jpg"
        + "&amp;video_vars%5Bvideo_urls%5D%5B720p%5D=http%3A%2F%2Fp%2Fv.mp4\">");
    TestServer.serve("/playvid/bare", "<embed flashvars=\"video_vars%5Btitle%5D=x\">");
    assertEquals("http://t/a.jpg", check(new PlayVidValidator(),
        video("http://channels.example/playvid/none", "http://t/a.jpg")).getImageUrl());
    assertEquals("http://p/b.jpg", check(new PlayVidValidator(),
        video("http://channels.example/playvid/thumb", "nsfw")).getImageUrl());
    assertNull(check(new PlayVidValidator(), video("http://channels.example/playvid/bare", "nsfw")));
  }

  @Test
  public void liveLeakTakesTheAlternateImageAndNeverDrops() throws Exception {
    // The host match ignores case, and the alternate image replaces the image already set. Without
    // an alternate image, the video comes back untouched.
    RedditVideo leak = video("http://www.LiveLeak.com/view?i=1", "http://t/a.jpg");
    leak.setImageUrl("http://old/i.jpg");
    assertEquals("http://t/a.jpg", check(new LiveLeakValidator(), leak).getImageUrl());
    RedditVideo bare = video("http://www.liveleak.com/view?i=2", null);
    assertSame(bare, check(new LiveLeakValidator(), bare));
  }
}
