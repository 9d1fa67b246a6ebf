/*
 * For Gfycat links, sets a thumbnail URL, queries the site's JSON endpoint, and swaps the video's
 * URL for one on the local web server that streams the webm, also setting a duration. Other URLs
 * are passed on unchanged. The lookup runs on a new thread through the private get, so the
 * callback fires on that thread. canParse always returns false and parse has an empty body, so
 * this class acts only through validate.
 */
package com.ixvotec.twitchswitch.media.validators;

import android.content.Context;
import android.net.Uri;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GfycatValidator extends VideoValidator {
	
	/**
	 * Base of the per-item JSON lookup; the last path segment of the link is appended to it.
	 */
	String apiUrl = "http://gfycat.com/cajax/get/";
	
	@Override
	public void validate(Context context, final Video video, final Callback<Video> callback) {
		
		String url = video.getUrl();
		
		// A plain substring test, so a URL containing "gfycat.com" anywhere, even in its query,
		// takes the lookup path.
		if(url.indexOf("gfycat.com") == -1) {
			
			callback.onResult(video);
			
		} else {
			
			Uri uri = Uri.parse(url);
			
			final String lastSegment = uri.getLastPathSegment();
			
			// Set before the lookup, so the video object keeps this thumbnail even when the lookup
			// later fails.
			video.setImageUrl("https://thumbs.gfycat.com/"+lastSegment+"-thumb50.jpg");
			
			this.get(apiUrl+lastSegment, null, new Callback<JSONObject>() {
				
	            @Override
	            public void onResult(JSONObject data) {
	                if (data != null) {
	                	
	                	try {
	                		JSONObject item = data.getJSONObject("gfyItem");
	                		
	                		// Division of two longs truncates: 95 frames at 30 per second gives 3,
	                		// not 3.17.
	                		Long duration = data.getLong("numFrames") / data.getLong("frameRate");
	                		
	                		// Play the webm through the local proxy on port 5559
	                		String ip = Utils.getIPAddress(true);
	            			// The webm URL first goes through Utils.allowProxy and is then
	            			// percent-encoded into the videoUrl query parameter of the server at
	            			// the device's own IP address.
	            			String url = "http://" + ip + ":" + Utils.getWebserverPort() + "/video?videoUrl=" + Utils.encodeURIComponent(Utils.allowProxy(item.getString("webmUrl")));
	            			
	            			video.setUrl(url);
	            			video.setDuration(duration);
	            			
	                	} catch(JSONException e) {
	                		// On a missing field the video is still passed on below, with the new
	                		// thumbnail but its old URL and duration.
	                		e.printStackTrace();
	                	}
	                	
	                	// Reached after a successful update and after a JSON error alike.
	                	callback.onResult(video);
	                	
	                } else {
	                	
	                	// A failed fetch, from a non-200 status or an exception, drops the video
	                	// by reporting null.
	                	callback.onResult(null);
	                	
	                }
	                
	            }
	            
	        });
		}
		
	}
	
	@Override
	public boolean canParse(String url) {
		
		return false;
		
	}

	@Override
	public void parse(Context context, String url, String ip, String port, ParseResult callback) {
		
	}
	
	/**
	 * Fetches url on a new thread; cb gets the parsed JSON body on HTTP 200 and null on any other
	 * status or a thrown exception.
	 */
	private void get(final String url, final JSONObject data, final Callback<JSONObject> cb) {
		
        new Thread(new Runnable() {

            @Override
            public void run() {

                HttpClient httpclient = new DefaultHttpClient();
                
                try {

                    HttpGet get = new HttpGet(url);

                    get.setHeader("X-Accept", "application/json");

                    get.setHeader("Content-type", "application/json; charset=UTF-8");

                    HttpResponse clientResponse = httpclient.execute(get);

                    StatusLine statusLine = clientResponse.getStatusLine();

                    if (statusLine.getStatusCode() == 200) {

                        InputStream in = clientResponse.getEntity().getContent();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        StringBuilder builder = new StringBuilder();

                        String line = null;

                        while ((line = reader.readLine()) != null) {
                            builder.append(line + "\n");
                        }

                        cb.onResult(new JSONObject(builder.toString()));
                        return;
                    }
                } catch (ClientProtocolException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                	e.printStackTrace();
                } catch(JSONException e) {

                	e.printStackTrace();
                } catch(Exception e) {

                	e.printStackTrace();
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                cb.onResult(null);
            }

        }).start();
    }

}
