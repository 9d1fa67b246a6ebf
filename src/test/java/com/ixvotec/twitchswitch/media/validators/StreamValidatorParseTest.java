/*
 * Tests for each validator's parse. It turns a page url into the stream to play and reports it
 * along with a start offset in milliseconds and an audio flag. TestServer serves get_video_info,
 * watch pages, Vimeo configs and the scraped pages. parse collects the callback into one string
 * and waits for it. The YouTube test first sets the static YoutubeHelper.algorithm, so it depends
 * on that shared state.
 */
package com.ixvotec.twitchswitch.media.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.TestServer;
import com.ixvotec.twitchswitch.Utils;
import com.ixvotec.twitchswitch.media.RedditVideo;
import com.ixvotec.twitchswitch.media.parsers.youtube.YoutubeHelper;
import com.ixvotec.twitchswitch.media.parsers.youtube.YoutubeVideo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Each validator's parse: the page url it is given, served here, becomes the stream url played.
 */
@RunWith(AppTestRunner.class)
public class StreamValidatorParseTest {

  /** "url start audio" as the validator reports it. */
  private static String parse(VideoValidator validator, String url) {
    AtomicReference<String> result = new AtomicReference<>();
    // The address and port given here reappear in the Vimeo proxy url below.
    validator.parse(RuntimeEnvironment.getApplication(), url, "10.0.0.5", "5559",
        (stream, start, audio) -> result.set(stream + " " + start + " " + audio));
    AppHost.idleUntil(() -> result.get() != null);
    return result.get();
  }

  private static String map(String... entries) {
    // The entries are joined with commas and the whole list is URL-encoded once, the form
    // get_video_info uses for url_encoded_fmt_stream_map.
    return Utils.encodeURIComponent(String.join(",", entries));
  }

  @Test
  public void youtubeTakesTheFirstStreamDeciphersItsSignatureAndStartsAtT() {
    // This is a static field, so the value set here stays for any later test in the same run. With
    // it, the signature abcdef is expected to come out as acbd.
    YoutubeHelper.algorithm = "r s2 w3";
    String stream = Utils.encodeURIComponent("http://r1.example/v?id=yt1");
    // A query naming yt1 gets a map whose itag 22 entry carries a plain sig. Any other id gets a
    // map whose only entry has an s signature.
    TestServer.serve("/get_video_info", exchange -> TestServer.send(exchange, 200,
        exchange.getRequestURI().getQuery().contains("yt1")
            ? "title=T&url_encoded_fmt_stream_map=" + map("itag=5&url=x", "itag=22&url=" + stream + "&sig=abcdef",
                "itag=18&url=y")
            // An "s" signature sends the parser to the watch page instead.
            : "url_encoded_fmt_stream_map=" + map("itag=22&url=x&s=zz")));
    // The watch page embeds the map in script JSON, with ampersands written as u0026 escapes. For
    // yt2 the first entry is signed with s. For yt3 the only entry puts url before itag and has no
    // signature.
    TestServer.serve("/watch", exchange -> TestServer.send(exchange, 200, "<script>var c = {\"url_encoded_fmt_stream_map\": \""
        + (exchange.getRequestURI().getQuery().contains("yt2") ? "itag=18\\u0026url="
            + Utils.encodeURIComponent("http://r2.example/v?id=yt2") + "\\u0026s=abcdef,itag=22\\u0026url=z"
            : "url=" + Utils.encodeURIComponent("http://r3.example/v?id=yt3") + "\\u0026itag=18") + "\"};</script>"));

    YoutubeValidator youtube = new YoutubeValidator();
    // The expected stream for yt1 is the itag 22 entry, not the itag 5 listed first. t=1h2m3s is
    // 3600+120+3 = 3723 seconds, reported as 3723000. t=90 gives 90000, and with no t the start is
    // 0.
    assertEquals("http://r1.example/v?id=yt1&signature=acbd 3723000 false",
        parse(youtube, "http://www.youtube.com/watch?v=yt1&t=1h2m3s"));
    assertEquals("http://r2.example/v?id=yt2&signature=acbd 90000 false",
        parse(youtube, "http://www.youtube.com/watch?v=yt2&t=90"));
    // An unsigned stream, its itag last on the page, plays as it is.
    assertEquals("http://r3.example/v?id=yt3 0 false", parse(youtube, "http://www.youtube.com/watch?v=yt3"));
  }

