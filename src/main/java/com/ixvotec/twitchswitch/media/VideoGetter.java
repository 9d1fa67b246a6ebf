/*
 * Maps a media page URL to a playable one by delegating to host-specific validators. The
 * constructor creates one instance of each validator class through its no-argument constructor,
 * and getUrl hands the URL, ip and port to the first validator whose canParse accepts it. When
 * none does, the URL is posted back unchanged on the main thread with start position 0 and not
 * audio.
 */
package com.ixvotec.twitchswitch.media;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixvotec.twitchswitch.media.validators.GfycatValidator;
import com.ixvotec.twitchswitch.media.validators.LiveLeakValidator;
import com.ixvotec.twitchswitch.media.validators.PlayVidValidator;
import com.ixvotec.twitchswitch.media.validators.SoundCloudValidator;
import com.ixvotec.twitchswitch.media.validators.VideoValidator;
import com.ixvotec.twitchswitch.media.validators.VimeoValidator;
import com.ixvotec.twitchswitch.media.validators.XHamsterValidator;
import com.ixvotec.twitchswitch.media.validators.YoutubeValidator;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VideoGetter {
	Context _context;
	YoutubeValidator _v;
	Set<VideoValidator> _parserSet = new HashSet<>();

	@Inject
	public VideoGetter(Context context) {
		super();
		_context = context;
		Log.e("VideoGetter", "LOADING");

		// A HashSet, so validators are tried in hash order rather than this add order; if two
		// accept the same URL, which one wins is not fixed here.
		Set<Class<? extends VideoValidator>> parserList = new HashSet<>();
		parserList.add(GfycatValidator.class);
		parserList.add(LiveLeakValidator.class);
		parserList.add(PlayVidValidator.class);
		parserList.add(SoundCloudValidator.class);
		parserList.add(VimeoValidator.class);
		parserList.add(XHamsterValidator.class);
		parserList.add(YoutubeValidator.class);

		Log.e("VideoGetter", "Wut..." + parserList.size());
		for (final Class<? extends VideoValidator> pClass : parserList) {
			try {
				Log.e("VideoGetter", "Setting up parser: " + pClass.getName());
				// A class without a public no-argument constructor fails here; the error is
				// printed and that validator is left out, so _parserSet can hold fewer than seven.
				VideoValidator v = pClass.getConstructor().newInstance();
				_parserSet.add(v);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void getUrl(String baseUrl, String ip, String port, final VideoValidator.ParseResult callback) {
		Log.e("VideoGetter", "getURL - " + baseUrl + " - " + _parserSet.size());
		for (final VideoValidator v : _parserSet) {
			if (v.canParse(baseUrl)) {
				// The chosen validator owns the callback from here; this method returns without
				// calling it.
				v.parse(_context, baseUrl, ip, port, callback);
				return;
			}
		}

		// No validator handles this url, so it is passed back unchanged
		callbackOnMainThread(callback, baseUrl, 0, false);
	}

	private void callbackOnMainThread(final VideoValidator.ParseResult callback, final String url, final long startPosition, final boolean isAudio) {
		Handler handler = new Handler(_context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.e("VideoGetter","VideoGetter - Callback " + url);
				callback.onResult(url, startPosition, isAudio);
			}
		});
	}
}
