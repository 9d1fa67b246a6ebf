// Stand-in for the Google Play services Api key: no Chromecast can be reached here; it only names
// the options type handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api<O> {
}
