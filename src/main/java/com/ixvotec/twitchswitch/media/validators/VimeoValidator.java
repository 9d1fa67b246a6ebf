/*
 * Resolves Vimeo links to a thumbnail, a duration and a playable stream address. validate and
 * getJSON each start a thread, open the given URL so the connection follows any redirect, and take
 * the last path segment of the final address as the video id. validate turns that id into a
 * thumbnail address and then uses the player config from getJSON for the duration; parse and
 * getHlsUrl read the HLS address from the same config. Results arrive only through callbacks, and
 * on a worker thread whenever a network call is made.
 */
package com.ixvotec.twitchswitch.media.validators;

import android.content.Context;
import android.net.Uri;
import android.net.http.AndroidHttpClient;

import com.ixvotec.twitchswitch.Utils;
import com.ixvotec.twitchswitch.helpers.Callback;
import com.ixvotec.twitchswitch.media.Video;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class VimeoValidator extends VideoValidator {

    @Override
    public void validate(Context context, final Video video, final Callback<Video> callback) {
        final String url = video.getUrl();
        // Links without vimeo.com pass straight through, unchanged, on the caller's thread; this
        // check is case-sensitive, unlike canParse.
        if (video.getUrl().indexOf("vimeo.com") == -1) {
            callback.onResult(video);
        }
        else {
            // callback therefore runs on this worker thread rather than on the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL linkUrl = new URL(url);
                        URLConnection con = linkUrl.openConnection();
                        System.out.println("orignal url: " + con.getURL());
                        con.connect();
                        System.out.println("connected url: " + con.getURL());
                        InputStream is = con.getInputStream();
                        System.out.println("redirected url: " + con.getURL());
                        String resurl = con.getURL().toString();
                        is.close();
                        Uri uri = Uri.parse(resurl);
                        String lastSegment = uri.getLastPathSegment();
                        video.setImageUrl("http://i.vimeocdn.com/video/" + lastSegment + "_640.jpg");
                        // getJSON resolves the original URL again on a second thread, and this
                        // thread returns at once, so callback fires from the second one.
                        VimeoValidator.getJSON(url, new Callback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject result) {
                                if (result != null) {
                                    try {
                                        // A config without video.duration only prints the
                                        // exception; the video is still reported, with its
                                        // thumbnail set.
                                        video.setDuration(result.getJSONObject("video").getLong("duration"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Also reached with a null config, so a failed config fetch does
                                // not reject the video.
                                callback.onResult(video);
                            }
                        });
                        return;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Reached only when opening or reading the link throws; passing null rejects
                    // the video.
                    callback.onResult(null);
                }
            }).start();
        }
    }


    @Override
    public boolean canParse(String url) {
        // Case-insensitive and broader than the vimeo.com test in validate.
        return url.toLowerCase().contains("vimeo");
    }

    @Override
    public void parse(Context context, final String url, final String ip, final String port, final ParseResult callback) {
        // Any missing key, a null config or an IllegalStateException reports a null address with 0
        // and false.
        VimeoValidator.getJSON(url, new Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    String temp = null;
                    try {
                        // The sd URL lookup's value is discarded; it only diverts the call to the
                        // null path, even when an HLS address was found.
                        temp = result.getJSONObject("request").getJSONObject("files").getJSONObject("hls").getString("all");
                        // Throws if there is no SD h264 stream
                        result.getJSONObject("request").getJSONObject("files").getJSONObject("h264").getJSONObject("sd").getString("url");

                        temp = "http://" + ip + ":" + port + "/proxy.m3u8?proxyUrl=" + Utils.allowProxy(temp);
                        callback.onResult(temp, 0, false);
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                        callback.onResult(null, 0, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(null, 0, false);
                    }
                } else {
                    callback.onResult(null, 0, false);
                }
            }
        });
    }


    // Static
    public static JSONObject getHlsUrl(String url, final Callback<String> callback) {
        // Same lookup and same SD requirement as parse, but the raw HLS address is passed on
        // without the proxy wrapper.
        getJSON(url, new Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    String temp = null;
                    try {
                        temp = result.getJSONObject("request").getJSONObject("files").getJSONObject("hls").getString("all");
                        // Throws if there is no SD h264 stream
                        result.getJSONObject("request").getJSONObject("files").getJSONObject("h264").getJSONObject("sd").getString("url");
                        callback.onResult(temp);
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                        callback.onResult(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(null);
                    }
                } else {
                    callback.onResult(null);
                }
            }
        });

        // The address only arrives through callback, so the return value is always null.
        return null;
    }

    protected static void  getJSON(final String url, final Callback<JSONObject> cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // First resolves redirects to find the video id, then fetches that id's player
                // config; cb gets the parsed body, or null on a non-200 status or any exception,
                // JSON syntax errors included.
                String resUrl = "";
                try {
                    URL linkUrl = new URL(url);
                    URLConnection con = linkUrl.openConnection();
                    System.out.println("orignal url: " + con.getURL());
                    con.connect();
                    System.out.println("connected url: " + con.getURL());
                    InputStream is = con.getInputStream();
                    System.out.println("redirected url: " + con.getURL());
                    String resurl = con.getURL().toString();
                    is.close();
                    Uri uri = Uri.parse(resurl);
                    String lastSegment = uri.getLastPathSegment();
                    resUrl = "http://player.vimeo.com/video/" + lastSegment + "/config";
                } catch (IOException e) {
                    e.printStackTrace();
                }

                AndroidHttpClient httpclient = Utils.getHttpClient();
                try {
                    HttpGet get = new HttpGet(resUrl);
                    get.setHeader("X-Accept", "application/json");
                    get.setHeader("Content-type", "application/json; charset=UTF-8");
                    HttpResponse clientResponse = httpclient.execute(get, Utils.getHttpContext());
                    StatusLine statusLine = clientResponse.getStatusLine();
                    if (statusLine.getStatusCode() == 200) {
                        InputStream in = clientResponse.getEntity().getContent();
                        BufferedReader isr = new BufferedReader(new InputStreamReader(in));
                        StringBuilder builder = new StringBuilder();
                        String line;
                        while((line = isr.readLine()) != null) {
                            // The body is rebuilt line by line with newline separators before
                            // being parsed as one JSON object.
                            builder.append(line+"\n");
                        }
                        cb.onResult(new JSONObject(builder.toString()));
                        return;
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shared exit for every path that did not return after a 200 response.
                cb.onResult(null);
            }
        }).start();
    }


}
