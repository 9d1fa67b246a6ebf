/*
 * For LiveLeak links, validate uses the alternate image URL as the thumbnail, and parse scrapes
 * the page for an .mp4 file URL. Both tests are case-insensitive substring matches on "liveleak",
 * and validate passes every video on, changed or not.
 */
package com.ixvotec.twitchswitch.media.validators;

import android.content.Context;
import android.util.Log;

import com.ixvotec.twitchswitch.helpers.Callback;
import com.ixvotec.twitchswitch.media.Video;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveLeakValidator extends VideoValidator {
	
	@Override
	public void validate(Context context, Video video, Callback<Video> callback) {
		
		String url = video.getUrl().toLowerCase();
		
		if(url.indexOf("liveleak") != -1) {
			
			video.setImageUrl(video.getAlternateImageUrl());
			
			callback.onResult(video);
			
		} else {
			
			callback.onResult(video);
			
		}
		
	}
	
	@Override
	public boolean canParse(String url) {
		
		url = url.toLowerCase();
		
		return url.contains("liveleak");
		
	}

	@Override
	public void parse(Context context, String url, String ip, String port, ParseResult callback) {
		
		get(url, new Callback<String>() {
			@Override
			public void onResult(String html) {
				String videoUrl = null;
				
				if(html != null) {
					Pattern p = Pattern.compile("(file: \".*?\"),");
			    	Matcher m = p.matcher(html);
			    	
			    	// Each match has the form file: "...", and when several contain ".mp4" the
			    	// last one wins, because videoUrl is overwritten on every hit.
			    	while (m.find()) {
						String url = m.group();
						if(url.contains(".mp4")) {
							Log.e("LiveLeakGetter", "LiveLeakGetter Found URL: " + m.group());
							url = url.substring(url.indexOf("file: \"") + "file: \"".length());
							// The match still ends with the closing quote and comma; dropping the
							// last two characters leaves just the URL.
							url = url.substring(0, url.length() - 2);
							videoUrl = url;
						}
					}
				}
				
				// Reports duration 0 and not audio-only; the URL is null when the fetch failed or
				// no .mp4 entry was found.
				callback.onResult(videoUrl, 0, false);
			}
		});
		
	}
	
}
