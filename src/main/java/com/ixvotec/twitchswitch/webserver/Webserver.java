/*
 * Starts and stops a Grizzly HTTP server that maps five request paths to their handlers. start()
 * builds a new server on each call and keeps it in _server only if it bound. stop() shuts that
 * server down and clears the field, so start() and stop() can alternate any number of times.
 */
package com.ixvotec.twitchswitch.webserver;

import android.util.Log;

import com.ixvotec.twitchswitch.webserver.requests.ChannelRequest;
import com.ixvotec.twitchswitch.webserver.requests.M3U8Request;
import com.ixvotec.twitchswitch.webserver.requests.VideoRequest;
import com.ixvotec.twitchswitch.webserver.requests.youtube.YoutubeMPDRequest;
import com.ixvotec.twitchswitch.webserver.requests.youtube.YoutubeRequest;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.http.server.NetworkListener;
import org.glassfish.grizzly.http.server.ServerConfiguration;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The local web server the Chromecast fetches proxied streams and playlists from. It listens on
 * all interfaces; the handlers write URLs under "http://ip:port".
 */
@Singleton
public class Webserver {

  private static String TAG = "Webserver";

  HttpServer _server;

  private void log(String thingToLog) {
    Log.e(TAG, "[Webserver] " + thingToLog);
  }

  @Inject
  public Webserver() {
  }

  /**
   * Binds the port and returns; requests are served on Grizzly's own threads. The caller stops a
   * running server first.
   */
  public void start(String ip, int port) {
    String rootUrl = "http://" + ip + ":" + port;

    M3U8Request m3u8Request = new M3U8Request();
    m3u8Request.setRootUrl(rootUrl);
    ChannelRequest channelRequest = new ChannelRequest();
    channelRequest.setRootUrl(rootUrl);

    HttpServer server = new HttpServer();
    server.addListener(new NetworkListener("webserver", "0.0.0.0", port));

    ServerConfiguration config = server.getServerConfiguration();
    config.addHttpHandler(new VideoRequest(), "/video");
    // One handler serves both paths, so the playlist and the segments it lists share one handler.
    config.addHttpHandler(m3u8Request, "/proxy.m3u8", "/proxy");
    config.addHttpHandler(channelRequest, "/channel");
    config.addHttpHandler(new YoutubeRequest(), "/youtube");
    config.addHttpHandler(new YoutubeMPDRequest(), "/youtube.mpd");

    try {
      server.start();
      // Set only after a successful start. When the bind fails, _server keeps its earlier value,
      // which is null when the caller stopped it first.
      _server = server;
      log("Started at " + rootUrl);
    } catch (IOException e) {
      log("Could not start on port " + port + ": " + e.getMessage());
      // Releases whatever the failed start set up. The error is only logged, so the caller gets no
      // sign that the server is down.
      server.shutdownNow();
    }
  }

  /**
   * Does nothing when the server is not running.
   */
  public void stop() {
    if (_server != null) {
      _server.shutdownNow();
      // Clearing the field makes a second stop() do nothing.
      _server = null;
    }
  }
}
