/*
 * For playvid links, validate makes sure the video has a thumbnail: it uses the alternate image
 * URL when that is well-formed and otherwise scrapes the page. parse scrapes the page for a
 * playable video URL. Both scrapes read the page's flashvars attribute, URL-decode it, split it on
 * "&" and look for one video_vars[...] entry. Pages are fetched through the inherited get on a
 * background thread, so the scrape callbacks arrive there.
 */
package com.ixvotec.twitchswitch.media.validators;

import android.content.Context;

import com.ixvotec.twitchswitch.Utils;
import com.ixvotec.twitchswitch.helpers.Callback;
import com.ixvotec.twitchswitch.media.Video;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayVidValidator extends VideoValidator {
	
	@Override
	public void validate(Context context, final Video video, final Callback<Video> callback) {
		
		String url = video.getUrl();
		
		if(!url.contains("playvid")) {
			
			callback.onResult(video);
			
		} else {
			try {
				// Only checks that the value is well-formed: a null or malformed string throws
				// MalformedURLException and sends control to the page scrape.
				new URL(video.getAlternateImageUrl());
				
				video.setImageUrl(video.getAlternateImageUrl());
				
				callback.onResult(video);
				
			} catch(MalformedURLException e) {
				
				getThumbnail(video.getUrl(), new Callback<String>() {
					@Override
					public void onResult(String imageUrl) {
						if(imageUrl != null) {
							video.setImageUrl(imageUrl);
							
							callback.onResult(video);
						} else {
							// When no thumbnail can be found, the video is dropped by reporting
							// null.
							callback.onResult(null);
						}
					}
				});
			}
		}
		
	}
	
	@Override
	public boolean canParse(String url) {
		
		url = url.toLowerCase();
		
		return url.contains("playvid");
		
	}

	@Override
	public void parse(Context context, String  url, String ip, String port, ParseResult callback) {
		
		this.get(url, new Callback<String>() {
			@Override
			public void onResult(String data) {
				if(data != null) {
					String videoUrl = null;
			    	String flashvars = null;
			    	
			    	Pattern p = Pattern.compile("flashvars=\"(.+?)\"");
			    	Matcher m = p.matcher(data);
			    	
			    	if(m.find()) {
			    		// Escapes left after decoding, such as "%5B", are replaced by hand, and
			    		// "&amp;" becomes "&" so the split below separates every variable.
			    		flashvars = Utils.decodeURIComponent(m.group(1))
			    				.replace("&amp;", "&")
			    				.replace("%5B", "[")
			    				.replace("%5D", "]")
			    				.replace("%2F", "/")
			    				.replace("%3A", ":")
			    				.replace("%3F", "?")
			    				.replace("%3D", "=");
			    	}
			    	
			    	// With no flashvars attribute the array is empty and videoUrl stays null.
			    	String[] vars = flashvars != null ? flashvars.split("&") : new String[0];
			    	
			    	for(int i=0;i<vars.length;i++) {
			    		
			    		String variable = vars[i];
			    		
			    		Matcher match = Pattern.compile("^video_vars\\[video_urls\\]\\[(.+?)\\]=(.+?)$").matcher(variable);
			    		
			    		if(match.find()) {
			    			
			    			String type = match.group(1);
			    			videoUrl = match.group(2);
			    			
			    			break;
			    		}
			    		
			    	}
			    	
			    	// Duration 0 and not audio-only; the URL is null when no matching entry
			    	// exists.
			    	callback.onResult(videoUrl, 0, false);
				} else {
					callback.onResult(null, 0, false);
				}
			}
		});
		
		
	}
	
	/**
	 * Static, so it needs no instance; cb gets the big_thumb value, or null when the fetch fails
	 * or the entry is missing.
	 */
	public static void getThumbnail(String url, final Callback<String> cb) {
		get(url, new Callback<String>() {
			@Override
			public void onResult(String data) {
				if(data != null) {
					String imageUrl = null;
			    	String flashvars = null;
			    	
			    	Pattern p = Pattern.compile("flashvars=\"(.+?)\"");
			    	Matcher m = p.matcher(data);
			    	
			    	if(m.find()) {
			    		flashvars = Utils.decodeURIComponent(m.group(1))
			    				.replace("&amp;", "&")
			    				.replace("%5B", "[")
			    				.replace("%5D", "]")
			    				.replace("%2F", "/")
			    				.replace("%3A", ":")
			    				.replace("%3F", "?")
			    				.replace("%3D", "=");
			    	}
			    	
			    	String[] vars = flashvars != null ? flashvars.split("&") : new String[0];
			    	
			    	for(int i=0;i<vars.length;i++) {
			    		
			    		String variable = vars[i];
			    		
			    		Matcher match = Pattern.compile("^video_vars\\[big_thumb\\]=(.+?)$").matcher(variable);
			    		
			    		if(match.find()) {
			    			imageUrl = match.group(1);
			    			break;
			    		}
			    		
			    	}
			    	
			    	cb.onResult(imageUrl);
			    	
				} else {
					
					cb.onResult(null);
					
				}
			}
		});
		
	}
	
	
	
}
