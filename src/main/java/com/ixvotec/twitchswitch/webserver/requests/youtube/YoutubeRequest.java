/*
 * Proxies a YouTube video stream to the client, resolving the youtubeUrl parameter to a direct
 * stream URL once and caching it. service suspends the response and answers CORS preflight
 * directly. For other requests it builds a worker thread that forwards the request upstream and
 * streams the reply back. The thread starts at once if the URL is cached. Otherwise it starts only
 * after YouTubePageStreamUriGetter reports a result and the callback stores the first video's URL.
 * Every path ends by resuming and finishing the suspended response.
 */
package com.ixvotec.twitchswitch.webserver.requests.youtube;

import android.util.Log;

import com.ixvotec.twitchswitch.helpers.Callback;
import com.ixvotec.twitchswitch.media.parsers.youtube.YouTubePageStreamUriGetter;
import com.ixvotec.twitchswitch.media.parsers.youtube.YoutubeVideo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.glassfish.grizzly.http.Method;
import org.glassfish.grizzly.http.server.HttpHandler;
import org.glassfish.grizzly.http.server.Request;
import org.glassfish.grizzly.http.server.Response;

public class YoutubeRequest extends HttpHandler {

    /**
     * Shared by all requests and threads, keyed by the youtubeUrl parameter and holding the first
     * resolved video URL. It is synchronized because the resolver callback writes it while proxy
     * threads read it. The shown code never removes entries.
     */
    private static Map<String, String> resolvedYoutubeURLs = Collections.synchronizedMap(new HashMap<String, String>());

    private static void log(String stringToLog) {
        Log.e("YoutubeRequest", "[YoutubeRequest] " + stringToLog);
    }

