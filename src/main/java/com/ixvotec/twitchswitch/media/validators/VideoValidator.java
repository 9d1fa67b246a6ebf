/*
 * Base for the per-site validators. validate checks or fills in one Video and reports it through a
 * callback, or reports null to drop it; canParse says whether a URL belongs to a site, and parse
 * turns such a URL into a playable stream through ParseResult. get is the page fetcher that
 * subclasses share: it downloads a URL as text on a new thread, with a desktop browser user agent,
 * redirect handling and the HTTP context from Utils.
 */
package com.ixvotec.twitchswitch.media.validators;

import android.content.Context;
import android.util.Log;

import com.ixvotec.twitchswitch.Utils;
import com.ixvotec.twitchswitch.helpers.Callback;
import com.ixvotec.twitchswitch.media.Video;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpProtocolParams;

public abstract class VideoValidator {
	
	public abstract void validate(Context context, Video video, Callback<Video> callback);
	
	public abstract boolean canParse(String url);
	
	public abstract void parse(Context context, String  url, String ip, String port, ParseResult callback);
	
	public interface ParseResult {
		/**
		 * In the shown implementations url is null when nothing playable was found, and duration
		 * is 0.
		 */
		public void onResult(String url, long duration, boolean audioOnly);
	}
	
	/**
	 * Static and protected, so instance parse methods and static getThumbnail helpers in
	 * subclasses can both call it.
	 */
	protected static void get(final String url, final Callback<String> cb) {
		
        new Thread(new Runnable() {

            @Override
            public void run() {

                DefaultHttpClient httpclient = new DefaultHttpClient();
                
                httpclient.setRedirectHandler(new DefaultRedirectHandler());
                
                String userAgent = "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.44 Safari/537.36";
                
                HttpProtocolParams.setUserAgent(httpclient.getParams(), userAgent);
                httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
                
                try {
                	
                	// Every fetched URL is logged at error level under the "WebScraper" tag.
                	Log.e("WebScraper", "WebScraper::URL: " + url);
                    HttpGet get = new HttpGet(url);

                    HttpResponse clientResponse = httpclient.execute(get, Utils.getHttpContext());

                    StatusLine statusLine = clientResponse.getStatusLine();

                    if (statusLine.getStatusCode() == 200) {

                        InputStream in = clientResponse.getEntity().getContent();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        StringBuilder builder = new StringBuilder();

                        String line = null;

                        while ((line = reader.readLine()) != null) {
                            // Each line gets a trailing newline, so subclass patterns that use "."
                            // without DOTALL only match within a single line.
                            builder.append(line + "\n");
                        }

                        // The body is decoded with the platform default charset; the return skips
                        // the null callback below.
                        cb.onResult(builder.toString());
                        return;
                    }
                } catch (ClientProtocolException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                	e.printStackTrace();
                } catch(Exception e) {

                	e.printStackTrace();
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                // Reached on a non-200 status or any caught exception, so callers see null for
                // every failure.
                cb.onResult(null);
            }

        }).start();
    }
	
}
