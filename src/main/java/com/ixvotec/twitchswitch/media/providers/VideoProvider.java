/*
 * Base for video sources: holds a single handler that a subclass reaches through getHandler to
 * report each video it finds.
 */
package com.ixvotec.twitchswitch.media.providers;

import com.ixvotec.twitchswitch.media.Video;

public abstract class VideoProvider {
	
	private VideoProviderHandler _handler;
	
	public void setHandler(VideoProviderHandler handler) {
		this._handler = handler;
	}
	
	public VideoProviderHandler getHandler() {
		return _handler;
	}
	
	public interface VideoProviderHandler {
		public void onVideoAdded(Video video);
	}
}