    @Override
    public void service(final Request req, final Response res) throws Exception {

        // The parameters are read here, before suspension, so the worker thread can use them
        // later.
        final String youtubeUrl = req.getParameter("youtubeUrl");
        final Map<String, String[]> parameterMap = req.getParameterMap();

        res.suspend();

        res.setHeader("Access-Control-Allow-Origin", "*");
        res.setHeader("Access-Control-Allow-Methods", "GET,PUT,POST,DELETE");
        res.setHeader("Access-Control-Allow-Headers", "Content-Type,Range,Accept-Encoding");

        if (req.getMethod().equals(Method.OPTIONS)) {
            res.resume();
            res.finish();
        } else {

            final Thread proxyThread =  new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpClient httpclient = new DefaultHttpClient();
                    try {
                        HttpUriRequest httpRequest = null;

                        // The thread starts only after this key is present, either from the check
                        // below or from the callback's put, so the lookup normally finds the
                        // resolved URL.
                        String videoUrl = resolvedYoutubeURLs.get(youtubeUrl);

                        //attach URL parameters

                        for (String key : parameterMap.keySet()) {
                            if (!key.equals("youtubeUrl")) {
                                videoUrl += "&" + key + "=" + parameterMap.get(key)[0];
                            }
                        }
                        // With no URL to fetch, the response is closed empty. Each call gets its
                        // own try so that a failure in resume does not skip finish.
                        if (videoUrl == null) {
                            try {
                                res.resume();
                            } catch (Exception e) {}

                            try {
                                res.finish();
                            } catch (Exception e) {}
                            return;
                        }

                        // The upstream method mirrors the client's, and unknown methods fall back
                        // to GET. Only the method and the Range header are carried over from the
                        // client request.
                        if (req.getMethod().equals(Method.GET)) {
                            httpRequest = new HttpGet(videoUrl);
                        } else if (req.getMethod().equals(Method.POST)) {
                            httpRequest = new HttpPost(videoUrl);
                        } else if (req.getMethod().equals(Method.OPTIONS)) {
                            httpRequest = new HttpOptions(videoUrl);
                        } else if (req.getMethod().equals(Method.PUT)) {
                            httpRequest = new HttpPut(videoUrl);
                        } else if (req.getMethod().equals(Method.DELETE)) {
                            httpRequest = new HttpDelete(videoUrl);
                        } else {
                            httpRequest = new HttpGet(videoUrl);
                        }
                        String range = req.getHeader("Range");

                        // Forwarding Range lets the client seek. The upstream server may then
                        // answer 206 with a Content-Range header, which is copied back below.
                        if (range != null) {
                            httpRequest.setHeader("Range", range);
                        }

                        log("RANGE RANGE RANGE RANGE RANGE " + range);

                        HttpResponse clientResponse = null;

                        clientResponse = httpclient.execute(httpRequest);

                        StatusLine statusLine = clientResponse.getStatusLine();
                        // Only 200 and 206 replies are relayed. Any other status closes the
                        // response with no body and the default status.
                        if(statusLine.getStatusCode() == 200 || statusLine.getStatusCode() == 206) {

                            HttpEntity entity = clientResponse.getEntity();
                            Header contentTypeHeader = clientResponse.getFirstHeader("Content-Type");
                            Header contentLengthHeader = clientResponse.getFirstHeader("Content-Length");
                            Header contentEncodingHeader = clientResponse.getFirstHeader("Content-Encoding");
                            Header rangeHeader = clientResponse.getFirstHeader("Content-Range");
                            Header acceptRangeHeader = clientResponse.getFirstHeader("Accept-Ranges");
                            // This default content type applies when the upstream reply has no
                            // Content-Type header.
                            String contentType = "text/html";
                            // A chunked encoding takes precedence, so Content-Length is copied
                            // only when the reply is not chunked. A malformed length makes
                            // parseLong throw a RuntimeException, which is caught and logged
                            // below.
                            if (contentEncodingHeader != null && contentEncodingHeader.getValue().toLowerCase().equals("chunked")) {
                                res.setHeader("Content-Encoding", "chunked");
                            } else if (contentLengthHeader != null) {
                                /*We have a content length, so we should set it.*/
                                long contentLength = Long.parseLong(contentLengthHeader.getValue());
                                res.setContentLengthLong(contentLength);
                            }

                            if (contentTypeHeader != null) {
                                contentType = contentTypeHeader.getValue();
                            }
                            if (rangeHeader != null) {
                                res.setHeader("Content-Range", rangeHeader.getValue());
                            }
                            if (acceptRangeHeader != null) {
                                res.setHeader("Accept-Ranges", acceptRangeHeader.getValue());
                            }
                            res.setContentType(contentType);

                            // Copying the status keeps 206 partial replies consistent with the
                            // Content-Range header relayed above.
                            res.setStatus(statusLine.getStatusCode());

                            InputStream in = entity.getContent();
                            OutputStream out = res.getOutputStream();
                            // The body is copied in 1024-byte pieces until read returns -1, so
                            // large media streams through without being held in memory.
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            while ((bytesRead = in.read(buffer)) != -1) {
                                out.write(buffer, 0, bytesRead);
                            }
                            res.resume();
                            res.finish();
                            // Returning skips the trailing resume and finish, but the finally
                            // block still shuts down the client.
                            return;
                        } else {
                            res.resume();
                            res.finish();
                        }

                    } catch (ClientProtocolException e) {
                        log("ClientProtocolException");
                        e.printStackTrace();
                    } catch (IOException e) {
                        log("IOException");
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        log("RuntimeException");
                        e.printStackTrace();
                    } finally {
                        // A new DefaultHttpClient is created for every request, so its connection
                        // manager is released on every exit path.
                        httpclient.getConnectionManager().shutdown();
                    }

                    // This point is reached after a caught exception or a non-success status.
                    // Resume and finish may already have run, so each call is wrapped and its
                    // failure ignored.
                    try {
                        res.resume();
                    } catch (Exception e) {}

                    try {
                        res.finish();
                    } catch (Exception e) {}



                }
            });

            // Cached URLs are proxied at once. Otherwise the stream URL is resolved first, and the
            // proxy thread starts only from the callback.
            if (resolvedYoutubeURLs.containsKey(youtubeUrl)) {
                proxyThread.start();
            } else {
                YouTubePageStreamUriGetter task = new YouTubePageStreamUriGetter(new Callback<ArrayList<YoutubeVideo>>() {
                    @Override
                    public void onResult(final ArrayList<YoutubeVideo> result) {
                        // A null or empty result ends the suspended response with nothing sent,
                        // and leaves the cache unchanged.
                        if (result != null && !result.isEmpty()) {
                            resolvedYoutubeURLs.put(youtubeUrl, result.get(0).url);
                            proxyThread.start();

                        } else {
                            res.resume();
                            res.finish();
                        }
                    }
                });

                // The task gets a one-element array holding the page URL. onResult runs once
                // resolution finishes, so service returns before any proxying happens.
                task.execute(new String[]{youtubeUrl});
            }
        }
    }
}
