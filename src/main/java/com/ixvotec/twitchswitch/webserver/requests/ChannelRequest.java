/*
 * Serves an HLS playlist for the channel named in the "channelName" query parameter. A worker
 * thread first runs getPlaylistUrl, which trades the channel name for a sig/token pair and builds
 * the master playlist URL. It then runs getChannelPlaylist, which downloads that playlist and
 * points each absolute http line at rootUrl's /proxy path. Any failure is answered with an empty
 * body instead of an error status. rootUrl is read on every rewritten line, so setRootUrl must run
 * before requests arrive.
 */
package com.ixvotec.twitchswitch.webserver.requests;

import android.util.Log;

import com.ixvotec.twitchswitch.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.glassfish.grizzly.http.io.OutputBuffer;
import org.glassfish.grizzly.http.server.HttpHandler;
import org.glassfish.grizzly.http.server.Request;
import org.glassfish.grizzly.http.server.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelRequest extends HttpHandler{
	
	/**
	 * <CHANNEL> is replaced with the raw channel name, without URL-encoding.
	 */
	private static final String LIVE_URL_TEMPLATE = "http://api.twitch.tv/api/channels/<CHANNEL>/access_token";
	/**
	 * All three placeholders are filled in getPlaylistUrl, and of the three only the token is
	 * URL-encoded.
	 */
	private static final String M3U8_URL_TEMPLATE = "http://usher.justin.tv/api/channel/hls/<CHANNEL>.m3u8?sig=<SIG>&token=<TOKEN>";
	
	/**
	 * Written by setRootUrl and read from worker threads while they rewrite playlist lines.
	 */
	String rootUrl;

	private static void log(String stringToLog) {
		Log.e(ChannelRequest.class.getSimpleName(), "["+ChannelRequest.class.getSimpleName()+"] "+stringToLog);
	}
	
	public void setRootUrl(String rootUrl) {
		this.rootUrl = rootUrl;
	}
	
	@Override
	public void service(Request req, final Response res) throws Exception {
		final String channelName = req.getParameter("channelName");
		
		// Suspending keeps the response open after service returns, so the worker thread can write
		// to it and then resume it.
		res.suspend();
		
		(new Thread(new Runnable() {				
			public void run() {
				String playlistUrl = getPlaylistUrl(channelName);
				// A retry count of 4 allows up to five download attempts before the result falls
				// back to "".
				String out = getChannelPlaylist(playlistUrl, 4);
				
				res.setHeader("Access-Control-Allow-Origin","*");
				res.setHeader("Access-Control-Allow-Methods", "GET,PUT,POST,DELETE");
				res.setHeader("Access-Control-Allow-Headers", "Content-Type");
				
				OutputBuffer buff = res.getOutputBuffer();
				try {
					// out may be "" when either fetch failed, and the client then gets an empty
					// body.
					buff.write(out);
				} catch (IOException e) {
					log("IOException");
					e.printStackTrace();
				}
				
				// The response is resumed only after the body is written, and errors from finish
				// are ignored.
				res.resume();
				try {
					res.finish();
				} catch (Exception e) {}
				
			}
		})).start();
	}
	
	/**
	 * Returns "" on a non-200 status, a missing sig or token, or any I/O failure.
	 */
	private String getPlaylistUrl(String channelName) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			String url = LIVE_URL_TEMPLATE.replace("<CHANNEL>", channelName);
			
			HttpResponse clientResponse = httpclient.execute(new HttpGet(url));
			
			StatusLine statusLine = clientResponse.getStatusLine();
			
			if (statusLine.getStatusCode() == 200) {
				HttpEntity entity = clientResponse.getEntity();
				
				String responseText = convertStreamToString(entity.getContent());
				
				JSONObject obj = new JSONObject(responseText);
				
				String sig = obj.getString("sig");
				String token = obj.getString("token");
				
				// For example, channel "foo", sig "abc" and token {"a":1} give
				// …/foo.m3u8?sig=abc&token=%7B%22a%22%3A1%7D.
				return M3U8_URL_TEMPLATE.replace("<SIG>", sig).replace("<TOKEN>",URLEncoder.encode(token, "UTF-8")).replace("<CHANNEL>", channelName);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the successful return, so each call's client is shut
			// down.
			httpclient.getConnectionManager().shutdown();
		}
		log("getPlayListURL - Empty string time");
		return "";
	}
	
	/**
	 * Fetches the playlist and rewrites it line by line, calling itself with retryCount-1 after
	 * each failure.
	 */
	private String getChannelPlaylist(String playlistUrl, int retryCount) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse clientResponse = httpclient.execute(new HttpGet(playlistUrl));
			
			StatusLine statusLine = clientResponse.getStatusLine();
			
			if (statusLine.getStatusCode() == 200) {
				HttpEntity entity = clientResponse.getEntity();
				
				InputStream in = entity.getContent();
				
				BufferedReader isr = new BufferedReader(new InputStreamReader(in));
				
				String line;
				StringBuilder builder = new StringBuilder();
				while ((line = isr.readLine()) != null) {
					// Only absolute http(s) URL lines are rewritten to go through the proxy
					if (line.length() > 1 && line.charAt(0) != '#' && line.charAt(0)=='h' && line.charAt(1)=='t') {
						builder.append(rootUrl + "/proxy?proxyUrl=" + URLEncoder.encode(Utils.allowProxy(line), "UTF-8") + "\n");
					}
					else {
						// Tag lines, blank lines and relative URIs are copied verbatim, and every
						// line is re-terminated with \n.
						builder.append(line + "\n");
					}
				}
				
				return builder.toString();
			}
			else {
				log("getChannelPlaylist - Not okay?! " + statusLine.getStatusCode());
			}
		} catch (ClientProtocolException e) {
			log("getChannelPlaylist - ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			log("getChannelPlaylist - IOException");
			e.printStackTrace();
		} catch (Exception e) {
			
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		// Reached after a non-200 status or any exception.
		log("getChannelPlaylist - Empty string time "+ playlistUrl);
		if (retryCount > 0) {
			log("RETRYING CHANNEL PLAYLIST OKAY?!?");
			// Retries the same URL, so with 4 retries the original call makes at most five
			// requests.
			return getChannelPlaylist(playlistUrl, retryCount-1);
		}
		return "";
	}
	
	/**
	 * The \A delimiter matches only at the start of input, so next() returns the whole stream, and
	 * an empty stream yields "".
	 */
	static String convertStreamToString(InputStream is) {
	    Scanner s = new Scanner(is).useDelimiter("\\A");
	    return s.hasNext() ? s.next() : "";
	}
}
