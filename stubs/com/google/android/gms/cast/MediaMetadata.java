// Stand-in for the Google Play services MediaMetadata: no Chromecast can be reached here; it keeps
// the strings it is given (shown by toString) and ignores the media type and images.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaMetadata {
  public static final int MEDIA_TYPE_MOVIE = 1;
  public static final int MEDIA_TYPE_MUSIC_TRACK = 3;

  public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
  public static final String KEY_ARTIST = "com.google.android.gms.cast.metadata.ARTIST";

  private final Map<String, String> _strings = new LinkedHashMap<>();

  public MediaMetadata(int mediaType) {
  }

  public void putString(String key, String value) {
    _strings.put(key, value);
  }

  /**
   * The image is dropped here, like the media type; the library keeps both.
   */
  public void addImage(WebImage image) {
  }

  @Override
  public String toString() {
    return _strings.toString();
  }
}
