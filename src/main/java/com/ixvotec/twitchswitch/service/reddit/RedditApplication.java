/*
 * Drives Chromecast playback of a stored Reddit video playlist and feeds subreddit listings to a
 * connected browser client. The playlist position is kept in RedditSettings as an index into
 * RedditDatabase, and -1 means nothing is selected. onNext, onPrevious, playCurrent and
 * videoSelected pick a video by position and pass it to loadVideo, which resolves a stream URL
 * through VideoGetter and hands it to ServiceChromecast. Client requests start RedditClient loads,
 * and its callbacks store videos and update the shared RedditApplicationState, which sendState
 * pushes through RedditConnector. A Handler runnable saves the playback position every ten seconds
 * until onDestroy.
 */
package com.ixvotec.twitchswitch.service.reddit;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.Utils;
import com.ixvotec.twitchswitch.analytics.RedditAnalytics;
import com.ixvotec.twitchswitch.chromecast.ServiceChromecast;
import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.media.RedditClient;
import com.ixvotec.twitchswitch.media.RedditClientHandler;
import com.ixvotec.twitchswitch.media.RedditVideo;
import com.ixvotec.twitchswitch.media.Subreddit;
import com.ixvotec.twitchswitch.media.VideoGetter;
import com.ixvotec.twitchswitch.media.parsers.youtube.YouTubePageStreamUriGetter;
import com.ixvotec.twitchswitch.media.validators.VideoValidator;
import com.ixvotec.twitchswitch.service.VideostreamTVService;
import com.ixvotec.twitchswitch.service.VideostreamTVServiceApplication;
import com.ixvotec.twitchswitch.servicepipe.service.RedditConnector;
import com.ixvotec.twitchswitch.settings.RedditSettings;

import java.util.UUID;

import javax.inject.Inject;

