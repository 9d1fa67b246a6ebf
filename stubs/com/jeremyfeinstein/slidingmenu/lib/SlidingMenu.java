// Stand-in for the SlidingMenu library's SlidingMenu (not served): only what SexyActionBarHelper
// uses. No sliding menu is built here, so the listener is never called.
package com.jeremyfeinstein.slidingmenu.lib;

public class SlidingMenu {
  public interface OnPercentOpenChangeListener {
    void onPercentOpenChanged(float percentOpen);
  }

  public void setOnOpenPercentChangeListener(OnPercentOpenChangeListener listener) {
  }
}
