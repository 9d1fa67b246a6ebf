/*
 * Proxies a nested HLS playlist named by the proxyUrl parameter. A worker thread fetches it with
 * the client, context and cookie store shared through Utils, and refuses URLs for which
 * Utils.isProxied is false. Every URI line is rewritten to come back through this server: entries
 * containing .m3u8 go to /proxy.m3u8 and all others go to /video. Each resolved target is passed
 * to Utils.allowProxy before it is written out. For URLs that match the substring test, Set-Cookie
 * values are copied into the shared store and relative lines are left unresolved.
 */
package com.ixvotec.twitchswitch.webserver.requests;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.ixvotec.twitchswitch.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.glassfish.grizzly.http.io.OutputBuffer;
import org.glassfish.grizzly.http.server.HttpHandler;
import org.glassfish.grizzly.http.server.Request;
import org.glassfish.grizzly.http.server.Response;

public class M3U8Request extends HttpHandler{

	/**
	 * The base of every rewritten line, set through setRootUrl.
	 */
	String rootUrl;

	private static void log(String stringToLog) {
		Log.e(M3U8Request.class.getSimpleName(), "["+M3U8Request.class.getSimpleName()+"] "+stringToLog);
	}
	
	public void setRootUrl(String rootUrl) {
		this.rootUrl = rootUrl;
	}
	
	@Override
	public void service(Request req, final Response res) throws Exception {
		final String proxyUrl = req.getParameter("proxyUrl");
		
		// Suspending keeps the response open until the worker thread resumes it.
		res.suspend();
		
		(new Thread(new Runnable() {				
			public void run() {
				String m3u8File = getM3U8File(proxyUrl);
				
				res.setHeader("Access-Control-Allow-Origin","*");
				res.setHeader("Access-Control-Allow-Methods", "GET,PUT,POST,DELETE");
				res.setHeader("Access-Control-Allow-Headers", "Content-Type");
				// Marks the rewritten text as an HLS playlist for the client.
				res.setHeader("Content-Type", "application/x-mpegurl");
				
				OutputBuffer buff = res.getOutputBuffer();
				try {
					buff.write(m3u8File);
				} catch (IOException e) {
					log ("IOException!");
					e.printStackTrace();
				}
				
				res.resume();
				
				res.finish();
				
			}
		})).start();
	}
	
	/**
	 * Returns "" when the URL is rejected, the status is not 200, or any exception is thrown.
	 */
	private String getM3U8File(String url) {
		try {
			log("getM3U8File: "+url);
			
			if (!Utils.isProxied(url)) {
				// Thrown so that control goes to the catch block, which leads to the empty-string
				// result.
				throw new IOException("Not an address the app handed out: " + url);
			}
			AndroidHttpClient httpclient = Utils.getHttpClient();
			httpclient.getParams().setParameter("http.useragent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.94 Safari/537.36");
			HttpGet get = new HttpGet(url);
			
			// Decides whether relative lines get the playlist's directory prepended.
			Boolean rootUrlNeeded = true;
			
			HttpResponse clientResponse = httpclient.execute(get, Utils.getHttpContext());
			
			StatusLine statusLine = clientResponse.getStatusLine();
			Header[] cookieList = clientResponse.getHeaders("Set-Cookie");
			ArrayList<BasicClientCookie> newCookieList = new ArrayList<>();
			if (url.contains("vimeo")) {
				rootUrlNeeded = false;
				for (int i=0; i<cookieList.length; i++) {
					Header header = cookieList[i];
					// For example, "sid=abc; path=/; domain=.h.com; HttpOnly" yields cookie
					// sid=abc with path / and domain .h.com, and HttpOnly is skipped.
					String[] vals = header.getValue().split(";");
					BasicClientCookie cookie = null;
					for (int j=0; j<vals.length; j++) {
						// Attributes without a value (e.g. HttpOnly, Secure) carry nothing to copy
						if (vals[j].indexOf("=") < 0) {
							continue;
						}
						String name = vals[j].substring(0, vals[j].indexOf("=")).trim();
						String value = vals[j].substring(vals[j].indexOf("=")+1).trim();
						if (j==0) {
							cookie = new BasicClientCookie(name, value);
						}
						else if (cookie != null) {
							// Names are matched exactly, so only lowercase path and domain are
							// copied, and attributes such as expires are dropped.
							if (name.equals("path")) {
								cookie.setPath(value);
							}
							else if (name.equals("domain")) {
								cookie.setDomain(value);
							}
						}
					}
					newCookieList.add(cookie);
				}
				for (int i=0; i<newCookieList.size(); i++) {
					Utils.getCookieStore().addCookie(newCookieList.get(i));
				}
			}
			
			// The cookie handling above runs before this status check, so it happens even when the
			// fetch fails.
			if (statusLine.getStatusCode() == 200) {
				HttpEntity entity = clientResponse.getEntity();
				
				InputStream in = entity.getContent();
				
				BufferedReader isr = new BufferedReader(new InputStreamReader(in));
				
				String line;
				StringBuilder builder = new StringBuilder();
				while ((line = isr.readLine()) != null) {
					if (line.isEmpty() || line.charAt(0) == '#') {
						builder.append(line + "\n");
					}
					else {
						String rUrl = "";
						if (rootUrlNeeded && !line.matches("https?://.*")) {
							rUrl = getRootUrl(url);
						}
						// The return value of allowProxy is ignored here, and the emitted URL is
						// built from rUrl and line directly.
						Utils.allowProxy(rUrl + line);
						// The match is on a substring, so ".m3u8" anywhere in the line, including
						// its query, selects the playlist route.
						if (line.contains(".m3u8")) {
							builder.append(rootUrl + "/proxy.m3u8?proxyUrl=" + rUrl +URLEncoder.encode(line, "UTF-8") + "\n");
							log(rootUrl + "/proxy?proxyUrl=" + rUrl + URLEncoder.encode(line, "UTF-8"));
						}
						else {
							builder.append(rootUrl + "/video?videoUrl=" + rUrl + URLEncoder.encode(line, "UTF-8") + "\n");
							log(rootUrl + "/video?videoUrl=" + rUrl + URLEncoder.encode(line, "UTF-8"));
						}
					}
				}
				
				return builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		log("getM3U8File - Empty string time");
		return "";
	}
	
	private static String getRootUrl(String url) {
		if (url.indexOf("?") > -1) {
			url = url.substring(0, url.indexOf("?"));
		}
		if (url.lastIndexOf("/") > -1) {
			return url.substring(0, url.lastIndexOf("/") + 1);
		}
		return url;
	}
}
