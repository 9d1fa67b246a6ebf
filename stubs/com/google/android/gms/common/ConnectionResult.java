// Stand-in for the Google Play services ConnectionResult: no Chromecast can be reached here, and the
// stand-in connection never fails, so no result is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
