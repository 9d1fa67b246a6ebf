// Stand-in for the Google Play services Status: no Chromecast can be reached here. The stand-in
// device answers every request it accepts with success (a request it cannot serve throws instead),
// so success is the only status there is.
package com.google.android.gms.common.api;

public final class Status {
  public static final Status RESULT_SUCCESS = new Status();

  private Status() {
  }

  public boolean isSuccess() {
    return true;
  }

  public boolean isCanceled() {
    return false;
  }

  public boolean isInterrupted() {
    return false;
  }

  public int getStatusCode() {
    return 0;
  }
}
