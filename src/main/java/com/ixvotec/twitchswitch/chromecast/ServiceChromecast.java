/*
 * Drives a Cast session from the app. setup watches media routes that match the receiver app id
 * and passes route events to the handler. connectById finds a route, retrying every second until
 * it appears, and connect builds a GoogleApiClient for it; onConnected then launches the receiver
 * app, attaches a RemoteMediaPlayer and reports the connection. Playback commands, volume changes
 * and custom JSON messages go through the shared client and player, while the status and metadata
 * callbacks turn player state into handler calls. setAppId must come before setup and setHandler
 * before any event arrives, since the handler is called without null checks.
 */
package com.ixvotec.twitchswitch.chromecast;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.Cast.ApplicationConnectionResult;
import com.google.android.gms.cast.Cast.Listener;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.helpers.Callback;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class ServiceChromecast implements ConnectionCallbacks,	OnConnectionFailedListener, 
														RemoteMediaPlayer.OnStatusUpdatedListener, 
														RemoteMediaPlayer.OnMetadataUpdatedListener {
	private static String TAG = "ServiceChromecast";
	
	/**
	 * Events the service raises for connection, playback, volume and route-list changes; the
	 * service calls these methods directly on the stored handler without checking it for null.
	 */
	public interface ChromecastHandler {
		public abstract void onChromecastDisconnected();
		public abstract void onChromecastConnected(SerializableRoute device);
		
		public abstract void onChromecastPlaying();
		public abstract void onChromecastPaused();
		public abstract void onChromecastBuffering();
		
		public abstract void onChromecastVideoError();
		public abstract void onChromecastVideoFinished();
		public abstract void onChromecastVideoInterrupted();
		public abstract void onChromecastVideoCanceled();
		public abstract void onChromecastVideoLoaded(String mediaId);
		public abstract void onChromecastVolumeChanged(double volume);
		
		public abstract void onRouteAdded(SerializableRoute route);
		public abstract void onRouteRemoved(SerializableRoute route);
	}
	
	Context _context = null;
	
	/**
	 * Rebuilt by connect each time a different route is chosen, and set to null by disconnect.
	 */
	GoogleApiClient _apiClient;
	
	String _appId;
	
	/**
	 * True only from a PLAYING status until the next status update, load, app disconnect or
	 * teardown.
	 */
	boolean 			_isPlaying = false;
	
	/**
	 * Set by pauseVideo and cleared by playVideo or loadMedia; while set, every PLAYING status or
	 * metadata update pauses again.
	 */
	boolean 			_forcePause = false;
	/**
	 * Set only when a stop request fails and cleared by the next loadMedia; while set, status and
	 * metadata updates retry the stop.
	 */
	boolean				_forceStop = false;
	
	ChromecastHandler 	_chromecastHandler;
	/**
	 * True from loadMedia until a metadata update brings media info; getProgress and getDuration
	 * report 0 in the meantime.
	 */
	boolean 			_isLoading = false;
	/**
	 * Set only after launchApplication succeeds. disconnect stops the receiver app only when this
	 * is non-null and the client is connected.
	 */
	String 				_sessionId = null;
	
	CastDevice			_selectedDevice;
	RemoteMediaPlayer 	_remoteMediaPlayer;
	/**
	 * Compared by id in connect so that selecting the current route again does not reconnect.
	 */
	RouteInfo 			_selectedRoute;
	
	/**
	 * Sent as the "interface" field of the switchInterface message.
	 */
	String				_appInterface = "original";
	
	/**
	 * Content id last announced through onChromecastVideoLoaded; connect and loadMedia reset it to
	 * empty so the next metadata update announces the media even if its id repeats.
	 */
	String				_lastMediaId = "";
	
	/**
	 * Pending load request, kept so stopVideo can cancel a load that is still in flight.
	 */
	volatile PendingResult<MediaChannelResult> _loadMediaResult;

	MediaRouter 		_mediaRouter;
	MediaRouteSelector 	_mediaRouteSelector;
	
	/**
	 * The single pending retry of connectById; a new attempt or cancelConnect cancels it first.
	 */
	volatile Timer 		_retryTimer;
	
	/**
	 * Passed into the Cast options of every client that connect builds.
	 */
	Listener mCastClientListener = new Cast.Listener() {
		@Override
		public void onApplicationStatusChanged() {
			if (_apiClient != null) {
				try {
					// Reading the application status can throw; the error is only printed.
					Log.d(TAG, "onApplicationStatusChanged: "
							+ Cast.CastApi.getApplicationStatus(_apiClient));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		@Override
		public void onVolumeChanged() {
			if (_apiClient != null && _apiClient.isConnected()) {
				_chromecastHandler.onChromecastVolumeChanged(Cast.CastApi.getVolume(_apiClient));
			}
		}

		// Clears the route and the playing flag but keeps _apiClient and _sessionId, so a later
		// disconnect still tears the client down.
		@Override
		public void onApplicationDisconnected(int errorCode) {
			Log.d(TAG, "onApplicationDisonnected " + errorCode);
			_selectedRoute = null;
			_isPlaying = false;
			_chromecastHandler.onChromecastDisconnected();
		}
	};
	
	@Inject
	public ServiceChromecast(Context context) {
		_context = context;
	}

	/**
	 * setup builds its route selector from this id and joinApplication launches it, so it must be
	 * set before either runs.
	 */
	public void setAppId(String appId) {
		_appId = appId;
	}
	
	public void setHandler(ChromecastHandler handler) {
		_chromecastHandler = handler;
	}
	
	/**
	 * Registers a route callback with active scanning. Added and removed routes are wrapped in
	 * SerializableRoute for the handler. Each call registers a new callback object.
	 */
	public void setup() {
		_mediaRouter = MediaRouter.getInstance(_context);
		_mediaRouteSelector = new MediaRouteSelector.Builder()
			.addControlCategory(CastMediaControlIntent.categoryForCast(_appId))
			.build();
		
		_mediaRouter.addCallback(_mediaRouteSelector, new MediaRouter.Callback() {
			public void 	onRouteAdded(MediaRouter router, RouteInfo route) {
				super.onRouteAdded(router, route);
				_chromecastHandler.onRouteAdded(new SerializableRoute(route));
			}
			
			public void 	onRouteRemoved(MediaRouter router, RouteInfo route) {
				super.onRouteRemoved(router, route);
				_chromecastHandler.onRouteRemoved(new SerializableRoute(route));
			}
			
			public void 	onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
				super.onRouteVolumeChanged(router, route);
				// Identity check, so only the same RouteInfo object that connect stored counts as
				// the selected route.
				if (route == _selectedRoute) {
					_chromecastHandler.onChromecastVolumeChanged(route.getVolume());
				}
			}
		},
		MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
	}
	
	/**
	 * A new player for each connection; the service itself receives its status and metadata
	 * events.
	 */
	private void setupMediaPlayer() {
		_remoteMediaPlayer = new RemoteMediaPlayer();
		_remoteMediaPlayer.setOnStatusUpdatedListener(this);
		_remoteMediaPlayer.setOnMetadataUpdatedListener(this);
	}
	
	/**
	 * Returns true only when the route is already known and connect starts a new client. It
	 * returns false both when that route is already selected and when a retry was scheduled.
	 */
	public boolean connectById(final String routeId) {
		// Cancelling any earlier retry keeps at most one retry chain running.
		if (_retryTimer != null) {
			_retryTimer.cancel();
			_retryTimer = null;
		}
		
		List<RouteInfo> routeList = _mediaRouter.getRoutes();
		Log.d(TAG, "RouteList size = " + routeList.size());
		for(RouteInfo info : routeList) {
			if(info.getId().equals(routeId)) {
				return connect(info);
			}
		}
		
		// Route not known yet; retry later on the main thread
		_retryTimer = new Timer();
		// After 1000 ms the timer thread posts to the main looper with a further 10 ms delay. The
		// retry and its route lookup therefore run on the main thread, repeating each second until
		// the route appears or cancelConnect runs.
		_retryTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Handler handler = new Handler(_context.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	// Marks the retry as no longer pending before the lookup, which may
                    	// schedule a new one.
                    	_retryTimer = null;
                    	connectById(routeId);
                    }
                }, 10);
			}
		}, 1000);
		
		return false;
	}
	
	/**
	 * Clears the selection, cancels any pending retry, then tears down and notifies the handler.
	 */
	public void cancelConnect() {
		_selectedRoute = null;
		
		if (_retryTimer != null) {
			_retryTimer.cancel();
			_retryTimer = null;
		}
		
		disconnect();
	}
	
	/**
	 * When the id differs from the current selection, it silently tears down the old client,
	 * resets per-connection state and starts connecting. The result true means a connection was
	 * requested, not made; onConnected continues the flow.
	 */
	private boolean connect(RouteInfo routeInfo) {
		boolean connected = false;
		if(_selectedRoute == null || !routeInfo.getId().equals(_selectedRoute.getId())) {
			// Silent teardown, so the handler sees no disconnect when switching routes; it also
			// nulls _selectedRoute, which is why the new route is stored after this call.
			disconnect(false);
			
			_selectedRoute = routeInfo;
			_lastMediaId = "";
			
			setupMediaPlayer();
			
			Log.d(TAG, routeInfo.toString());
			// The Cast device is read from the route's extras bundle and used to build the client
			// options.
			_selectedDevice = CastDevice.getFromBundle(routeInfo.getExtras());
			Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(_selectedDevice, mCastClientListener);
			
			_apiClient = new GoogleApiClient.Builder(_context)
							.addApi(Cast.API, apiOptionsBuilder.build())
							.addConnectionCallbacks(this)
							.addOnConnectionFailedListener(this)
							.build();
			_apiClient.connect();
			connected = true;
		}
		
		return connected;
	}
	
	/**
	 * Full teardown that also tells the handler.
	 */
	public boolean disconnect() {
		return disconnect(true);
	}
	
	/**
	 * Always returns true. The receiver app is stopped only when a session was launched and the
	 * client is still connected. With no client it only resets the fields and optionally notifies
	 * the handler.
	 */
	public boolean disconnect(boolean sendToHandler) {	
		_isPlaying = false;
		Log.d(TAG, "teardown");
		if (_apiClient != null) {
			if(_sessionId != null && _apiClient.isConnected()) {
				Cast.CastApi.stopApplication(_apiClient, _sessionId);
			}
			// Also while still connecting or launching, so the old client's late callbacks never
			// act on the next one.
			_apiClient.disconnect();
            
            _apiClient = null;
        }
       
        _selectedDevice = null;
        _sessionId = null;
        _selectedRoute = null;
        
        if(sendToHandler) {
        	_chromecastHandler.onChromecastDisconnected();
        }
        
        return true;
	}
	
	public boolean isConnected() {
		return _apiClient != null && _apiClient.isConnected();
	}
	
	/**
	 * The shorter overloads fill in defaults: no poster, autoplay on, video content and no result
	 * callback.
	 */
	public boolean loadMedia(String video, String title, String subtitle, long startTime) {
		return loadMedia(video, title, subtitle, null, startTime, true, false, null);
	}
	
	public boolean loadMedia(String video, String title, String subtitle, long startTime, boolean autoplay) {
		return loadMedia(video, title, subtitle, null, startTime, autoplay, false, null);
	}
	
	public boolean loadMedia(String video, String title, String subtitle, String posterUrl, long startTime) {
		return loadMedia(video, title, subtitle, posterUrl, startTime, true, false, null);
	}
	
	public boolean loadMedia(String video, String title, String subtitle, String posterUrl, long startTime, boolean autoplay) {
		return loadMedia(video, title, subtitle, posterUrl, startTime, autoplay, false, null);
	}
	
	/**
	 * Loads a music track from position 0 and discards the boolean result.
	 */
	public void loadAudio(String video, String title, String subtitle, String posterUrl, boolean autoplay) {
		loadMedia(video, title, subtitle, posterUrl, 0, autoplay, true, null);
	}
	
	/**
	 * Returns false only for a null video; every other path returns true, even when the load
	 * threw. Both force flags are reset, so an earlier pause or stop request does not act on the
	 * new media.
	 */
	public boolean loadMedia(String video, String title, String subtitle, String posterUrl, long startTime, boolean autoplay, boolean audio, final Callback<Status> callback) {
		if (video == null) {
			return false;
        }
 
		try {
            MediaMetadata mediaMetadata = new MediaMetadata(audio ? com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MUSIC_TRACK : com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MOVIE);
            
            
            _isPlaying = false;
            
            if(title != null) {
            	mediaMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, title);
            }
            
            if(subtitle != null) {
            	mediaMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_ARTIST, subtitle);
            }
            
            if(posterUrl != null) {
            	mediaMetadata.addImage(new WebImage(Uri.parse(posterUrl)));
            }
            
            _forcePause = false;
            _lastMediaId = "";
            
            // The handler hears onChromecastPlaying before the load request is sent, whatever its
            // outcome.
            _chromecastHandler.onChromecastPlaying();
            
            // Content type is fixed at mp3 or mp4, and the stream is always buffered.
            MediaInfo mediaInfo = new MediaInfo.Builder(video)
            	.setContentType(audio ? "audio/mp3" : "video/mp4")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .build();
            
            
            // The receiver gets the switchInterface and nextTitle messages ahead of the load;
            // sendMessage does nothing when there is no client.
            sendStartMessage();
            sendTitle(title, subtitle);

            _isLoading = true;
            _forceStop = false;
            Log.w(TAG, "loadMedia - " +  video);
            
            // Uses the player and client from the last connect; startTime is passed as the start
            // position.
            _loadMediaResult = _remoteMediaPlayer.load(_apiClient, mediaInfo, autoplay, startTime);
            _loadMediaResult.setResultCallback(new ResultCallback<MediaChannelResult>() {

				@Override
				public void onResult(MediaChannelResult result) {
					// Cleared on every outcome so stopVideo does not cancel a finished request.
					// Success, cancellation and interruption reach the callback; other statuses
					// are only logged.
					_loadMediaResult = null;
					if(result.getStatus().isSuccess()) {
						Log.w(TAG, "loadMedia - Media loaded successfully");
						if(callback != null) {
							callback.onResult(result.getStatus());
						}
					} else if(result.getStatus().isCanceled()) {
						Log.w(TAG, "loadMedia - Media Cancelled");
						if(callback != null) {
							callback.onResult(result.getStatus());
						}
					} else if(result.getStatus().isInterrupted()) {
						Log.w(TAG, "loadMedia - Media Interrupted");
						if(callback != null) {
							callback.onResult(result.getStatus());
						}
					} else {
						Log.w(TAG, "loadMedia - ... uhhh wut? " + result.getStatus().getStatusCode());
					}
				}
            });
		} catch (IllegalStateException e) {
            Log.e(TAG, "Problem occurred with media during loading", e);
            _apiClient.reconnect();
        } catch (Exception e) {
            Log.e(TAG, "Problem opening media during loading", e);
        }
		return true;
	}

	/**
	 * Runs from onConnected. With relaunch set to false, a receiver app that is already running is
	 * joined rather than restarted. On success it stores the session id, attaches the media
	 * channel and resends the interface message; a failed launch is ignored.
	 */
	private void joinApplication() {
		if(_apiClient != null && _apiClient.isConnected()) {
	        Cast.CastApi.launchApplication(_apiClient, _appId, false).setResultCallback(
	                new ResultCallback<ApplicationConnectionResult>() {
	                    @Override
	                    public void onResult(ApplicationConnectionResult result) {
	                        com.google.android.gms.common.api.Status status = result.getStatus();
	
	                        if (status.isSuccess()) {
	                            _sessionId = result.getSessionId();
	                            connectMediaPlayer();
	                            sendStartMessage();
	                            
	                            Log.d(TAG, "THIS IS A SESSIONID" + _sessionId);
	                        }
	                    }
	                });
		}
	}

    /**
     * Registers the player on its namespace so media messages reach it, then requests status. The
     * handler hears onChromecastConnected only when that status request succeeds.
     */
    private void connectMediaPlayer() {
        try {
            Cast.CastApi.setMessageReceivedCallbacks(
                            _apiClient, _remoteMediaPlayer.getNamespace(), _remoteMediaPlayer);
        } catch (IOException e) {
            Log.e(TAG, "Exception while creating media channel", e);
        } catch (NullPointerException e) {
        	disconnect();
        	return;
        }
        
        _remoteMediaPlayer.requestStatus(_apiClient).setResultCallback(new ResultCallback<MediaChannelResult>() {
            @Override
            public void onResult(MediaChannelResult result) {
                if (result.getStatus().isSuccess()) {
                	Log.e(TAG, "Media player connected");
                    _chromecastHandler.onChromecastConnected(new SerializableRoute(_selectedRoute));
                }
            }
        });
    }
    
	/**
	 * Steps by 0.05 and caps at 1.0; for example 0.97 becomes 1.0.
	 */
	public void volumeUp() {
		if (_remoteMediaPlayer != null && isConnected()) {
			double volumeLevel = Math.min(Cast.CastApi.getVolume(_apiClient) + 0.05, 1.0);
	        setVolume(volumeLevel);
		}
    }
	
	public void volumeDown() {
		if(_remoteMediaPlayer != null && isConnected()) {
			// Floors at 0.0; for example 0.03 becomes 0.0.
			double volumeLevel = Math.max(Cast.CastApi.getVolume(_apiClient) - 0.05, 0.0);
			setVolume(volumeLevel);
		}
	}
	
	/**
	 * Checks only for a player, not for a connected client; errors from the Cast API are logged
	 * and dropped.
	 */
	public void setVolume(double volumeLevel) {
		if(_remoteMediaPlayer != null) {
			try {
				Cast.CastApi.setVolume(_apiClient, volumeLevel);
			} catch (Exception ex) {
				Log.e(TAG, "unable to set volume", ex);
			}
		}
	}
	
	public double getVolume() {
		// Reports full volume, 1, when no player exists or no client is connected.
		return _remoteMediaPlayer == null || !isConnected() ? 1 : Cast.CastApi.getVolume(_apiClient);
	}
	
	/**
	 * Sends a showTitle message carrying the visible flag; any error is swallowed.
	 */
	public void showTitles(boolean visible) {
		try {
			JSONObject out = new JSONObject();
			out.put("type", "showTitle");
			out.put("visible", visible);
			
			sendMessage(out.toString());
		} catch(Exception ignored) { }
	}
	
	/**
	 * Sends on the namespace stored in the chromecast_namespace string resource. Results are only
	 * logged, and nothing is sent without a client.
	 */
	public void sendMessage(final String message) {
		if(_apiClient != null) {
			try {
				Cast.CastApi.sendMessage(_apiClient, _context.getResources().getString(R.string.chromecast_namespace), message).setResultCallback(
						new ResultCallback<Status>() {
					
							@Override
					        public void onResult(Status result) {
					            if (!result.isSuccess()) {
					                Log.e(TAG, "Sending message failed");
					            } else {
					            	Log.e(TAG, "MESSEAGE SENT SUCCESSFULLY?! " + message);
					            }
							}
				});
			} catch (Exception e) {
				Log.e(TAG, "Exception while sending message", e);
			}
		}
	}
	
	public void setAppInterface(String _appInterface) {
		this._appInterface = _appInterface;
	}
	
	/**
	 * Tells the receiver which interface to show, using _appInterface, which defaults to
	 * "original".
	 */
	public void sendStartMessage() {
		try {
			JSONObject out = new JSONObject();
			out.put("type", "switchInterface");
			out.put("interface", _appInterface);
			sendMessage(out.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null title or subtitle leaves that key out, since JSONObject.put with a null value removes
	 * the name.
	 */
	public void sendTitle(String title, String subtitle) {
		try {
			JSONObject out = new JSONObject();
			out.put("type", "nextTitle");
			out.put("title", title);
			out.put("subtitle", subtitle);
			sendMessage(out.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * _forcePause is set even without a player, so the next PLAYING status or metadata update
	 * pauses again until playVideo or loadMedia clears it.
	 */
	public void pauseVideo() {		
		_forcePause = true;
		if (_remoteMediaPlayer != null) {
			try {
				_remoteMediaPlayer.pause(_apiClient).setResultCallback(new ResultCallback<MediaChannelResult>() {
		            @Override
		            public void onResult(MediaChannelResult result) {
		                Status status = result.getStatus();
		                if(!status.isSuccess()) {
		                    Log.e(TAG, "Unable to toggle pause: " + status.getStatusCode());
		                }
		            }
		        });
			} catch (Exception ex) {
				Log.e("ServiceChromecast", "WHAT?!?!");
			}
		}
	}
	
	/**
	 * The forced pause is cleared only when a player exists.
	 */
	public void playVideo() {
		if(_remoteMediaPlayer != null) {
			try {
				_forcePause = false;
				_remoteMediaPlayer.play(_apiClient).setResultCallback(new ResultCallback<MediaChannelResult>() {
		            @Override
		            public void onResult(MediaChannelResult result) {
		                Status status = result.getStatus();
		                if(!status.isSuccess()) {
		                    Log.w(TAG, "Unable to toggle play: " + status.getStatusCode());
		                }
		            }
		        });
			} catch (Exception ignored) {}
		}
	}
	
	/**
	 * Cancels a load that is still pending, then asks the player to stop. Only a failed stop sets
	 * _forceStop, so later status and metadata callbacks retry it. Any exception, including a
	 * missing player, is swallowed.
	 */
	public void stopVideo() {
		try {
			if (_loadMediaResult != null) {
				_loadMediaResult.cancel();
			}
			_remoteMediaPlayer.stop(_apiClient).setResultCallback(new ResultCallback<MediaChannelResult>() {
			    @Override
			    public void onResult(MediaChannelResult result) {
			    	final Status status = result.getStatus();
			        if(!status.isSuccess()) {
			        	_forceStop = true;
			            Log.w(TAG, "Unable to toggle stop: " + status.getStatusCode());
			        }
			    }
			});
		} catch (Exception ignored) {	}
	}
	
	/**
	 * The seek position goes straight to the player, and the result is ignored.
	 */
	public void seekVideo(long pos) {
		if(_remoteMediaPlayer != null) {
			try {
				_remoteMediaPlayer.seek(_apiClient, pos).setResultCallback(new ResultCallback<MediaChannelResult>() {
			        @Override
			        public void onResult(MediaChannelResult mediaChannelResult) {
			        }
			    });
			} catch (Exception ignored) {}
		}
	}
	
	/**
	 * Next step of the connect flow: launch or join the receiver app.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "onConnected");
		joinApplication();
	}

	/**
	 * Suspension and failure are only logged; the client and the selection stay as they were.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "onConnectionFailed");
	}
	
	/**
	 * Resets _isPlaying, then maps the player state to handler calls. IDLE reports cancel,
	 * interrupt, finish or error according to the idle reason, and UNKNOWN is only logged. A null
	 * status changes nothing except _isPlaying.
	 */
	@Override
	public void onStatusUpdated() {
		MediaStatus mediaStatus = _remoteMediaPlayer.getMediaStatus();
		String state = "";
		_isPlaying = false;
        if (mediaStatus != null) {
            switch (mediaStatus.getPlayerState()) {
        	case MediaStatus.PLAYER_STATE_UNKNOWN:
        		state = "UNKNOWN";
        		break;
        	case MediaStatus.PLAYER_STATE_IDLE:
        		state = "IDLE";
        		
                switch (mediaStatus.getIdleReason()) {
        	        case MediaStatus.IDLE_REASON_NONE:
        	        	state += " NONE";
        	        	break;
        	        case MediaStatus.IDLE_REASON_CANCELED:
        	        	state += " CANCELLED";
        	        	_chromecastHandler.onChromecastVideoCanceled();
        	        	break;
        	        case MediaStatus.IDLE_REASON_INTERRUPTED:
        	        	state += " INTERRUPTED";
        	        	_chromecastHandler.onChromecastVideoInterrupted();
        	        	break;
        	        case MediaStatus.IDLE_REASON_FINISHED:
        	        	state += " FINISHED";
        	        	_chromecastHandler.onChromecastVideoFinished();
        	        	break;
        	        case MediaStatus.IDLE_REASON_ERROR:	
        	        	state += " ERROR";
        	        	_chromecastHandler.onChromecastVideoError();
                }
                
                
                break;
        	case MediaStatus.PLAYER_STATE_PLAYING:
        		state = "PLAYING";
        		_isPlaying = true;
                
        		// A forced pause takes priority over a forced stop; playing is reported only when
        		// neither is pending.
        		if (_forcePause) {
                    pauseVideo();
                } else if (_forceStop) {
                	Log.w(TAG, "Force stop attempt");
                	stopVideo();
                } else {
                    _chromecastHandler.onChromecastPlaying();
                }
        		
        		break;
        	case MediaStatus.PLAYER_STATE_PAUSED:
        		state = "PAUSED";
        		_chromecastHandler.onChromecastPaused();
        		
        		break;
        	case MediaStatus.PLAYER_STATE_BUFFERING:
        		state = "BUFFERING";
        		_chromecastHandler.onChromecastBuffering();
        		
        	}
            
            Log.e("Chromecast", "[Chromecast] onStatusUpdated " + state);
        }
	}
	
	public boolean isPlaying() {
		return _isPlaying;
	}
	
	/**
	 * Any media info ends the loading phase. The handler hears onChromecastVideoLoaded only when
	 * the content id differs from the last one announced: after loadMedia resets _lastMediaId to
	 * empty, the first update with id X announces X, and later updates for X do not.
	 */
	@Override
	public void onMetadataUpdated() {
		MediaInfo mediaInfo = _remoteMediaPlayer.getMediaInfo();
		String str = "null";
		if(mediaInfo != null) {
			str = mediaInfo.getContentId();
			
			_isLoading = false;
			if(!mediaInfo.getContentId().equals(_lastMediaId)) {
				_lastMediaId = mediaInfo.getContentId();
				_chromecastHandler.onChromecastVideoLoaded(_lastMediaId);
			}
			
			// A pending forced pause or stop is reapplied on every metadata update, as in
			// onStatusUpdated.
			if(_forcePause) {
				pauseVideo();
			} else if (_forceStop) {
				Log.w(TAG, "Force stop attempt");
				stopVideo();
			}
			
			MediaMetadata meta = mediaInfo.getMetadata();
			if(meta != null) {
				str += meta.toString();
			} else {
				str += " null";
			}
		}
		
		Log.e("Chromecast", "[Chromecast] onMetadataUpdated " + str);
	}

	/**
	 * Returns 0 while a load is pending or no player exists; otherwise the player's estimated
	 * position.
	 */
	public long getProgress() {
		return _remoteMediaPlayer != null && !_isLoading ? _remoteMediaPlayer.getApproximateStreamPosition() : 0;
	}

	/**
	 * Returns 0 under the same conditions as getProgress; otherwise the player's reported stream
	 * duration.
	 */
	public long getDuration() {
		return _remoteMediaPlayer != null && !_isLoading ? _remoteMediaPlayer.getStreamDuration() : 0;
	}
}
