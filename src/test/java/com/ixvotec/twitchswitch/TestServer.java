/*
 * A local HTTP and HTTPS server, shared by all tests in the JVM, that answers per path from a map
 * of handlers. serve() starts both listeners lazily on its first call, then adds a handler.
 * answer() logs each request and sends it to its handler. reset() empties the handler map and the
 * request log but leaves the listeners running.
 */
package com.ixvotec.twitchswitch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers for the outside servers the code names (the hosts file points them at 127.0.0.1), on
 * ports 80 and 443, with what each test gives it for a path. Unknown paths get 404.
 */
public final class TestServer {

  private static final Map<String, HttpHandler> _handlers = new ConcurrentHashMap<String, HttpHandler>();
  /**
   * Copy-on-write, because server threads append while a test reads or prints the list.
   */
  private static final List<String> _requests = new CopyOnWriteArrayList<String>();
  /**
   * Once true, later calls to serve() reuse the same two listeners, since ports 80 and 443 can
   * each be bound only once per process.
   */
  private static boolean _started;

  private TestServer() {
  }

  /** Serves body for the path (no query) on both ports until reset(). */
  public static void serve(String path, final String body) {
    // The lambda sends the same fixed body with status 200 on every request to this path.
    serve(path, exchange -> send(exchange, 200, body));
  }

  /** Lets the handler answer requests for the path (no query) on both ports until reset(). */
  public static synchronized void serve(String path, HttpHandler handler) {
    start();
    // A second serve() for the same path replaces the earlier handler.
    _handlers.put(path, handler);
  }

  /** The requests so far, each as "host path?query". */
  public static List<String> requests() {
    return _requests;
  }

  public static void reset() {
    _handlers.clear();
    _requests.clear();
  }

  private static void start() {
    if (_started) {
      return;
    }
    try {
      HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
      HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
      KeyStore keys = KeyStore.getInstance("JKS");
      // The file named by javax.net.ssl.trustStore also serves as the key store. It must therefore
      // hold the server's private key, under the same password used for the key managers on the
      // next lines.
      try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
        keys.load(in, "testpass".toCharArray());
      }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keys, "testpass".toCharArray());
      SSLContext ssl = SSLContext.getInstance("TLS");
      // Null trust managers and a null random source make SSLContext use its defaults; only the
      // key side is set.
      ssl.init(kmf.getKeyManagers(), null, null);
      https.setHttpsConfigurator(new HttpsConfigurator(ssl));
      // The "/" context catches every path, so answer() does all routing itself.
      http.createContext("/", TestServer::answer);
      https.createContext("/", TestServer::answer);
      http.start();
      https.start();
      _started = true;
    } catch (Exception e) {
      // Any bind, key store or TLS failure becomes unchecked, so serve() needs no throws clause
      // and the test fails at its first serve().
      throw new IllegalStateException(e);
    }
  }

  private static void answer(HttpExchange exchange) throws java.io.IOException {
    String query = exchange.getRequestURI().getRawQuery();
    // The Host header is kept so tests can tell hosts apart when every host resolves to the same
    // address; a request to "/a?b=1" for host x logs "x /a?b=1".
    _requests.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI().getPath()
        + (query == null ? "" : "?" + query));
    // The lookup uses the path only, so every query string on a path gets the same handler.
    HttpHandler handler = _handlers.get(exchange.getRequestURI().getPath());
    if (handler == null) {
      send(exchange, 404, "not found");
    } else {
      handler.handle(exchange);
    }
  }

  public static void send(HttpExchange exchange, int status, String body) throws java.io.IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    // The exact length is sent ahead, so the response goes out with that content length rather
    // than chunked.
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
