/*
 * Typed getters and setters over one private SharedPreferences file. Each getter reads its key
 * with a default for when nothing is stored, and each setter writes with apply(), which updates
 * the in-memory values at once and writes to disk in the background. Because every instance opens
 * the same named file, a value set through one instance is read back by every other instance in
 * the process. This class caches nothing, so there is no call order to keep.
 */
package com.ixvotec.twitchswitch.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvotec.twitchswitch.media.Subreddit;

import javax.inject.Inject;

/**
 * Reddit options and state kept in SharedPreferences. Every instance reads the same preferences
 * file, so the activity's and the service's instances agree.
 */
public class RedditSettings {
  /**
   * Renaming this file or any key below leaves the stored values unread, so every getter falls
   * back to its default.
   */
  private static final String PREFS_NAME = "RedditSettings";

  private static final String KEY_SHOW_NSFW = "show_nsfw";
  private static final String KEY_AUTO_REMOVE = "auto_remove";
  private static final String KEY_RADIO = "radio";
  private static final String KEY_CHROMECAST_CONNECTED_COUNT = "chromecast_connected_count";
  private static final String KEY_TOP_USER_DIALOG_DISPLAYED = "top_user_dialog_displayed";
  private static final String KEY_USER_ID = "user_id";
  private static final String KEY_PLAYLIST_POSITION = "playlist_position";
  private static final String KEY_LAST_SUBREDDIT = "last_subreddit";

  SharedPreferences _prefs;

  @Inject
  public RedditSettings(Context context) {
    // MODE_PRIVATE keeps the file to this app; the same name returns the same shared preferences
    // object to every instance.
    _prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public boolean showNSFW() {
    return _prefs.getBoolean(KEY_SHOW_NSFW, false);
  }

  public void setShowNSFW(boolean show) {
    _prefs.edit().putBoolean(KEY_SHOW_NSFW, show).apply();
  }

  public boolean isAutoRemoveEnabled() {
    return _prefs.getBoolean(KEY_AUTO_REMOVE, false);
  }

  public void setAutoRemoveEnabled(boolean enabled) {
    _prefs.edit().putBoolean(KEY_AUTO_REMOVE, enabled).apply();
  }

  public boolean isRadioEnabled() {
    return _prefs.getBoolean(KEY_RADIO, false);
  }

  public void setRadioEnabled(boolean enabled) {
    _prefs.edit().putBoolean(KEY_RADIO, enabled).apply();
  }

  public int getChromecastConnectedCount() {
    return _prefs.getInt(KEY_CHROMECAST_CONNECTED_COUNT, 0);
  }

  public void incrementChromecastConnectedCount() {
    // Reads the current count, 0 when absent, and writes it plus one: with nothing stored, the
    // first call stores 1 and the next stores 2.
    _prefs.edit().putInt(KEY_CHROMECAST_CONNECTED_COUNT, getChromecastConnectedCount() + 1).apply();
  }

  public boolean hasTopUserDialogBeenDisplayed() {
    return _prefs.getBoolean(KEY_TOP_USER_DIALOG_DISPLAYED, false);
  }

  public void setTopUserDialogBeenDisplayed(boolean displayed) {
    _prefs.edit().putBoolean(KEY_TOP_USER_DIALOG_DISPLAYED, displayed).apply();
  }

  /**
   * Null until setUserId is called.
   */
  public String getUserId() {
    return _prefs.getString(KEY_USER_ID, null);
  }

  public void setUserId(String userId) {
    // Storing null removes the key, so getUserId returns null again.
    _prefs.edit().putString(KEY_USER_ID, userId).apply();
  }

  /**
   * -1 means no playlist video is current.
   */
  public int getPlaylistPosition() {
    return _prefs.getInt(KEY_PLAYLIST_POSITION, -1);
  }

  public void setPlaylistPosition(int position) {
    // Storing -1 returns the setting to its no-current-video state.
    _prefs.edit().putInt(KEY_PLAYLIST_POSITION, position).apply();
  }

  /**
   * The front page until a subreddit has been chosen.
   */
  public String getLastSubreddit() {
    return _prefs.getString(KEY_LAST_SUBREDDIT, Subreddit.FRONTPAGE);
  }

  public void setLastSubreddit(String subreddit) {
    _prefs.edit().putString(KEY_LAST_SUBREDDIT, subreddit).apply();
  }
}
