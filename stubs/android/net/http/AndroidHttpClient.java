// Stand-in for android.net.http.AndroidHttpClient (gone from the platform, not in android-all):
// hands the work on to httpclient 4.5's DefaultHttpClient.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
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
    // Only the user agent is set here; the platform's newInstance also sets timeouts and turns off
    // following redirects.
    DefaultHttpClient client = new DefaultHttpClient();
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
