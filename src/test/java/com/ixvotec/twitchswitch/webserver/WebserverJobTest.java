package com.ixvotec.twitchswitch.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.media.MediaRouter;

import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.TestServer;
import com.ixvotec.twitchswitch.Utils;
import com.ixvotec.twitchswitch.service.VideostreamTVService;
import com.ixvotec.twitchswitch.servicepipe.service.BaseConnector;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ServiceController;

/**
 * A Chromecast connecting starts the local web server on port 5559, which proxies remote
 * streams; disconnecting (or the service's end) stops it. Also holds the client the web server tests share.
 */
@RunWith(AppTestRunner.class)
public class WebserverJobTest {

  public static final String ROOT = "http://127.0.0.1:5559";

  /** A finished answer of the local server. */
  public static final class Answer {
    public final int status;
    public final String body;
    private final HttpURLConnection _connection;

    /**
     * The status is read first: below 400 the body comes from the input stream, otherwise from the
     * error stream, which HttpURLConnection uses for error codes. The body is read in full here,
     * so an Answer always holds a finished reply.
     */
    Answer(HttpURLConnection connection) throws IOException {
      _connection = connection;
      status = connection.getResponseCode();
      body = new String((status < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes(),
          StandardCharsets.UTF_8);
    }

    /**
     * Read from the kept connection, after the body has been read.
     */
    public String header(String name) {
      return _connection.getHeaderField(name);
    }
  }

  /**
   * GETs the path (with a Range header unless null) on another thread while the main looper idles,
   * as some handlers finish their work there.
   */
  public static Answer get(String path, String range) {
    // Runs on the common pool; an IOException is wrapped so join rethrows it as a
    // CompletionException.
    CompletableFuture<Answer> answer = CompletableFuture.supplyAsync(() -> {
      try {
        HttpURLConnection c = open(path, "GET");
        if (range != null) {
          c.setRequestProperty("Range", range);
        }
        return new Answer(c);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    });
    // Once done, join returns the answer or throws at once.
    AppHost.idleUntil(answer::isDone);
    return answer.join();
  }

  /**
   * Encodes as UTF-8, so the target's own ? and & stay inside the single videoUrl parameter.
   */
  public static String enc(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  static HttpURLConnection open(String path, String method) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL(ROOT + path).openConnection();
    c.setRequestMethod(method);
    // A 15 s read timeout makes a stalled answer fail instead of blocking the test.
    c.setReadTimeout(15000);
    return c;
  }

  /** Whether the server answers an OPTIONS request. */
  public static boolean isUp() {
    try {
      // Any IOException, such as a refused connection when the server is stopped, counts as down.
      return open("/video", "OPTIONS").getResponseCode() == 200;
    } catch (IOException e) {
      return false;
    }
  }

  @After
  public void tearDown() {
    MediaRouter.removeTestRoute("tv");
    TestServer.reset();
  }

  @Test
  public void connectingStartsTheServerWhichStreamsTheRemoteBodyUntilDisconnect() {
    TestServer.serve("/clip.mp4", exchange -> {
      exchange.getResponseHeaders().add("Content-Type", "video/mp4");
      exchange.getResponseHeaders().add("X-Origin", "cdn");
      // A 10-byte body, hence the Content-Length of 10 checked below.
      TestServer.send(exchange, 200, "0123456789");
    });
    AppHost.setWifi(true, true);
    MediaRouter.addTestRoute("tv", "TV", "Chromecast");
    ServiceController<VideostreamTVService> service = AppHost.startService();
    BaseConnector connector = ((BaseConnector.LocalBinder) service.get().onBind(null)).getConnector();
    connector.selectChromecast("tv");
    AppHost.idleUntil(WebserverJobTest::isUp);

    // As a validator does when it hands the Chromecast a proxied address.
    Utils.allowProxy("http://channels.example/clip.mp4?a=1");
    // quality=hd reaches the remote host after the target's own a=1, as the request check below
    // shows.
    Answer video = get("/video?videoUrl=" + enc("http://channels.example/clip.mp4?a=1") + "&quality=hd", null);
    assertEquals(200, video.status);
    assertEquals("video/mp4", video.header("Content-Type"));
    assertEquals("cdn", video.header("X-Origin"));
    assertEquals("10", video.header("Content-Length"));
    assertEquals("0123456789", video.body);
    assertTrue(TestServer.requests().contains("channels.example /clip.mp4?a=1&quality=hd"));

    // Unselecting stops the server, so isUp sees no answer.
    connector.unselectChromecast("tv");
    AppHost.idle();
    assertFalse(isUp());

    // A new connection starts it again; destroying the service stops it.
    connector.selectChromecast("tv");
    AppHost.idleUntil(WebserverJobTest::isUp);
    service.destroy();
    assertFalse(isUp());
  }

  /**
   * A connection the Chromecast keeps alive must stay usable after a stream that could not be
   * fetched or a YouTube video that could not be resolved. Addresses on hosts the app never handed
   * out are not fetched.
   */
  @Test
  public void failedFetchesEndTheAnswerAndKeepTheConnectionUsable() {
    // The video info answer carries an error code, so resolving a YouTube video fails.
    TestServer.serve("/get_video_info", "errorcode=150");
    TestServer.serve("/ok.mp4", "ok");
    TestServer.serve("/router", "admin");
    Utils.allowProxy("http://channels.example/ok.mp4");
    // Started directly, without the service, and stopped in finally.
    Webserver server = new Webserver();
    server.start("127.0.0.1", 5559);
    try {
      // A reddit.com address the app never allowed gets an empty body from all three handlers and
      // is never fetched.
      for (String path : new String[] {"/video?videoUrl=", "/proxy.m3u8?proxyUrl=", "/youtube.mpd?youtubeUrl="}) {
        assertEquals("", get(path + enc("http://www.reddit.com/router"), null).body);
      }
      assertFalse(TestServer.requests().toString().contains("/router"));
      // An allowed host with an unserved path also ends with an empty body.
      assertEquals("", get("/video?videoUrl=" + enc("http://channels.example/missing.mp4"), null).body);
      assertEquals("", get("/youtube?youtubeUrl=" + enc("http://www.youtube.com/watch?v=gone"), null).body);
      // After all these failures, the same server still serves an allowed stream.
      assertEquals("ok", get("/video?videoUrl=" + enc("http://channels.example/ok.mp4"), null).body);
    } finally {
      server.stop();
    }
  }
}
