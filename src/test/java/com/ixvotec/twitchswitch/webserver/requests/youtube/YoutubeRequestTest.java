/*
 * Drives the /youtube request of a local Webserver against TestServer, which plays both
 * get_video_info and the videoplayback stream. YoutubeHelper.algorithm fixes the cipher before the
 * server starts, so the sig ABCDEFG deciphers to ADCBE. A ranged request and then a full request
 * are made, and the recorded request list shows that the video info was fetched once and that both
 * stream fetches carried the signature. The finally block stops the server and resets TestServer
 * even when an assertion fails.
 */
package com.ixvotec.twitchswitch.webserver.requests.youtube;

import static com.ixvotec.twitchswitch.webserver.WebserverJobTest.enc;
import static com.ixvotec.twitchswitch.webserver.WebserverJobTest.get;
import static org.junit.Assert.assertEquals;

import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.TestServer;
import com.ixvotec.twitchswitch.media.parsers.youtube.YoutubeHelper;
import com.ixvotec.twitchswitch.webserver.Webserver;
import com.ixvotec.twitchswitch.webserver.WebserverJobTest.Answer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * /youtube resolves a YouTube page once, deciphering the stream's signature, and proxies the
 * stream with Range.
 */
@RunWith(AppTestRunner.class)
public class YoutubeRequestTest {

  @Test
  public void theVideoIsResolvedOnceWithItsSignatureDecipheredAndProxiedWithRange() {
    // Reverse, drop 2, swap the first with the one at 9 mod 5: ABCDEFG > GFEDCBA > EDCBA > ADCBE
    YoutubeHelper.algorithm = "r s2 w9";
    // The stream map is URL-encoded inside the info answer, and its url is encoded once more
    // inside the map, so both levels must be decoded.
    TestServer.serve("/get_video_info", "status=ok&url_encoded_fmt_stream_map="
        + enc("itag=18&url=" + enc("http://www.youtube.com/videoplayback?id=1") + "&sig=ABCDEFG"));
    TestServer.serve("/videoplayback", exchange -> {
      exchange.getResponseHeaders().add("Content-Type", "video/mp4");
      // Only the exact range bytes=2-5 gets a 206 answer with Content-Range; any other request
      // gets the whole ten bytes.
      if ("bytes=2-5".equals(exchange.getRequestHeaders().getFirst("Range"))) {
        exchange.getResponseHeaders().add("Content-Range", "bytes 2-5/10");
        TestServer.send(exchange, 206, "2345");
      } else {
        TestServer.send(exchange, 200, "0123456789");
      }
    });
    String path = "/youtube?youtubeUrl=" + enc("http://www.youtube.com/watch?v=yt1");
    Webserver server = new Webserver();
    server.start("127.0.0.1", 5559);
    try {
      Answer part = get(path, "bytes=2-5");
      assertEquals(206, part.status);
      assertEquals("bytes 2-5/10", part.header("Content-Range"));
      assertEquals("2345", part.body);
      assertEquals("0123456789", get(path, null).body);
      // Three requests for two /youtube calls: the second call reuses the resolved stream URL,
      // with signature=ADCBE appended, instead of fetching the info again.
      assertEquals(Arrays.asList("www.youtube.com /get_video_info?video_id=yt1",
          "www.youtube.com /videoplayback?id=1&signature=ADCBE",
          "www.youtube.com /videoplayback?id=1&signature=ADCBE"), TestServer.requests());
    } finally {
      server.stop();
      TestServer.reset();
    }
  }
}
