/*
 * Hosts one video stream fragment and shows Chromecast state in the action bar. Through
 * ChannelWrapperConnector it binds to VideostreamTVService on resume and unbinds on pause. It
 * receives connection, playback and volume callbacks and passes playback events to the fragment
 * when the fragment implements ChromecastMediaHandler. It also takes over the hardware volume keys
 * to set cast volume, showing a volume dialog that dismisses itself after 2 seconds. Three
 * java.util.Timer fields drive background work: a rescan every 10 s, a connecting-icon animation
 * every 300 ms, and the volume dialog dismiss.
 */
package com.ixvotec.twitchswitch.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.chromecast.SerializableRoute;
import com.ixvotec.twitchswitch.dialogs.ChromecastDialog;
import com.ixvotec.twitchswitch.dialogs.ChromecastSelectDialog;
import com.ixvotec.twitchswitch.dialogs.ChromecastVolumeDialog;
import com.ixvotec.twitchswitch.fragments.ChromecastMediaHandler;
import com.ixvotec.twitchswitch.fragments.VideostreamTVFragment;
import com.ixvotec.twitchswitch.service.ChromecastFixerService;
import com.ixvotec.twitchswitch.service.VideostreamTVService;
import com.ixvotec.twitchswitch.service.VideostreamTVState;
import com.ixvotec.twitchswitch.servicepipe.activity.ChannelWrapperConnector;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class ChannelWrapperActivity extends BaseActivity implements ChannelWrapperConnector.ChannelWrapperConnectorHandler, ChromecastDialog.ChromecastDialogFragmentHandler, ChromecastVolumeDialog.ChromecastVolumeFragmentHandler {

	@Inject
	ChannelWrapperConnector _service;
	@Inject
	ChromecastDialog _mChromecastDialog;
	@Inject
	ChromecastVolumeDialog _mVolumeDialog;
	@Inject
	ChromecastSelectDialog _mChromecastSelectDialog;

	@Inject
	VideostreamTVFragment _currentFragment;

	/**
	 * Stays null until onCreateOptionsMenu runs, so every callback that changes the cast icon
	 * checks it first.
	 */
	Menu _menu;

	/**
	 * This is set true both while connecting and once connected. It decides which dialog the cast
	 * button opens and whether the rescan timer starts ChromecastFixerService.
	 */
	boolean _isChromecastConnected;
	/**
	 * Holds volume as a fraction from 0 to 1. Dialogs get it as a truncated percent, so 0.425
	 * becomes 42.
	 */
	double _currentVolume = 0;
	/**
	 * The connecting animation stops on its next tick whenever this is non-null and non-empty. A
	 * disconnect sets it to "".
	 */
	String _currentName = "[ No Chromecast ]";
	Timer _chromecastRescanHackTimer;

	private void log(String thingToLog) {
		Log.e("ChannelFragmentWrapperActivity", "[ChannelFragmentWrapperActivity] " + thingToLog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_channel_wrapper);
		// Handlers are registered before the fragment is attached so that callbacks from the
		// connector and dialogs reach this activity.
		_service.setHandler(this);
		_mChromecastDialog.setHandler(this);
		_mVolumeDialog.setHandler(this);

		replaceContainer();

		decideRotationAllowed();
	}

	// Replaces the Fragment container with the content fragment
	private void replaceContainer() {
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, _currentFragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.channel_fragment_wrapper, menu);
		// The fragment's menu hooks are called directly so its items join this menu. The menu is
		// kept so later state callbacks can swap the cast icon.
		_currentFragment.onCreateOptionsMenu(menu, getMenuInflater());
		_menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		_currentFragment.onPrepareOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.fake_chromecast_button:
			if (_isChromecastConnected) {
				openChromecastMenu(_currentName, (int) (_currentVolume * 100));
			} else {
				openChromecastSelectMenu();
			}
			break;
		default:
			// The empty branch means the fragment consumed the item, so result stays true and the
			// superclass is skipped.
			if (_currentFragment.onOptionsItemSelected(item)) {

			} else {
				result = super.onOptionsItemSelected(item);
			}
			break;
		}

		return result;
	}

	@Override
	public void onPause() {
		// The service binding and rescan timer are released here and recreated in onResume, so the
		// two calls stay paired across each pause and resume.
		_service.unbindService();

		if (_chromecastRescanHackTimer != null) {
			_chromecastRescanHackTimer.cancel();
			_chromecastRescanHackTimer = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		startService(new Intent(getApplicationContext(), VideostreamTVService.class));
		_service.bindService();

		// The first run comes after 10 ms, then one every 10000 ms. It runs on the timer's thread
		// and starts ChromecastFixerService only while no Chromecast is marked connected.
		_chromecastRescanHackTimer = new Timer();
		_chromecastRescanHackTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (!_isChromecastConnected) {
					startService(new Intent(ChannelWrapperActivity.this, ChromecastFixerService.class));
				}
			}
		}, 10, 10000);

	}

	@Override
	public void onDestroy() {
		log("onDestroy");
		// The animation timer posts work to the UI thread, so it is stopped before the activity is
		// torn down.
		cancelConnectingAnimation();
		super.onDestroy();
	}

	private void goBack() {
		Intent intent = new Intent(this, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity instance
		// instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void selectChromecast() {
		_mChromecastSelectDialog.show();
	}

	@Override
	public void onChromecastConnected(SerializableRoute currentRoute) {
		_isChromecastConnected = true;
		_currentName = currentRoute.getName();
		cancelConnectingAnimation();
		if (_menu != null) {
			_menu.findItem(R.id.fake_chromecast_button).setIcon(R.drawable.mr_ic_media_route_on_holo_light);
		}

	}

	private Timer animateTimer;
	/**
	 * Cycles through 0, 1, 2: case 2 sets it to -1, and the increment that follows returns it to
	 * 0.
	 */
	int iconNum = 0;

	private void animateConnectingIcon() {
		// Cancelling first keeps at most one animation timer running when connecting is reported
		// more than once.
		cancelConnectingAnimation();
		animateTimer = new Timer();
		animateTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The timer fires on its own thread, so each frame is moved onto the UI thread
				// before the menu item is touched.
				ChannelWrapperActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (_currentName != null && !_currentName.equals("")) {
							// we're connected :)
							cancelConnectingAnimation();
						} else if (_menu != null) {
							int drawable = 0;
							switch (iconNum) {
							case 0:
								drawable = R.drawable.mr_ic_media_route_on_0_holo_light;
								break;
							case 1:
								drawable = R.drawable.mr_ic_media_route_on_1_holo_light;
								break;
							case 2:
								drawable = R.drawable.mr_ic_media_route_on_2_holo_light;
								iconNum = -1;
								break;
							}
							iconNum++;

							_menu.findItem(R.id.fake_chromecast_button).setIcon(drawable);
						}
					}
				});
			}
		}, 0, 300);
	}

	private void cancelConnectingAnimation() {
		if (animateTimer != null) {
			animateTimer.cancel();
			animateTimer = null;
		}
	}

	@Override
	public void onChromecastConnecting() {
		animateConnectingIcon();
		// Marking the activity connected while the connection is still pending makes the cast
		// button open the Chromecast menu and stops the rescan timer from starting the fixer
		// service.
		_isChromecastConnected = true;
	}

	@Override
	public void onChromecastDisconnected() {
		_isChromecastConnected = false;
		// Clearing the name means a later connecting animation keeps cycling until
		// onChromecastConnected supplies a real name.
		_currentName = "";

		if (_menu != null) {
			_menu.findItem(R.id.fake_chromecast_button).setIcon(R.drawable.mr_ic_media_route_off_holo_light);
		}

		cancelConnectingAnimation();
	}

	@Override
	public void onChromecastVolumeChanged(double currentVolume) {
		_currentVolume = currentVolume;
	}

	@Override
	public void onReceivedApplicationState(VideostreamTVState state) {
		// A state snapshot is applied in order: connection state, then playback state, then
		// volume, then progress. No change to the cast icon triggers a menu rebuild.
		if (state.connectedChromecast == null) {
			onChromecastDisconnected();
		} else {
			onChromecastConnected(state.connectedChromecast);
		}
		switch (state.playbackState) {
		case VideostreamTVState.PLAYBACK_STATE_STOPPED:
			onChromecastStopped();
			break;
		case VideostreamTVState.PLAYBACK_STATE_PLAYING:
			onChromecastPlaying();
			break;
		case VideostreamTVState.PLAYBACK_STATE_PAUSED:
			onChromecastPaused();
			break;
		}
		_currentVolume = state.volumeLevel;
		if (_currentFragment != null && _currentFragment instanceof ChromecastMediaHandler) {
			((ChromecastMediaHandler) _currentFragment).onChromecastProgressUpdated(state.progress, state.duration);
		}
	}

	@Override
	public void onBackPressed() {
		// The task moves to the background instead of the activity finishing, so the fragment and
		// service binding survive a back press.
		moveTaskToBack(true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys return true on both down and up, so the device's own volume never changes
		// while this activity has focus. Only ACTION_DOWN adjusts the cast volume.
		boolean result = true;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_DOWN) {
				// Each step is 0.05 and is capped at 1, so 0.98 becomes 1.0 and the dialog shows
				// 100.
				_currentVolume = Math.min(_currentVolume + .05, 1);

				// Set the timeout to 2 seconds
				openVolumeDialog((int) (_currentVolume * 100));
				_service.setVolume(_currentVolume);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN) {
				// The value is floored at 0, so 0.03 becomes 0 rather than going negative.
				_currentVolume = Math.max(_currentVolume - .05, 0);

				openVolumeDialog((int) (_currentVolume * 100));
				_service.setVolume(_currentVolume);
			}
			break;
		default:
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	public Fragment getCurrentFragment() {
		return _currentFragment;
	}

	///////////// C O N T R O L S /////////////

	public void pauseVideo() {
		_service.pauseVideo();
	}

	public void playVideo() {
		_service.playVideo();
	}

	public void stopVideo() {
		_service.stopVideo();
	}

	public void seekVideo(long seekPosition) {
		_service.seekVideo(seekPosition);
	}

	////// C H R O M E C A S T H A N D L E R //////

	@Override
	public void onChromecastPlaying() {
		// The instanceof test also fails for null, so events are passed on only to a fragment that
		// implements ChromecastMediaHandler.
		if (_currentFragment != null && _currentFragment instanceof ChromecastMediaHandler) {
			((ChromecastMediaHandler) _currentFragment).onChromecastPlaying();
		}
	}

	@Override
	public void onChromecastPaused() {
		if (_currentFragment != null && _currentFragment instanceof ChromecastMediaHandler) {
			((ChromecastMediaHandler) _currentFragment).onChromecastPaused();
		}
	}

	@Override
	public void onChromecastStopped() {
		if (_currentFragment != null && _currentFragment instanceof ChromecastMediaHandler) {
			((ChromecastMediaHandler) _currentFragment).onChromecastStopped();
		}
	}

	@Override
	public void onChromecastLoaded(String streamUrl) {
		if (_currentFragment != null && _currentFragment instanceof ChromecastMediaHandler) {
			((ChromecastMediaHandler) _currentFragment).onChromecastLoaded(streamUrl);
		}
	}

	@Override
	public void onChromecastProgressUpdated(long progress, long duration) {
		if (_currentFragment != null && _currentFragment instanceof ChromecastMediaHandler) {
			((ChromecastMediaHandler) _currentFragment).onChromecastProgressUpdated(progress, duration);
		}
	}

	///////////////////// D I A L O G S /////////////////////
	public void openChromecastMenu(String cast, int currentVolume) {
		_mChromecastDialog.setupDialog(cast, currentVolume);
		_mChromecastDialog.show();
	}

	public void openChromecastSelectMenu() {
		_mChromecastSelectDialog.show();
	}

	@Override
	public void onChromecastDialogDisconnect() {
		_service.unselectChromecast("");
	}

	@Override
	public void onChromecastDialogVolumeChange(int mVolume) {
		// Converts a percent from the dialog back to a fraction, so 65 becomes 0.65.
		_currentVolume = ((float) mVolume) / 100;
		_service.setVolume(_currentVolume);
	}

	///////////////////// V O L U M E /////////////////////
	volatile Timer _timer;

	public void openVolumeDialog(int mVolume) {
		_mVolumeDialog.setupDialog(mVolume);
		_mVolumeDialog.show();
		_setVolumeTimer();
	}

	@Override
	public void onChromecastVolumeChange(int mVolume) {
		// Every slider change restarts the 2-second countdown, so the dialog stays open while the
		// user keeps adjusting.
		_setVolumeTimer();
		_currentVolume = ((float) mVolume) / 100;
		_service.setVolume(_currentVolume);
	}

	private void _setVolumeTimer() {
		if (_timer != null) {
			// Cancelling the previous timer means only the newest countdown can dismiss the
			// dialog.
			_timer.cancel();
		}

		final Timer timer = new Timer();
		_timer = timer;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				_mVolumeDialog.dismiss();
				// A newer timer may have taken the field meanwhile; it must stay cancellable.
				if (_timer == timer) {
					_timer = null;
				}
			}
		}, 2000);
	}

	private void decideRotationAllowed() {
		// The mask keeps only the screen-size bits. Small and normal screens are locked to
		// portrait, and any other size, including undefined, follows the sensor.
		int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (size) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		}

	}
}
