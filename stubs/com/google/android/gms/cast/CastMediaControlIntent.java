// Stand-in for the Google Play services CastMediaControlIntent: no Chromecast can be reached here;
// it names the media route category of a Cast receiver app.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
  private CastMediaControlIntent() {
  }

  /**
   * There is no null check, unlike the library.
   */
  public static String categoryForCast(String applicationId) {
    return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
  }
}
