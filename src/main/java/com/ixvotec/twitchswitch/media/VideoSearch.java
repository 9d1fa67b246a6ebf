package com.ixvotec.twitchswitch.media;

import android.content.Context;
import android.os.Handler;

import com.ixvotec.twitchswitch.helpers.Callback;
import com.ixvotec.twitchswitch.media.providers.VideoProvider;
import com.ixvotec.twitchswitch.media.validators.VideoValidator;
import com.ixvotec.twitchswitch.service.CrashReportService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * The VideoSearch class sets up a "life cycle" for retrieving
 * and validating Videos retrieved by a VideoProvider.
 * 
 * The framework works in this order: VideoProvider --> (VideoSearch <--> VideoValidator)* --> Video
 * 
 * Each validator returns a non-null video to pass it on to the next one,
 * or null to drop it.
 */
public class VideoSearch implements VideoProvider.VideoProviderHandler 
{
	private volatile List<VideoValidator> _validatorList = new ArrayList<VideoValidator>();
	private Context _context;
	private VideoProvider _provider;
	private volatile VideoSearchHandler _handler;
	private volatile Queue<Video> _videoQueue = new LinkedList<Video>();
	private volatile boolean _isHandlerRunning = false;
	private volatile boolean _isCancelled = false;
	
	
	/**
	 * Handler() binds to the looper of the constructing thread, so VideoSearch must be created on
	 * a thread that has one. All queue processing then runs on that thread.
	 */
	private volatile Handler _processItemHandler = new Handler();
	private volatile Runnable _processItemThread = new Runnable() {  
		@Override
		public void run() {
			if (!_videoQueue.isEmpty())
				try {
					validate(_videoQueue.remove(), 0);
				} catch (NoSuchElementException ex) {
					CrashReportService.logException(_context, ex, false);
					stopRunner();
				}
			else {
				stopRunner();
				
				// The runner is stopped before the handler is told. A video queued later then
				// starts a fresh runner through startRunner.
				_handler.onBatchComplete();
			}
		} 
	};  
	
	
	public VideoSearch(Context context, VideoProvider provider, VideoSearchHandler handler, VideoValidator... validatorList) {
		_context = context;
		_provider = provider;
		_handler = handler;
		_provider.setHandler(this);
		
		for (VideoValidator validator : validatorList) {
			_validatorList.add(validator);
		}
	}
	
	@Override
	public void onVideoAdded(Video video) {
		_videoQueue.add(video);
		startRunner();
	}
	
	private void startRunner() {
		if (!_isHandlerRunning) {
			_isHandlerRunning = true;
			// The first item waits 500 ms. Each later item waits 50 ms through iterateRunner.
			iterateRunner(500);
		}
	}
	
	private void iterateRunner(long delay) {
		_processItemHandler.postDelayed(_processItemThread, delay);
	}
	
	private void stopRunner() {
		if (_isHandlerRunning) {
			_isHandlerRunning = false;
		}
	}
	
	public void cancel() {
		_isCancelled = true;
	}
	
	/**
	 * Validators run one at a time through callbacks. A null result drops the video and moves on
	 * to the next queued one.
	 */
	private void validate(Video video, final int index) {
		if (index < _validatorList.size()) {
			VideoValidator validator = _validatorList.get(index);
			validator.validate(_context, video, new Callback<Video>(){
				@Override
				public void onResult(Video video) {
					// Only try to validate next if we are not cancelled (i.e. user cleared search). 
					if (!_isCancelled) {
						if (video == null) {
							iterateRunner(50);
						} else if (video != null) {
							validate(video, index + 1);
						}
					}
				}
			});
			
		} else {
			if (!_isCancelled) {
				// A video that passed every validator is still dropped if it has no image URL.
				if (video != null && video.getImageUrl() != null) {
					_handler.onVideoAdded(video);
				}
				
				// Continue with the next queued video
				iterateRunner(50);
				
			}
		}
	}
	    
	public interface VideoSearchHandler {
		public void onVideoAdded(Video video);
		public void onBatchComplete();
	}
	
}
