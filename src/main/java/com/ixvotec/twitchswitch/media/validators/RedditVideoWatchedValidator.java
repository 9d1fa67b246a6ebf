/*
 * Filters out videos already stored in the Reddit database: validate looks the video up by id and
 * passes it on only when no stored row is found, otherwise it reports null. The lookup and the
 * callback run on the caller's thread. It claims no URLs and parse has an empty body.
 */
package com.ixvotec.twitchswitch.media.validators;

import android.content.Context;

import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.helpers.Callback;
import com.ixvotec.twitchswitch.media.RedditVideo;
import com.ixvotec.twitchswitch.media.Video;

public class RedditVideoWatchedValidator extends VideoValidator {

	RedditDatabase _db;
	
	public RedditVideoWatchedValidator(RedditDatabase db) {
		_db = db;
	}
	
	@Override
	public void validate(Context context, Video video, Callback<Video> callback) {
		
		RedditVideo dbVideo = _db.getVideoById(video.getId());
		
		if(dbVideo == null) {
			
			callback.onResult(video);
			
		} else {
			
			callback.onResult(null);
			
		}
		
	}

	@Override
	public boolean canParse(String url) {
		
		return false;
		
	}

	@Override
	public void parse(Context context, String url, String ip, String port, ParseResult callback) {
		
		
		
	}
	

}
