/*
 * Drives the /channel request of a local Webserver against TestServer. The access-token answer
 * served in setUp supplies the sig and token the playlist request must carry, and servePlaylist's
 * handler counts every playlist request in _tries, failing a chosen number with 503 before it
 * answers a master playlist. The tests check how many tries the server made and that each stream
 * line of its answer points to /proxy on ROOT.
 */
package com.ixvotec.twitchswitch.webserver.requests;

import static com.ixvotec.twitchswitch.webserver.WebserverJobTest.ROOT;
import static com.ixvotec.twitchswitch.webserver.WebserverJobTest.enc;
import static com.ixvotec.twitchswitch.webserver.WebserverJobTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.TestServer;
import com.ixvotec.twitchswitch.webserver.Webserver;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * /channel asks Twitch for the channel's token, fetches its playlist (retrying) and rewrites its
 * streams to /proxy.
 */
@RunWith(AppTestRunner.class)
public class ChannelRequestTest {

  private static final String PLAYLIST = "/api/channel/hls/somechan.m3u8";

  private final Webserver _server = new Webserver();
  private final AtomicInteger _tries = new AtomicInteger();

  @Before
  public void setUp() {
    _server.start("127.0.0.1", 5559);
    // The token field holds JSON text, {"channel":"somechan"}, which must reach the playlist
    // request URL-encoded as %7B%22channel%22%3A%22somechan%22%7D, next to sig=abc.
    TestServer.serve("/api/channels/somechan/access_token", "{\"token\":\"{\\\"channel\\\":\\\"somechan\\\"}\",\"sig\":\"abc\"}");
  }

  @After
  public void tearDown() {
    _server.stop();
    TestServer.reset();
  }

  /** Fails the first failures tries of the playlist with 503. */
  private void servePlaylist(int failures) {
    TestServer.serve(PLAYLIST, exchange -> {
      // With failures 2, tries 1 and 2 get 503 and try 3 gets the playlist, hence the 3 tries
      // expected; with Integer.MAX_VALUE the count never passes failures, so every try fails.
      if (_tries.incrementAndGet() <= failures) {
        TestServer.send(exchange, 503, "busy");
      } else {
        TestServer.send(exchange, 200, "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nhttp://usher.justin.tv/hls/high.m3u8\n");
      }
    });
  }

  @Test
  public void theTokenPlaylistIsRetriedAndItsStreamsGoThroughProxy() {
    servePlaylist(2);
    TestServer.serve("/hls/high.m3u8", "#EXTINF:2,\nseg0.ts\n");

    String body = get("/channel?channelName=somechan", null).body;
    assertEquals(3, _tries.get());
    assertTrue(TestServer.requests().contains("usher.justin.tv " + PLAYLIST
        + "?sig=abc&token=%7B%22channel%22%3A%22somechan%22%7D"));
    String stream = ROOT + "/proxy?proxyUrl=" + enc("http://usher.justin.tv/hls/high.m3u8");
    assertEquals("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\n" + stream + "\n", body);

    // The server answers /proxy as written here with the playlist proxy.
    assertEquals("#EXTINF:2,\n" + ROOT + "/video?videoUrl=http://usher.justin.tv/hls/seg0.ts\n",
        get(stream.substring(ROOT.length()), null).body);
  }

  @Test
  public void aPlaylistFailingEveryTryGivesAnEmptyAnswerAfterFiveTries() {
    servePlaylist(Integer.MAX_VALUE);

    assertEquals("", get("/channel?channelName=somechan", null).body);
    // The server stops after the fifth failed try and answers with an empty body.
    assertEquals(5, _tries.get());
  }
}