  @Test
  public void youtubeWithoutAStreamMapOrPageGivesNoneAndKeepsStreamsFoundWhenTheThumbnailFails() {
    TestServer.serve("/get_video_info", "status=fail&errorcode=100&reason=Removed");
    // A failed status with no stream map gives an empty list. A watch page whose handler throws
    // gives null, not an empty list.
    assertEquals(0, YoutubeHelper.getVideoUrlsFromVideoInfo("http://www.youtube.com/watch?v=yt4").size());
    TestServer.serve("/watch", exchange -> {
      throw new IOException("dropped");
    });
    assertNull(YoutubeHelper.getVideoUrlsFromPage("http://www.youtube.com/watch?v=yt4"));

    // The thumbnail lookup asks for the video info again and gets no body.
    AtomicInteger infos = new AtomicInteger();
    // The first info request gets a one-stream map, and every later one gets 204 with no body.
    TestServer.serve("/get_video_info", exchange -> {
      if (infos.getAndIncrement() == 0) {
        TestServer.send(exchange, 200,
            "url_encoded_fmt_stream_map=" + map("itag=18&url=" + Utils.encodeURIComponent("http://r4.example/v")));
      } else {
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
      }
    });
    RedditVideo video = new RedditVideo();
    video.setUrl("http://www.youtube.com/watch?v=yt4");
    AtomicReference<ArrayList<YoutubeVideo>> streams = new AtomicReference<>();
    video.getVideoUrls(streams::set);
    AppHost.idleUntil(() -> streams.get() != null);
    // The stream found on the first request is still delivered, even though the later lookup gets
    // nothing.
    assertEquals("http://r4.example/v", streams.get().get(0).url);
  }

  @Test
  public void vimeoGoesThroughTheLocalPlaylistProxyWhenAnSdStreamExists() {
    TestServer.serve("/77", "page");
    TestServer.serve("/78", "page");
    // Video 77 has both an HLS playlist and an h264 sd entry, so it plays through the proxy at the
    // address and port given to parse, with the HLS url left unencoded. Video 78 has HLS only and
    // reports null.
    TestServer.serve("/video/77/config",
        "{\"request\":{\"files\":{\"hls\":{\"all\":\"http://hls.example/a.m3u8\"},\"h264\":{\"sd\":{\"url\":\"s\"}}}}}");
    TestServer.serve("/video/78/config", "{\"request\":{\"files\":{\"hls\":{\"all\":\"http://hls.example/b.m3u8\"}}}}");

    assertEquals("http://10.0.0.5:5559/proxy.m3u8?proxyUrl=http://hls.example/a.m3u8 0 false",
        parse(new VimeoValidator(), "http://vimeo.com/77"));
    assertEquals("null 0 false", parse(new VimeoValidator(), "http://vimeo.com/78"));
  }

  @Test
  public void pageScrapersFindTheStreamInTheirPages() {
    TestServer.serve("/track", "<script>window.SC.bufferTracks.push({\"streamUrl\":\"http://m.example/t.mp3\"});</script>");
    TestServer.serve("/xhamster/1", "<div><video poster=\"p.jpg\" file=\"http://x.example/1.mp4\" width=\"4\"></div>");
    TestServer.serve("/playvid/1", "<param flashvars=\"video_vars%5Bbig_thumb%5D=t.jpg&amp;"
        + "video_vars%5Bvideo_urls%5D%5B720p%5D=http%3A%2F%2Fp.example%2F1.mp4&amp;video_vars%5Bvideo_urls%5D%5B360p%5D=q\">");
    // Of the three file entries, the expected stream is the last one, c.mp4.
    TestServer.serve("/liveleak/1", "file: \"http://l.example/a.flv\",\nfile: \"http://l.example/b.mp4\",\n"
        + "file: \"http://l.example/c.mp4\",\n");

    // SoundCloud always reports audio as true, even when the page is missing and the stream is
    // null.
    assertEquals("http://m.example/t.mp3 0 true", parse(new SoundCloudValidator(), "http://soundcloud.com/track"));
    assertEquals("http://x.example/1.mp4 0 false", parse(new XHamsterValidator(), "http://channels.example/xhamster/1"));
    // PlayVid takes the decoded 720p url from the flashvars, not the 360p one.
    assertEquals("http://p.example/1.mp4 0 false", parse(new PlayVidValidator(), "http://channels.example/playvid/1"));
    assertEquals("http://l.example/c.mp4 0 false", parse(new LiveLeakValidator(), "http://channels.example/liveleak/1"));
    assertEquals("null 0 true", parse(new SoundCloudValidator(), "http://soundcloud.com/missing"));
    assertEquals("null 0 false", parse(new LiveLeakValidator(), "http://channels.example/liveleak/missing"));
  }
}
