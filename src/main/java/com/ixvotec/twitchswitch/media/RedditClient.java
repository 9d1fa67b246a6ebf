/*
 * Loads a subreddit's videos and passes them to a RedditClientHandler, each tagged with the
 * subreddit name. loadVideos pairs a new RedditProvider with a VideoSearch that runs every fetched
 * video through the validators, and this client, as the search's handler, forwards what survives
 * and the end of each batch. loadMoreVideos pages on the provider that loadVideos created.
 * refreshTopVideos runs a separate provider and search whose results are reported as prepended.
 * clear cancels whichever searches exist.
 */
package com.ixvotec.twitchswitch.media;

import android.content.Context;
import android.util.Log;

import com.ixvotec.twitchswitch.media.providers.RedditProvider;
import com.ixvotec.twitchswitch.media.validators.GfycatValidator;
import com.ixvotec.twitchswitch.media.validators.LiveLeakValidator;
import com.ixvotec.twitchswitch.media.validators.PlayVidValidator;
import com.ixvotec.twitchswitch.media.validators.RedditVideoWatchedValidator;
import com.ixvotec.twitchswitch.media.validators.SoundCloudValidator;
import com.ixvotec.twitchswitch.media.validators.VimeoValidator;
import com.ixvotec.twitchswitch.media.validators.XHamsterValidator;
import com.ixvotec.twitchswitch.media.validators.YoutubeValidator;

import java.util.HashMap;

/**
 * A client that queries Reddit for videos posted.
 * 
 * Notes: 
 *  - The passed in handler will retrieve RedditVideo instances, 
 *  which are returned from VideoSearch.
 */
public class RedditClient implements VideoSearch.VideoSearchHandler {
	private final static int SEARCH_LIMIT = 50;
	private String _subredditName;
	private Context _context;
	/**
	 * Static, so clients outlive any one caller; keyed by the subreddit name as given, with the
	 * front page marker as its own key.
	 */
	private static HashMap<String, RedditClient> clientInstanceMap = new HashMap<String, RedditClient>();
	private RedditClientHandler _handler;
	private RedditProvider _currentProvider;
	private VideoSearch _currentSearch;
	private VideoSearch _currentRefreshSearch;
	private RedditProvider _currentRefreshProvider;
	
	/**
	 * One client is kept per subreddit name for the life of the process and reused while the
	 * handler is the same. A new handler (the service created again in the same process) gets a new
	 * client, so results reach the live handler and not the one of the old service.
	 */
	public static RedditClient getClientInstance(Context context, String subredditName, RedditClientHandler handler) {
		final RedditClient client;
		// The handler is compared by identity; a mismatch replaces the map entry, and the old
		// client is then no longer returned here.
		if (clientInstanceMap.containsKey(subredditName) && clientInstanceMap.get(subredditName)._handler == handler) {
			client = clientInstanceMap.get(subredditName);
		} else {
			client = new RedditClient(context, handler, subredditName);
			clientInstanceMap.put(subredditName, client);
		}
		return client;
	}
	
	private RedditClient(Context context, RedditClientHandler handler, String subredditName) {
		_handler = handler;
		_subredditName = subredditName;
		_context = context;
	}
	
    private String getSearchName() {
		String searchName = _subredditName;
		// The front page marker is swapped for the name stored in the database on every call, so
		// each load uses the current value.
		if (_subredditName.equals(Subreddit.FRONTPAGE)) {
			searchName = _handler.getDb().getFrontPageName();
		}
		return searchName;
	}
    
	public void loadVideos() {
		_currentProvider = new RedditProvider(_context, getSearchName());
		// VideoSearch runs the validators in this order and drops a video as soon as one returns
		// null, so the watched validator runs first.
		_currentSearch = new VideoSearch(
								_context,
								_currentProvider, 
								this, 
								new RedditVideoWatchedValidator(_handler.getDb()),
								new YoutubeValidator(),
								new GfycatValidator(),
								new SoundCloudValidator(),
								new VimeoValidator(),
								new XHamsterValidator(),
								new PlayVidValidator(),
								new LiveLeakValidator());
		// The VideoSearch constructor registers the search as this provider's handler, so
		// searching starts only after that search exists.
		_currentProvider.search(
				_currentProvider.getVideos(SEARCH_LIMIT));
	}
	
	/**
	 * Needs loadVideos to have run first, since _currentProvider is null until then.
	 */
	public void loadMoreVideos() {
		// Uses the same provider instance for pagination
		_currentProvider.search(
				_currentProvider.getMoreVideos());
	}
	
	public void refreshTopVideos() {
		_currentRefreshProvider = new RedditProvider(_context, getSearchName());
		_currentRefreshSearch = new VideoSearch(
								_context,
								_currentRefreshProvider,
								new VideoSearch.VideoSearchHandler() {
									@Override
									public void onVideoAdded(Video video) {
										_handler.onVideoPrepended(_subredditName, (RedditVideo) video);
									}
									@Override
									public void onBatchComplete() {
										_handler.onRefreshComplete(_subredditName);
										// Clearing the refresh provider is what makes isRefreshing
										// return false.
										_currentRefreshProvider = null;
										_currentRefreshSearch = null;
									}
								},
								new RedditVideoWatchedValidator(_handler.getDb()),
								new YoutubeValidator(),
								new GfycatValidator(),
								new SoundCloudValidator(),
								new VimeoValidator(),
								new XHamsterValidator(),
								new PlayVidValidator(),
								new LiveLeakValidator());
				
		// get 100 here for full refresh
		_currentRefreshProvider.search(
				_currentRefreshProvider.getVideos(100));
	}

	public void clear() {
		if (_currentSearch != null) {
			_currentSearch.cancel();
		}
		if (_currentRefreshSearch != null) {
			_currentRefreshSearch.cancel();
		}
	}
	
	/**
	 * True from refreshTopVideos until its batch completes; clear does not reset it.
	 */
	public boolean isRefreshing() {
		return _currentRefreshProvider != null;
	}
	
	@Override
	public void onVideoAdded(Video baseVideo) {
		// The cast assumes every video reaching this point is a RedditVideo.
		RedditVideo video = (RedditVideo) baseVideo;
		if (video != null && video.getUrl() != null) {
			_handler.onVideoAdded(_subredditName, video);
		}
	}
	
	@Override
	public void onBatchComplete() {
		Log.w("RedditClient", "Batch Complete: " + _currentProvider.getReturnedCount());
		// isComplete is true when the provider returned fewer than SEARCH_LIMIT-1 items: 30
		// returned gives 30 < 49, true, so no more pages; 49 or 50 gives false.
		_handler.onComplete(_subredditName, _currentProvider.getReturnedCount() < SEARCH_LIMIT-1);
	}
	
}
