/*
 * For SoundCloud links, validate replaces the thumbnail with one from the oEmbed endpoint and
 * drops the video when none is found, while parse scrapes a track page for its stream URL and
 * reports it as audio only. Other URLs pass validate unchanged. Both use the inherited background
 * get, so their callbacks run on that thread.
 */
package com.ixvotec.twitchswitch.media.validators;

import android.content.Context;

import com.ixvotec.twitchswitch.Utils;
import com.ixvotec.twitchswitch.helpers.Callback;
import com.ixvotec.twitchswitch.media.Video;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundCloudValidator extends VideoValidator {

	@Override
	public void validate(Context context, final Video video, final Callback<Video> callback) {
		
		String url = video.getUrl();
		
		if(url.indexOf("soundcloud.com") == -1) {
			callback.onResult(video);
		} else {
			getThumbnail(video.getUrl(), new Callback<String>() {
				@Override
				public void onResult(String imageUrl) {
					if(imageUrl != null) {
						video.setImageUrl(imageUrl);
						
						callback.onResult(video);
					} else {
						callback.onResult(null);
					}
				}
			});
		}
		
	}
	
	public static void getThumbnail(String url, final Callback<String> cb) {
		String encodedUrl = Utils.encodeURIComponent(url);
		// The page URL is encoded so that it fits into the url query parameter of the oEmbed
		// request.
		String finalUrl = "http://soundcloud.com/oembed?url="+encodedUrl+"&format=json";
		
		get(finalUrl, new Callback<String>() {
    		@Override
    		public void onResult(String data) {
    			try {
	    			// A null body from a failed fetch makes this constructor throw, and so does a
	    			// missing thumbnail_url below; both land in the catches and end with
	    			// cb.onResult(null).
	    			JSONObject res = new JSONObject(data);
	    			String thumbnailUrl = res.getString("thumbnail_url");
	    			
	    			cb.onResult(thumbnailUrl);
	    			// Skips the null callback, so cb is called only once on success.
	    			return;
    			} catch(JSONException e) {
    				e.printStackTrace();
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    			
    			cb.onResult(null);
    		}
		});
		
	}
	
	@Override
	public boolean canParse(String url) {
		
		url = url.toLowerCase();
		
		return url.contains("soundcloud");
		
	}

	@Override
	public void parse(Context context, String url, String ip, String port, ParseResult callback) {
		
		this.get(url, new Callback<String>() {
            @Override
            public void onResult(String data) {
                if (data != null) {
                	
                	String trackJson = null;
                	
                	// Extracts the JSON argument passed to window.SC.bufferTracks.push(...)
                	Pattern p = Pattern.compile("(window\\.SC\\.bufferTracks\\.push\\().+(?=\\);)");
                	Matcher m = p.matcher(data);
                	
                	if(m.find()) {
                		// Example: "window.SC.bufferTracks.push({"streamUrl":"x"});" matches up to
                		// just before ");", and cutting off group(1)'s length leaves
                		// {"streamUrl":"x"}; the greedy ".+" reaches the last ");" on that line.
                		trackJson = m.group(0).substring(m.group(1).length());
                	}
                	
                	if(trackJson != null) {
                		try {
                			JSONObject obj = new JSONObject(trackJson);
                		
                			String urlStr = obj.getString("streamUrl");
                			
                			// Duration 0 and audio-only; every failure path below also reports
                			// audio-only with a null URL.
                			callback.onResult(urlStr, 0, true);
                			
                		} catch (JSONException e) {
							e.printStackTrace();
							callback.onResult(null, 0, true);
						}
                	} else {
                		callback.onResult(null, 0, true);
                	}
                }else {
                	callback.onResult(null, 0, true);
                }
            }
        });
		
	}
}
