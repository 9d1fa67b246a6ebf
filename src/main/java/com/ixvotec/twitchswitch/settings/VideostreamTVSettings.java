/*
 * Reads and writes one string, the stored cipher, in an app-private SharedPreferences file; each
 * instance opens that file once in its constructor and then reads it on every call.
 */
package com.ixvotec.twitchswitch.settings;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

/**
 * Service settings kept in SharedPreferences.
 */
public class VideostreamTVSettings {
  private static final String PREFS_NAME = "VideostreamTVSettings";

  private static final String KEY_CIPHER = "cipher";

  SharedPreferences _prefs;

  @Inject
  public VideostreamTVSettings(Context context) {
    _prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  /**
   * The YouTube signature cipher; "" until one has been stored.
   */
  public String getCipher() {
    return _prefs.getString(KEY_CIPHER, "");
  }

  /**
   * apply() writes to disk in the background, so a getCipher() call right after this one already
   * returns the new value.
   */
  public void setCipher(String cipher) {
    _prefs.edit().putString(KEY_CIPHER, cipher).apply();
  }
}
