/*
 * Drives a service's foreground media notification. setUUID builds the base Notification and six
 * broadcast PendingIntents tagged with the id. Each updateNotification(Video) or setIsPlaying call
 * rebuilds both RemoteViews, fills them from the current video or app defaults, sets button
 * visibility from the flags, and then puts the service in the foreground. hide stops the
 * foreground state at once or after two seconds, and show cancels a pending delayed hide. setUUID
 * must come first, since _notification is null until it runs.
 */
package com.ixvotec.twitchswitch.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;
import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.Utils;
import com.ixvotec.twitchswitch.activities.ChannelWrapperActivity;
import com.ixvotec.twitchswitch.media.Video;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class NotificationManager
{
	/**
	 * Built once by createNotification; updates swap its content views but post the same object
	 * under id 23985.
	 */
	Notification _notification;
	private ArrayList<Intent> _intentsList = new ArrayList<Intent>();

	/**
	 * setFlags only stores these; they are read in updateNotification, so a change appears on the
	 * next update or setIsPlaying call.
	 */
	boolean
	 	_hasPlayPause = false,
	 	_hasPrevious = false,
	 	_hasNext = false,
	 	_hasArchive = false,
	 	_isPlaying = false;

	RemoteViews
		_collapsedNotificationView,
		_expandedNotificationView;
	
	/**
	 * Non-null only while a delayed hide is pending; show cancels it, so a fresh show is not
	 * undone two seconds later.
	 */
	Timer _hideTimer;
	Service _service;

	/**
	 * Null means no media, and updateNotification then shows the app name and a default subtitle.
	 */
	Video _currentVideo;


	private String uniqueId;


	PendingIntent
			pausePendingIntent,
			playPendingIntent,
			nextPendingIntent,
			previousPendingIntent,
			closePendingIntent,
			pendInt,
			archivePendingIntent;

	@Inject
	public NotificationManager(Service service) {

		_service = service;
	}


	/**
	 * Also rebuilds every PendingIntent, so button intents carry the new id from this call on.
	 */
	public void setUUID(String UUID){
		uniqueId = UUID;
		createNotification();

	}

	@SuppressWarnings("deprecation")
	private void createNotification()
	{

		Intent notIntent = new Intent(_service.getApplicationContext(), ChannelWrapperActivity.class);

		notIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		pendInt = PendingIntent.getActivity(_service.getApplicationContext(), 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(_service.getApplicationContext());
		builder.setContentIntent(pendInt)
				.setSmallIcon(R.drawable.ic_notification)
				.setOngoing(true);

		// All six buttons share one broadcast action and are told apart by the
		// MEDIA_BUTTON_RECEIVER_DATA extra; each also carries the id in EXTRA_UID.
		Intent nextIntent = new Intent("MEDIA_BUTTON_RECEIVER_INTENT");
		Intent previousIntent = new Intent("MEDIA_BUTTON_RECEIVER_INTENT");
		Intent closeIntent = new Intent("MEDIA_BUTTON_RECEIVER_INTENT");
		Intent pauseIntent = new Intent("MEDIA_BUTTON_RECEIVER_INTENT");
		Intent playIntent = new Intent("MEDIA_BUTTON_RECEIVER_INTENT");
		Intent archiveintent = new Intent("MEDIA_BUTTON_RECEIVER_INTENT");


		nextIntent.putExtra(Intent.EXTRA_UID, uniqueId);
		previousIntent.putExtra(Intent.EXTRA_UID, uniqueId);
		closeIntent.putExtra(Intent.EXTRA_UID, uniqueId);
		pauseIntent.putExtra(Intent.EXTRA_UID, uniqueId);
		playIntent.putExtra(Intent.EXTRA_UID, uniqueId);
		archiveintent.putExtra(Intent.EXTRA_UID, uniqueId);

		nextIntent.putExtra("MEDIA_BUTTON_RECEIVER_DATA", "ACTION_NEXT");
		previousIntent.putExtra("MEDIA_BUTTON_RECEIVER_DATA", "ACTION_PREVIOUS");
		closeIntent.putExtra("MEDIA_BUTTON_RECEIVER_DATA", "ACTION_CLOSE");
		pauseIntent.putExtra("MEDIA_BUTTON_RECEIVER_DATA", "ACTION_PAUSE");
		playIntent.putExtra("MEDIA_BUTTON_RECEIVER_DATA", "ACTION_PLAY");
		archiveintent.putExtra("MEDIA_BUTTON_RECEIVER_DATA", "ACTION_ARCHIVE");



		// Distinct request codes 1 to 6 keep the PendingIntents separate, since Android ignores
		// extras when matching them. FLAG_CANCEL_CURRENT drops any earlier intent with the same
		// code, so stale extras such as an old id are not reused.
		nextPendingIntent = PendingIntent.getBroadcast(_service, 1, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		previousPendingIntent = PendingIntent.getBroadcast(_service, 2, previousIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		closePendingIntent = PendingIntent.getBroadcast(_service, 3, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		pausePendingIntent = PendingIntent.getBroadcast(_service, 4, pauseIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		playPendingIntent = PendingIntent.getBroadcast(_service, 5, playIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		archivePendingIntent = PendingIntent.getBroadcast(_service, 6, archiveintent, PendingIntent.FLAG_CANCEL_CURRENT);


		// Builder.build needs API 16; older devices use the deprecated getNotification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			_notification = builder.build();
		} else {
			_notification = builder.getNotification();
		}
	}

	/**
	 * Fresh RemoteViews are built on each update, so each carries only the current update's
	 * actions. Both layouts wire the same six PendingIntents, so createNotification must have run
	 * first.
	 */
	private void createNewRemoteViews()
	{
		_collapsedNotificationView = new RemoteViews(_service.getPackageName(), R.layout.statusbar_collapsed);
		_expandedNotificationView = new RemoteViews(_service.getPackageName(), R.layout.statusbar_expanded);
		
		_collapsedNotificationView.setOnClickPendingIntent(R.id.statusbar_collapsed_next_button, nextPendingIntent);
		_collapsedNotificationView.setOnClickPendingIntent(R.id.statusbar_collapsed_previous_button, previousPendingIntent);
		_collapsedNotificationView.setOnClickPendingIntent(R.id.statusbar_collapsed_close_button, closePendingIntent);
		_collapsedNotificationView.setOnClickPendingIntent(R.id.statusbar_collapsed_pause_button, pausePendingIntent);
		_collapsedNotificationView.setOnClickPendingIntent(R.id.statusbar_collapsed_play_button, playPendingIntent);
		_collapsedNotificationView.setOnClickPendingIntent(R.id.statusbar_collapsed_archive_button, archivePendingIntent);

		_expandedNotificationView.setOnClickPendingIntent(R.id.statusbar_expanded_next_button, nextPendingIntent);
		_expandedNotificationView.setOnClickPendingIntent(R.id.statusbar_expanded_previous_button, previousPendingIntent);
		_expandedNotificationView.setOnClickPendingIntent(R.id.statusbar_expanded_close_button, closePendingIntent);
		_expandedNotificationView.setOnClickPendingIntent(R.id.statusbar_expanded_pause_button, pausePendingIntent);
		_expandedNotificationView.setOnClickPendingIntent(R.id.statusbar_expanded_play_button, playPendingIntent);
		_expandedNotificationView.setOnClickPendingIntent(R.id.statusbar_expanded_archive_button, archivePendingIntent);

		
		// Custom collapsed and expanded views are attached only from Jelly Bean on; older versions
		// get their text from setLatestEventInfo in updateNotification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			_notification.contentView = _collapsedNotificationView;
			_notification.bigContentView = _expandedNotificationView;
		}
	}
	
	private void setNotificationTitle(String title)
	{
		// Null becomes empty text. Anything over 36 characters is cut to 34 plus "...", so a
		// 40-character title shows as 37 characters, while one of exactly 36 stays whole.
		if (title == null) title = "";
		if (title.length() > 36)
		{
			title = title.substring(0, 34);
			title += "...";
		}
		
		
		_collapsedNotificationView.setTextViewText(R.id.statusbar_collapsed_title, title);
		_expandedNotificationView.setTextViewText(R.id.statusbar_expanded_title, title);
	}
	
	private void setNotificationSubtitle(String subtitle)
	{
		_collapsedNotificationView.setTextViewText(R.id.statusbar_collapsed_subtitle, subtitle);
		_expandedNotificationView.setTextViewText(R.id.statusbar_expanded_subtitle, subtitle);
	}

	public void setFlags(boolean hasPrevious, boolean hasNext, boolean hasPlayPause, boolean hasArchive)
	{
		_hasPrevious = hasPrevious;
		_hasNext = hasNext;
		_hasPlayPause = hasPlayPause;
		_hasArchive = hasArchive;
	}
	
	public void setIsPlaying(boolean isPlaying)
	{
		_isPlaying = isPlaying;
		updateNotification();
		show();
	}
	
	
	private void setNotificationImage(Bitmap image)
	{
		if (image != null) 
		{
			_collapsedNotificationView.setImageViewBitmap(R.id.statusbar_collapsed_image, image.copy(image.getConfig(),
                    false));
			_expandedNotificationView.setImageViewBitmap(R.id.statusbar_expanded_image, image.copy(image.getConfig(),
                    false));
		}
	}
	
	
	private void setNotificationImage(String url)
	{
		// A null or empty URL, or any exception while starting the load, falls back to the
		// launcher icon.
		if (url != null && !url.equals(""))
		{
			try {
				// Picasso loads asynchronously and applies Utils.CROP_TOPS. It then sets the
				// bitmap and re-posts _notification under 23985, the id startForeground uses, so
				// the image appears in the notification already shown.
				Picasso.with(_service)
                        .load(url)
                        .transform(Utils.CROP_TOPS)
                        .into(_collapsedNotificationView, R.id.statusbar_collapsed_image, 23985, _notification);

				Picasso.with(_service)
                        .load(url)
                        .transform(Utils.CROP_TOPS)
                        .into(_expandedNotificationView, R.id.statusbar_expanded_image, 23985, _notification);
			}
			catch (Exception e) {
				setNotificationImage(R.drawable.ic_launcher);
			}
		}
		else {
			setNotificationImage(R.drawable.ic_launcher);
		}
	}
	
	private void setNotificationImage(int resourceId)
	{
		// An IllegalStateException from either load is swallowed and leaves the layout's image as
		// it is; if the first load throws, the second is skipped.
		try {
			Picasso.with(_service)
                    .load(resourceId)
						.into(_collapsedNotificationView, R.id.statusbar_collapsed_image, 23985, _notification);
			Picasso.with(_service)
                    .load(resourceId)
						.into(_expandedNotificationView, R.id.statusbar_expanded_image, 23985, _notification);
		}
		catch (IllegalStateException e) { }
	}
	
	/**
	 * The views are rebuilt first, and text, image and button visibility then apply to the new
	 * views; callers post the result with show afterwards.
	 */
	private void updateNotification()
	{
		createNewRemoteViews();
		
		if (_currentVideo != null)
		{
			setNotificationTitle(_currentVideo.getTitle());
			setNotificationSubtitle(_currentVideo.getSubtitle());
			setNotificationImage(_currentVideo.getImageUrl());


			//Older builds have no custom content views
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				_notification.setLatestEventInfo(_service, _currentVideo.getTitle(), _currentVideo.getSubtitle(), pendInt);
			}
		}
		else
		{
			setNotificationTitle(_service.getResources().getString(R.string.app_name));
			setNotificationSubtitle(_service.getResources().getString(R.string.notification_null_media_subtitle));
			setNotificationImage(R.drawable.ic_launcher);

			//Older builds have no custom content views
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				_notification.setLatestEventInfo(_service, _service.getResources().getString(R.string.app_name),
						_service.getResources().getString(R.string.notification_null_media_subtitle), pendInt);
			}
		}
		

		// With play/pause enabled exactly one of the two buttons is visible: pause while playing,
		// play otherwise. Without it both are hidden.
		if (_hasPlayPause)
		{
			_collapsedNotificationView.setViewVisibility(R.id.statusbar_collapsed_play_button, _isPlaying  ? View.GONE : View.VISIBLE);
			_collapsedNotificationView.setViewVisibility(R.id.statusbar_collapsed_pause_button, _isPlaying ? View.VISIBLE : View.GONE);
			_expandedNotificationView.setViewVisibility(R.id.statusbar_expanded_play_button, _isPlaying ? View.GONE : View.VISIBLE);
			_expandedNotificationView.setViewVisibility(R.id.statusbar_expanded_pause_button, _isPlaying ? View.VISIBLE : View.GONE);
		}
		else
		{
			_collapsedNotificationView.setViewVisibility(R.id.statusbar_collapsed_play_button, View.GONE);
			_collapsedNotificationView.setViewVisibility(R.id.statusbar_collapsed_pause_button, View.GONE);
			_expandedNotificationView.setViewVisibility(R.id.statusbar_expanded_play_button, View.GONE);
			_expandedNotificationView.setViewVisibility(R.id.statusbar_expanded_pause_button, View.GONE);
		}

		_collapsedNotificationView.setViewVisibility(R.id.statusbar_collapsed_archive_button, _hasArchive ? View.VISIBLE : View.GONE);
		_expandedNotificationView.setViewVisibility(R.id.statusbar_expanded_archive_button, _hasArchive ? View.VISIBLE : View.GONE);
		
		_collapsedNotificationView.setViewVisibility(R.id.statusbar_collapsed_previous_button, _hasPrevious ? View.VISIBLE : View.GONE);
        _expandedNotificationView.setViewVisibility(R.id.statusbar_expanded_previous_button, _hasPrevious ? View.VISIBLE : View.GONE);
		
		_collapsedNotificationView.setViewVisibility(R.id.statusbar_collapsed_next_button, _hasNext ? View.VISIBLE : View.GONE);
        _expandedNotificationView.setViewVisibility(R.id.statusbar_expanded_next_button, _hasNext ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Safe to repeat: startForeground with the same id updates the posted notification rather than
	 * adding another.
	 */
	public void show()
	{
		if (_hideTimer != null)
		{
			_hideTimer.cancel();
			_hideTimer = null;
		}
		_service.startForeground(23985, _notification);
	}
	
	/**
	 * fastHide removes the notification at once; otherwise it is removed after 2000 ms unless show
	 * runs first.
	 */
	public void hide(boolean fastHide)
	{
		if (fastHide)
		{
			_service.stopForeground(true);
		}
		else
		{
			final Timer hideTimer = new Timer();
			_hideTimer = hideTimer;
			_hideTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// Runs on the Timer's own thread, not the main thread.
					_hideTimer = null;
					// Ends the timer's thread once it has fired.
					hideTimer.cancel();
					_service.stopForeground(true);
				}
			}, 2000);
		}
	}
	
	/**
	 * A null video is allowed and selects the default texts and icon.
	 */
	public void updateNotification(Video video)
	{
		_currentVideo = video;
		updateNotification();
		show();
	}

	/**
	 * Stores the id without rebuilding the PendingIntents, which keep the id given to setUUID
	 * until it is called again.
	 */
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
		for(int x = 0; x < _intentsList.size(); x++){
			_intentsList.get(x).putExtra(Intent.EXTRA_UID, uniqueId);

		}
	}
	public String getUniqueId() {
		return uniqueId;
	}
}
