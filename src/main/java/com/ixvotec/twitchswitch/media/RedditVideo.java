/*
 * Holds one Reddit post as a playable video, built from a listing entry by parseJSONObject, plus
 * app state such as starred, viewed, playlist and NSFW flags and database ids. Java serialization
 * is customised to write only the id, title, subtitle, URLs, duration and starred flag.
 * getVideoUrls hands the post URL to YouTubePageStreamUriGetter with this object as the result
 * callback, and onResult relays the stream list to the caller and keeps it.
 */
package com.ixvotec.twitchswitch.media;

import com.ixvotec.twitchswitch.helpers.Callback;
import com.ixvotec.twitchswitch.helpers.StringUtils;
import com.ixvotec.twitchswitch.media.parsers.youtube.YouTubePageStreamUriGetter;
import com.ixvotec.twitchswitch.media.parsers.youtube.YoutubeHelper;
import com.ixvotec.twitchswitch.media.parsers.youtube.YoutubeVideo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class RedditVideo extends Video implements Callback<ArrayList<YoutubeVideo>> {
	protected boolean isStarred = false;
	private Callback<ArrayList<YoutubeVideo>> _videoUrlsCallback = null;
	private ArrayList<YoutubeVideo> _videoUrls;
	private Integer databaseId;
	private int position;
	private Boolean viewed = false;
	private int subredditDatabaseId;
	private boolean _isNSFW;
	private boolean inPlaylist;
	public RedditVideo() {
		super();
	}

	public void setIsStarred(boolean star) {
		this.isStarred = star;
	}

	public void setInPlaylist(boolean inPlaylist) {
		this.inPlaylist = inPlaylist;
	}
	
	public boolean inPlaylist() {
		return inPlaylist;
	}
	
	public boolean isStarred() {
		return isStarred;
	}
	
	/**
	 * Any exception is swallowed and the partly filled object returned: fields set before the
	 * failing key keep their values, so a missing "over_18" leaves the NSFW flag false and skips
	 * thumbnail and media.
	 */
	public static RedditVideo parseJSONObject(JSONObject video) {
		RedditVideo obj = new RedditVideo();
		try {
			obj.setId(video.getString("permalink"));
			obj.setUrl(video.getString("url"));
			obj.setTitle(StringUtils.unescapeHtml3(video.getString("title")));
			obj.setIsNSFW(video.getBoolean("over_18"));
			if (video.has("thumbnail")) {
				obj.setAlternateImageUrl(
						video.getString("thumbnail"));
			}
			if (video.has("media")) {
				JSONObject media = video.getJSONObject("media");
				// For embedded media whose type names a YouTube host, the alternate image from the
				// listing thumbnail is replaced by the one YoutubeHelper gives for the post URL.
				if (media.getString("type").contains("youtube.com") || media.getString("type").contains("youtu.be")) {
					String url = video.getString("url");
					String imageUrl = YoutubeHelper.getThumbnailsFromYoutubePage(url);
					obj.setUrl(url);
					obj.setIsStarred(false);
					obj.setAlternateImageUrl(imageUrl);
				}
			}
		} catch (Exception ex) {}
		
		return obj;
	}

	/**
	 * Database id, position, viewed, NSFW, playlist and subreddit id and the fetched stream list
	 * are not written, so they are not restored.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(id);
		out.writeObject(title);
		out.writeObject(subtitle);
		out.writeObject(url);
		out.writeObject(imageUrl);
		out.writeBoolean(isStarred);
		out.writeObject(alternateImageUrl);
		out.writeLong(duration);
	}
		
	/**
	 * Reads must match writeObject field for field and in the same order, or the casts and
	 * primitive reads misalign.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		id = (String) in.readObject();
		title = (String) in.readObject();
		subtitle = (String) in.readObject();
		url = (String) in.readObject();
		imageUrl = (String) in.readObject();
		isStarred = in.readBoolean();
		alternateImageUrl = (String) in.readObject();
		duration = in.readLong();
	}
	
	public void getVideoUrls(Callback<ArrayList<YoutubeVideo>> result) {
		// Only the latest caller is kept; a second call before the first result replaces the first
		// callback.
		_videoUrlsCallback = result;
		YouTubePageStreamUriGetter task = new YouTubePageStreamUriGetter(
				this, 
				new Callback<String>() {
					@Override
					public void onResult(String imageUrl) {
						RedditVideo.this.setImageUrl(imageUrl);
					}
				});
		task.execute(getUrl());
	}
	
	@Override
	public void onResult(ArrayList<YoutubeVideo> result) {
		// The list is cached in _videoUrls even when no callback was set.
		if (_videoUrlsCallback != null) {
			_videoUrlsCallback.onResult(result);
		}
		_videoUrls = result;
		System.out.println("onResulT: " + result.toString());
	}

	public void setViewed(Boolean viewed) {
		this.viewed = viewed;
	}
	
	public boolean isViewed() {
		return viewed;
	}
	
	public Integer getDatabaseId() {
		return databaseId;
	}

	public void setDatabaseId(Integer databaseId) {
		this.databaseId = databaseId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}
	
	public boolean isYoutubeVideo() {
		// Substring test anywhere in the URL, so any URL containing "youtube" or "youtu.be"
		// counts.
		return this.getUrl() != null &&
				(this.getUrl().indexOf("youtube") > -1 || this.getUrl().indexOf("youtu.be") > -1);
	}

	public int getSubredditDatabaseId() {
		return subredditDatabaseId;
	}

	public void setSubredditDatabaseId(int subredditDatabaseId) {
		this.subredditDatabaseId = subredditDatabaseId;
	}

	public boolean isNSFW() {
		return _isNSFW;
	}

	public void setIsNSFW(boolean NSFW) {
		this._isNSFW = NSFW;
	}
	
	
}
