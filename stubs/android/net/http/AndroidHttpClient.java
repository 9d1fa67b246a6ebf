// Stand-in for android.net.http.AndroidHttpClient (gone from the platform, not in android-all):
// hands the work on to httpclient 4.5's DefaultHttpClient, with a pooled connection manager
// because one client may serve several worker threads at once (the web server's stream proxies).
// The schemes are registered through the old SocketFactory form on purpose: android-all carries
// its own older org.apache.http.conn.ssl.SSLSocketFactory, which Robolectric loads ahead of
// httpclient's, and only that form works with both.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
  private final DefaultHttpClient _client;

  private AndroidHttpClient(DefaultHttpClient client) {
    _client = client;
  }

  public static AndroidHttpClient newInstance(String userAgent) {
    SchemeRegistry schemes = new SchemeRegistry();
    schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager(schemes);
    connectionManager.setDefaultMaxPerRoute(20);
    DefaultHttpClient client = new DefaultHttpClient(connectionManager);
    HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
    return new AndroidHttpClient(client);
  }

  public HttpParams getParams() {
    return _client.getParams();
  }

  public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException, ClientProtocolException {
    return _client.execute(request, context);
  }
}
