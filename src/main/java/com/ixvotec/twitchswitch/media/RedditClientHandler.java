/*
 * Receives a RedditClient's videos and its page and refresh completions, each tagged with the
 * subreddit name, and supplies the database it reads.
 */
package com.ixvotec.twitchswitch.media;

import com.ixvotec.twitchswitch.database.RedditDatabase;

public interface RedditClientHandler {
	public void onComplete(String subredditName, boolean isComplete);
	public void onRefreshComplete(String subredditName);
	public void onVideoAdded(String subredditName, RedditVideo video);
	public void onVideoPrepended(String subredditName, RedditVideo video);
	public RedditDatabase getDb();
}
