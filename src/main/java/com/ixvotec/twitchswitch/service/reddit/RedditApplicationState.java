/*
 * Holds the serializable playback and loading flags that RedditApplication changes and sends to
 * the client whenever its state updates.
 */
package com.ixvotec.twitchswitch.service.reddit;

import java.io.Serializable;

public class RedditApplicationState implements Serializable
{
	public String currentVideoId;
	public String currentSubreddit;
	
	public boolean isPaused;

	public boolean redditApiReady = true;
	
	public boolean isRefreshing = false;
	public boolean isLoadingMore = false;
	public boolean isEndOfList = false;
}