public class RedditApplication extends VideostreamTVServiceApplication implements
		RedditConnector.RedditConnectorHandler, RedditClientHandler
{
	/**
	 * Holds the flags and ids the client shows; changes reach the client only when sendState is
	 * called.
	 */
	RedditApplicationState _state;

	@Inject
	RedditConnector _serviceConnector;

	@Inject
	ServiceChromecast _chromecast;

	@Inject
	RedditSettings _settings;

	@Inject
	RedditDatabase _db;
	
	@Inject
	RedditAnalytics _analytics;

	@Inject
	VideoGetter _videoGetter;

	private void log(String thingToLog)
	{
		Log.e("RedditApplication", "[RedditApplication] " + thingToLog);
	}

	/**
	 * Reddit API for interacting with Reddit
	 */
	RedditClient _currentRedditClient;

	/**
	 * For dynamically getting the video's URL when in current playlist
	 */
	YouTubePageStreamUriGetter _currentUriGetter = null;

	RedditVideo _currentVideo;
	
	/**
	 * Created with no Looper argument, so it posts updateData to the looper of the thread that
	 * builds this object.
	 */
	Handler handler = new Handler();
	/**
	 * Saves playback position and sends progress analytics, then reschedules itself every 10000 ms
	 * until onDestroy.
	 */
	private Runnable updateData = new Runnable()
	{
		public void run()
		{			
			savePosition();

			// send periodic progress analytics while a video is playing
			if(_chromecast.isPlaying() && _currentRedditClient != null && _currentVideo != null)
			{
				_analytics.sendChromecastConnectedProgress(_currentVideo.getTitle(), _settings.getChromecastConnectedCount());
				_analytics.sendSubredditProgress(_state.currentSubreddit);
			}
			
			// Reposts itself, so the chain keeps running until onDestroy removes the callback.
			handler.postDelayed(updateData, 10000);
		}
	};

	public RedditApplication(VideostreamTVService service)
	{
		super(service);

		_state = new RedditApplicationState();

		// The injected fields must already be set when super(service) returns, or these calls
		// would fail on null.
		_serviceConnector.setHandler(this);

		// The random id is made once and persisted, so analytics identify the same user on later
		// runs.
		if(_settings.getUserId() == null)
		{
			_settings.setUserId(UUID.randomUUID().toString());
		}
		
		_analytics.identify(_settings.getUserId());
		
		// Starts false here, while RedditApplicationState itself defaults to true.
		_state.redditApiReady = false;

		// Restores the last selected playlist video without starting it; playback begins only when
		// playCurrent or onChromecastConnected loads it.
		int currentPosition = getPlaylistPosition();

		if(currentPosition > -1)
		{
			RedditVideo currentVideo = _db.getPlaylistVideo(currentPosition);

			if(currentVideo != null)
			{
				_currentVideo = currentVideo;
				_state.currentVideoId = currentVideo.getId();
			}
		}
		
		// The first save and analytics tick comes 10 seconds after construction.
		handler.postDelayed(updateData, 10000);
	}

	@Override
	public boolean hasNextControl()
	{
		return true;
	}

	@Override
	public boolean hasPreviousControl()
	{
		return true;
	}

	@Override
	public boolean hasPlayPauseControl()
	{
		return true;
	}

	private void setPlaylistPosition(int position)
	{
		_settings.setPlaylistPosition(position);
	}

	private int getPlaylistPosition()
	{
		return _settings.getPlaylistPosition();
	}

	// //////////////////////////////////////////////
	// Playback Interaction
	// //////////////////////////////////////////////

	/**
	 * Play next item in queue
	 */
	@Override
	public void onNext()
	{
		log("onNext");

		int currentPosition = getPlaylistPosition();

		// Example: with 3 videos at position 1 it moves to 2, while at position 2 (the last) or at
		// -1 it stops playback.
		if(currentPosition > -1 && currentPosition < _db.getPlaylistCount() - 1)
		{
			// Taken before the current video changes, so auto-remove deletes the video just watched
			// and not the new one. It is null when the current video was removed already.
			RedditVideo previousVideo = _currentVideo;
			
			currentPosition++;
			setPlaylistPosition(currentPosition);

			// If the database has no video at this index, loadVideo receives null and stops
			// playback.
			_currentVideo = _db.getPlaylistVideo(currentPosition);

			loadVideo(_currentVideo);
			
			// if we are auto removing, remove the play we just watched
			if(_settings.isAutoRemoveEnabled() && previousVideo != null)
			{
				removeVideoFromPlaylist(previousVideo.getId());
			}
		}
		else
		{
			stopVideo();
			sendState();
		}

	}

	/**
	 * Play previous item from history
	 */
	@Override
	public void onPrevious()
	{
		log("onPrevious");

		int currentPosition = getPlaylistPosition();

		// Positions 0 and -1 both stop playback, and there is no wrap-around to the end.
		if(currentPosition > 0)
		{
			currentPosition--;
			setPlaylistPosition(currentPosition);

			_currentVideo = _db.getPlaylistVideo(currentPosition);

			loadVideo(_currentVideo);
		}
		else
		{
			stopVideo();
		}
	}

	@Override
	public void redditRadioEnabled()
	{
		appendRadioVideo();
	}

	public void playCurrent()
	{
		if(_currentVideo != null)
		{
			loadVideo(_currentVideo);
		}
		else
		{
			int count = _db.getPlaylistCount();
			int currentPosition = getPlaylistPosition();

			if(currentPosition < count)
			{
				_currentVideo = _db.getPlaylistVideo(currentPosition);

				loadVideo(_currentVideo);
			}
			else if(currentPosition == count && count > 0)
			{
				currentPosition--;
				setPlaylistPosition(currentPosition);
				_currentVideo = _db.getPlaylistVideo(currentPosition);
				loadVideo(_currentVideo);
			}
			else
			{
				stopVideo();
			}
		}
	}

	/**
	 * Stops Chromecast playback and resets the playlist position and current
	 * video state.
	 */
	private void stopVideo()
	{
		// The -1 position lets addVideoToPlaylist start the next added video on its own.
		setPlaylistPosition(-1);
		_currentVideo = null;
		_state.currentVideoId = null;
		_chromecast.stopVideo();
		_service.updateMedia(null);
		sendState();

		// Progress is reported as 0 of 1, which gives the client a nonzero total.
		_service._serviceConnector.onChromecastProgressUpdated(0, 1);
	}

	/**
	 * Start ChromeCast video playback.
	 */
	private void loadVideo(RedditVideo video)
	{
		loadVideo(video, true);
	}

	private void loadVideo(RedditVideo video, final boolean autoStart)
	{
		if(video == null)
		{
			stopVideo();

			return;
		}

		// Callers set _currentVideo before this call, so onChromecastConnected can load it once
		// the connection is up.
		if(!_chromecast.isConnected())
		{
			_serviceConnector.connectToChromecast();
			return;
		}

		_db.videoLoaded(video.getId());

		_analytics.sendChannelLoaded(video.getTitle());
		
		_currentVideo = video;
		_state.currentVideoId = video.getId();

		// Seconds to milliseconds; for example, 90 becomes 90000.
		final long duration = video.getDuration() * 1000;
		
		// An earlier stream lookup is not canceled (_currentUriGetter is never set), but onResult
		// drops its result once its video is no longer current, so it cannot replace this video.
		if(_currentUriGetter != null)
		{
			_currentUriGetter.cancel(true);
		}

		final RedditVideo finalVideo = video;

		// Progress is reset to zero for the new duration and the timer stays stopped until
		// onResult restarts it with the resolved stream.
		_service._serviceConnector.onChromecastProgressUpdated(0, duration);
		_service.stopProgressTimer();		
		
		_videoGetter.getUrl(video.getUrl(), Utils.getIPAddress(true), String.valueOf(Utils.getWebserverPort()), new VideoValidator.ParseResult(){
			@Override
			public void onResult(String url, long startPosition, boolean isAudio)
			{
				if(finalVideo != _currentVideo)
				{
					return;
				}

				log("Attempting to load: " + url);
				
				// A null URL means no stream was found, so playback skips on through onNext, which
				// stops at the end of the playlist.
				if(url != null)
				{				
					// Audio is loaded without a start position, while video resumes at the
					// startPosition returned by the getter.
					if(isAudio)
					{
						_chromecast.loadAudio(url, finalVideo.getTitle(), finalVideo.getSubtitle(), finalVideo.getImageUrl(), autoStart);
					}
					else
					{
						_chromecast.loadMedia(url, finalVideo.getTitle(), finalVideo.getSubtitle(), finalVideo.getImageUrl(), startPosition, autoStart);
					}
					
					_currentUriGetter = null;
					_service._serviceConnector.onChromecastProgressUpdated(startPosition, duration);
					_service.startProgressTimer();
				}
				else
				{
					onNext();
				}
			}
		});

		_serviceConnector.onVideoSelected(video.getId());
		_service.updateMedia(video);

		// Tops up the playlist after every load, so radio keeps a next video queued.
		appendRadioVideo();
	}

	@Override
	public void onPlay()
	{
		_chromecast.playVideo();
	}

	@Override
	public void onPause()
	{
		_chromecast.pauseVideo();
	}

	@Override
	public void onChromecastConnected()
	{
		// The count is later read by updateData's progress analytics.
		_settings.incrementChromecastConnectedCount();
		_analytics.sendChromecastConnected();
		
		// Plays the video that was held back while the connection was being requested.
		if(_currentVideo != null)
		{
			loadVideo(_currentVideo, true);
			appendRadioVideo();
		}
		else
		{
			_service.updateMedia(null);
		}
	}

	@Override
	public void onChromecastDisconnected()
	{}

	@Override
	public void onChromecastPlaying()
	{
		_state.isPaused = false;
	}

	@Override
	public void onChromecastPaused()
	{
		// The position is saved before the paused flag is set.
		savePosition();
	
		_state.isPaused = true;
	}

	@Override
	public void onChromecastBuffering()
	{}

	@Override
	public void onChromecastVideoFinished()
	{
		if(_currentVideo != null)
		{
			// Marked viewed before onNext, which may also remove it from the playlist when
			// auto-remove is on.
			_currentVideo.setViewed(true);
			_db.setVideoViewed(_currentVideo);
		}
		
		onNext();
	}

	@Override
	public void onChromecastVideoCanceled()
	{
		log("onChromecastVideoCanceled");
	}

	@Override
	public void onChromecastVideoError()
	{
		log("onChromecastVideoError");

		onNext();
	}

	@Override
	public void onChromecastVideoInterrupted()
	{
		log("onChromecastVideoInterrupted");
	}

	@Override
	public void onChromecastProgress(long progress, long duration)
	{
	}

	// //////////////////////////////////////////////
	// Reddit Browser Interaction
	// //////////////////////////////////////////////

	@Override
	public void onClientRegistered()
	{
		// The first registration restores the last subreddit, and later ones only resend the
		// state; a null last subreddit makes subredditSelected do nothing.
		if(_state.currentSubreddit == null)
		{
			String lastSubreddit = _settings.getLastSubreddit();
			subredditSelected(lastSubreddit);
		}
		else
		{
			sendState();
		}
	}

	@Override
	public void videoSelected(String videoId)
	{
		log("videoSelected " + videoId);

		// Selection continues while unconnected, and loadVideo then keeps the video current so the
		// connect callback plays it.
		if(!_chromecast.isConnected())
		{
			_serviceConnector.connectToChromecast();
		}

		// don't restart the current video
		if(!videoId.equals(_state.currentVideoId))
		{
			// Only videos already in the playlist can be selected; an unknown id gives -1 and is
			// ignored.
			int playlistPosition = _db.getPlaylistPosition(videoId);

			if(playlistPosition > -1)
			{
				RedditVideo selectedVideo = _db.getPlaylistVideo(playlistPosition);
	
				if(selectedVideo != null)
				{
					setPlaylistPosition(playlistPosition);
					_currentVideo = selectedVideo;
					_state.currentVideoId = selectedVideo.getId();

					loadVideo(_currentVideo);
					sendState();
				}
			}
		}
	}

	@Override
	public void archiveVideo(String videoId)
	{
		Toast.makeText(_service, _service.getResources().getString(R.string.video_archived_text), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void refresh()
	{
		// not yet initialized
		if(_currentRedditClient == null)
		{
			return;
		}

		_currentRedditClient.refreshTopVideos();
	
		// Cleared again by onRefreshComplete, or by onComplete once the client is no longer
		// refreshing.
		_state.isRefreshing = true;
		sendState();
	}

	@Override
	public void subredditSelected(String subreddit)
	{
		if(subreddit != null)
		{
			_state.redditApiReady = false;

			// clear the stored videos of this subreddit before reloading it
			_db.removeSubredditVideos(subreddit);

			_settings.setLastSubreddit(subreddit);

			// The subreddit must already exist in the database; otherwise only the cleared videos
			// and the saved last subreddit change.
			Subreddit redditSubreddit = _db.getSubreddit(subreddit);

			if(redditSubreddit != null)
			{
				_state.currentSubreddit = redditSubreddit.getName();

				if(_currentRedditClient != null)
				{
					// Old-client callbacks for another subreddit are also dropped by the
					// currentSubreddit checks in onVideoAdded and onComplete.
					_currentRedditClient.clear();
				}

				_currentRedditClient = RedditClient.getClientInstance(_service, subreddit, this);

				_state.isLoadingMore = true;
				_state.isRefreshing = true;
				_state.isEndOfList = false;

				// The state is sent before loading starts, so the client shows the loading flags
				// right away.
				sendState();

				_currentRedditClient.loadVideos();
			}
		}
	}

	@Override
	public void loadMoreVideos()
	{
		// not yet initialized
		if(_currentRedditClient == null)
		{
			return;
		}

		// already loading another load request
		if(_state.isLoadingMore == true)
		{
			return;
		}

		_currentRedditClient.loadMoreVideos();

		_state.isLoadingMore = true;
		_state.isEndOfList = false;

		sendState();
	}

	@Override
	public void addVideoToPlaylist(String videoId)
	{
		RedditVideo video = _db.getVideoById(videoId);
		
		if(video == null)
		{
			return;
		}

		_db.addToPlaylist(video);
		
		_serviceConnector.onVideoAddedToPlaylist(video.getId());

		// Example: after stopVideo leaves the position at -1, the added video's index becomes the
		// position and playback starts.
		if(getPlaylistPosition() == -1)
		{
			setPlaylistPosition(_db.getPlaylistPosition(video.getId()));
			playCurrent();
		}
	}

	@Override
	public void removeVideoFromPlaylist(String videoId)
	{
		int playlistPosition = _db.getPlaylistPosition(videoId);

		if(playlistPosition > -1)
		{
			// mark it as viewed
			RedditVideo video = _db.getPlaylistVideo(_db.getPlaylistPosition(videoId));
			_db.setVideoViewed(video);
			
			// remove it from the playlist
			_db.removePlaylistVideo(playlistPosition);
			
			int currentPlaylistPosition = getPlaylistPosition();
			// Example with current 3: removing 1 moves current to 2, the same video; removing
			// current 3 sets 2 and onNext plays the video that moved into 3; removing 0 while
			// current is 0 keeps 0, which now holds the next video.
			if(playlistPosition < currentPlaylistPosition)
			{
				setPlaylistPosition(currentPlaylistPosition - 1);
			}
			else if(playlistPosition == 0 && (_db.getPlaylistCount() >= 1))
			{
				_currentVideo = null;

				if(_chromecast.isConnected())
				{
					playCurrent();
				}
			}
			else if(playlistPosition == currentPlaylistPosition)
			{
				setPlaylistPosition(currentPlaylistPosition - 1);
				_currentVideo = null;

				if(_chromecast.isConnected())
				{
					onNext();
				}
			}

			// top up the playlist with a radio video if needed
			appendRadioVideo();

			_serviceConnector.onVideoRemovedFromPlaylist(videoId);
		}
	}

	@Override
	public void onVideoAdded(String subreddit, RedditVideo video)
	{
		// Callbacks for any other subreddit, such as one from a replaced client, are ignored.
		if(_state.currentSubreddit != null && subreddit.equals(_state.currentSubreddit))
		{
			_db.updateOrAddSubredditVideo(subreddit, video, false);
			_serviceConnector.onVideoAdded(video);
		}
	}

	@Override
	public void onComplete(String subreddit, boolean endOfList)
	{
		if(_state.currentSubreddit != null && subreddit.equals(_state.currentSubreddit))
		{
			_state.isLoadingMore = false;

			// ensure there are at least x videos for auto play
			if(!endOfList && _db.getRedditRadioVideoCount(subreddit) < 5)
			{
				log("Not eough reddit radio videos - loading more...");
				loadMoreVideos();
			}

			else if(endOfList)
			{
				log("END OF LIST");

				_state.isLoadingMore = false;
				// isRefreshing stays true while the client is still refreshing, and
				// onRefreshComplete clears it later.
				if(!_currentRedditClient.isRefreshing())
				{
					_state.isRefreshing = false;
				}

				_state.isEndOfList = true;

				sendState();
			}
			else
			{
				_state.isLoadingMore = false;
				if(!_currentRedditClient.isRefreshing())
				{
					_state.isRefreshing = false;
				}

				sendState();
			}
		}
	}

	@Override
	public void onVideoPrepended(String subreddit, RedditVideo video)
	{
		if(subreddit.equals(_state.currentSubreddit))
		{
			// The true flag stores the video as prepended, where onVideoAdded passes false.
			_db.updateOrAddSubredditVideo(subreddit, video, true);
		}
	}

	@Override
	public void onRefreshComplete(String subreddit)
	{
		if(subreddit.equals(_state.currentSubreddit))
		{
			_state.isRefreshing = false;

			sendState();
		}
	}

	/**
	 * Append radio video if radio is on and it looks like the playlist will run
	 * out
	 */
	public void appendRadioVideo()
	{
		int currentplaylistPosition = getPlaylistPosition();

		// only add a video if radio is enabled, chromecast is connected and the last playlist video is current
		if(_settings.isRadioEnabled() && _chromecast.isConnected() && currentplaylistPosition == _db.getPlaylistCount() - 1)
		{
			RedditVideo radioVideo = _db.getRedditRadioVideo(_state.currentSubreddit);

			if(radioVideo != null)
			{
				addVideoToPlaylist(radioVideo.getId());
			}

			// Uses the same threshold of 5 as onComplete for fetching more radio candidates.
			if(_db.getRedditRadioVideoCount(_state.currentSubreddit) < 5)
			{
				loadMoreVideos();
			}
		}
	}

	public void savePosition()
	{
		// Zero progress means nothing has played, so nothing is saved.
		if(_state.currentVideoId != null && _chromecast.getProgress() > 0)
		{
			long videoDuration = _chromecast.getDuration();
			long videoCurrentTime = _chromecast.getProgress();
	
			if(_state.currentSubreddit != null && _currentVideo != null)
			{
				// long milliseconds are narrowed to int, and the duration is kept in seconds as the
				// validators write it. This holds to about 24 days before overflow.
				_currentVideo.setDuration((int)videoDuration / 1000);
				// Both values are set only on the in-memory RedditVideo, and this method does not
				// write them to _db.
				_currentVideo.setPosition((int)videoCurrentTime);
			}
		}
	}

	/**
	 * we always update the data - we just have variables controlling the UI
	 * state
	 */
	private void sendState()
	{
		_serviceConnector.onStateUpdated(_state);
	}

	@Override
	public RedditDatabase getDb()
	{
		return _db;
	}

	@Override
	public void onDestroy()
	{
		_analytics.flushMixpanel();
		// Ends the 10 second updateData chain.
		handler.removeCallbacks(updateData);
	}

}
