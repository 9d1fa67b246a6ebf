// Stand-in for the Google Play services WebImage: no Chromecast can be reached here, and the
// stand-in device shows no poster, so the image URL is not kept.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
  public WebImage(Uri url) {
  }
}
