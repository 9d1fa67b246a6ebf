/*
 * Drives the /proxy.m3u8 request of a local Webserver against TestServer, which serves the
 * playlists and segments under the hosts named in their URLs. The first test checks how the
 * entries of a master playlist are rewritten and then follows the rewritten URLs back through the
 * same server. The second checks that a cookie set on the playlist answer is sent with the later
 * /video request. The playlist URL is passed through Utils.allowProxy and then URL-encoded as
 * proxyUrl.
 */
package com.ixvotec.twitchswitch.webserver.requests;

import static com.ixvotec.twitchswitch.webserver.WebserverJobTest.ROOT;
import static com.ixvotec.twitchswitch.webserver.WebserverJobTest.enc;
import static com.ixvotec.twitchswitch.webserver.WebserverJobTest.get;
import static org.junit.Assert.assertEquals;

import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.TestServer;
import com.ixvotec.twitchswitch.Utils;
import com.ixvotec.twitchswitch.webserver.Webserver;
import com.ixvotec.twitchswitch.webserver.WebserverJobTest.Answer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * /proxy.m3u8 rewrites each playlist entry to go through the local server.
 */
@RunWith(AppTestRunner.class)
public class M3U8RequestTest {

  private final Webserver _server = new Webserver();

  @Before
  public void setUp() {
    _server.start("127.0.0.1", 5559);
  }

  @After
  public void tearDown() {
    _server.stop();
    TestServer.reset();
  }

  @Test
  public void relativeEntriesAreResolvedAgainstThePlaylistFolderAndRewritten() {
    TestServer.serve("/live/index.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nlow/chunks.m3u8\n\nseg1.ts?n=1\n"
        + "http://thumbs.gfycat.com/cdn/seg2.ts\n");
    TestServer.serve("/live/low/chunks.m3u8", "#EXTINF:2,\nc0.ts\n");
    TestServer.serve("/cdn/seg2.ts", "ts");
    // The ?token=1 query of the playlist URL is not carried over to the resolved entries, as the
    // expected nested and seg1 URLs show.
    String playlist = "http://channels.example/live/index.m3u8?token=1";

    Answer master = get("/proxy.m3u8?proxyUrl=" + enc(Utils.allowProxy(playlist)), null);
    assertEquals("application/x-mpegurl", master.header("Content-Type"));
    String nested = ROOT + "/proxy.m3u8?proxyUrl=http://channels.example/live/low%2Fchunks.m3u8";
    String absolute = "/video?videoUrl=" + enc("http://thumbs.gfycat.com/cdn/seg2.ts");
    // The empty line stays empty, and seg1.ts?n=1 keeps its query encoded into its name
    // (%3Fn%3D1). The absolute entry is encoded whole.
    assertEquals("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\n" + nested + "\n\n"
        + ROOT + "/video?videoUrl=http://channels.example/live/seg1.ts%3Fn%3D1\n" + ROOT + absolute + "\n", master.body);

    // Followed as the Chromecast would, the nested playlist resolves against its own folder, and
    // an absolute entry's own host is fetched.
    assertEquals("#EXTINF:2,\n" + ROOT + "/video?videoUrl=http://channels.example/live/low/c0.ts\n",
        get(nested.substring(ROOT.length()), null).body);
    // absolute has no ROOT, so it can be used directly as the request path for get.
    assertEquals("ts", get(absolute, null).body);
  }

  @Test
  public void vimeoEntriesStayAsTheyAreAndItsCookiesGoWithTheStreamRequests() {
    TestServer.serve("/video/1/master.m3u8", exchange -> {
      // The cookie comes with path, domain and HttpOnly attributes, but only its name=value pair
      // must be sent with the segment request.
      exchange.getResponseHeaders().add("Set-Cookie", "CloudFront-Key=k1; path=/; domain=i.vimeocdn.com; HttpOnly");
      TestServer.send(exchange, 200, "#EXTM3U\nhttp://i.vimeocdn.com/seg/a.ts\n");
    });
    String[] cookie = new String[1];
    // The Cookie header the segment request arrives with is captured here and checked after the
    // /video request.
    TestServer.serve("/seg/a.ts", exchange -> {
      cookie[0] = exchange.getRequestHeaders().getFirst("Cookie");
      TestServer.send(exchange, 200, "ts");
    });

    String entry = "/video?videoUrl=" + enc("http://i.vimeocdn.com/seg/a.ts");
    assertEquals("#EXTM3U\n" + ROOT + entry + "\n",
        get("/proxy.m3u8?proxyUrl=" + enc(Utils.allowProxy("http://player.vimeo.com/video/1/master.m3u8")), null).body);
    assertEquals("ts", get(entry, null).body);
    assertEquals("CloudFront-Key=k1", cookie[0]);
  }
}
