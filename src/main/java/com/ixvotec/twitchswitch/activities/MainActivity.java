/*
 * Hosts the Chromecast selection screen: it swaps the fragment in R.id.container to match Wi-Fi
 * and service state, and starts ChannelWrapperActivity once a Chromecast is connected. Wi-Fi
 * broadcasts arrive through the injected Wifi receiver and service events through
 * ChromecastSelectConnector, and both call back into the handler methods here. _currentFragment
 * records the fragment on screen, so each show method replaces it only when the type differs.
 * onResume starts and binds the service and registers the receiver, onPause unregisters and
 * unbinds, and isActive marks the span between the two.
 */
package com.ixvotec.twitchswitch.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.chromecast.RouteAdapter;
import com.ixvotec.twitchswitch.chromecast.SerializableRoute;
import com.ixvotec.twitchswitch.fragments.main.ChromecastSelectFragment;
import com.ixvotec.twitchswitch.fragments.main.ConnectingFragment;
import com.ixvotec.twitchswitch.fragments.main.LoadingFragment;
import com.ixvotec.twitchswitch.fragments.main.StartingWifiFragment;
import com.ixvotec.twitchswitch.service.VideostreamTVService;
import com.ixvotec.twitchswitch.service.VideostreamTVState;
import com.ixvotec.twitchswitch.servicepipe.activity.ChromecastSelectConnector;
import com.ixvotec.twitchswitch.wifi.Wifi;

import javax.inject.Inject;

public class MainActivity extends BaseActivity implements ChromecastSelectFragment.ChromecastSelectFragmentHandler, ChromecastSelectConnector.ChromecastSelectConnectorHandler, Wifi.WifiHandler, ConnectingFragment.ConnectingFragmentHandler{

  private static final String TAG = "ChromecastSearch";

  /**
   * Logs at error level, so these lifecycle traces show up even when lower log levels are filtered
   * out.
   */
  private void log(String s){
    Log.e(TAG, s);
  }

  /**
   * Set in onCreateOptionsMenu and handed out through getMediaRouteItem; it is null until the menu
   * has been inflated.
   */
  MenuItem _mediaRouteMenuItem;  
  /**
   * True only between onResume and onPause; showChannelPager checks it before starting
   * ChannelWrapperActivity.
   */
  boolean isActive = false;

  @Inject
  Wifi _wifi;
  
  @Inject
  ChromecastSelectConnector _service;

  /**
   * Null before the first fragment is shown and again after showChannelPager, which makes
   * showChannelPager do nothing until another fragment is shown.
   */
  Fragment _currentFragment;
  
  @Inject
  RouteAdapter _routeAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    
    // The loading fragment is shown first, so the container has content before any Wi-Fi or
    // service callback arrives.
    showLoadingFragment();
 
    // Handlers are set before the receiver is registered and the service is bound, so the first
    // callbacks already reach this activity.
    _service.setHandler(this);
    _wifi.setHandler(this);

    enableWifiService();

    // The Wi-Fi prompt replaces the loading fragment if the radio is off or has no connection;
    // otherwise loading stays up until onResume or a service state arrives.
    if (!_wifi.isWifiEnabled() || !_wifi.isConnected())
      showTurnOnWifiFragment();

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // True only on API level 15, where the dialog asks the user to open the forum thread.
    if(isIncompatibleDroidVersion()){
      showIncompatableAlertDialog();
    }

    setTitle(getResources().getString(R.string.title_activity_channel_fragment_wrapper));
    
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.chromecast_search, menu);
    _mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
    // The media route item starts hidden, and this activity never makes it visible itself.
    _mediaRouteMenuItem.setVisible(false);
    log("onCreateOptionsMenu");
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  protected void onDestroy() {
    log("onDestroy");
    _service.unbindService();
    
    super.onDestroy();
  }
  
  @Override
  protected void onResume(){
    super.onResume();
    isActive = true;
    log("onResume");
    // The service is started as well as bound, so it keeps running after onPause or onDestroy
    // unbinds it.
    startService(new Intent(getApplicationContext(), VideostreamTVService.class));
    _service.bindService();
    enableWifiService();
    
    // Chooses the screen on each resume: with Wi-Fi enabled and connected the Chromecast list is
    // shown, otherwise the Wi-Fi prompt, which also tries to turn Wi-Fi on.
    if ( _wifi.isWifiEnabled() && _wifi.isConnected())
      showChromecastSelectFragment();
    else
      showTurnOnWifiFragment();
    
  }

  private void enableWifiService(){
    IntentFilter filters = new IntentFilter();
    filters.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    filters.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    super.registerReceiver(_wifi, filters);
  }
  private void disableWifiService(){
    // unregisterReceiver throws if _wifi is not registered; the exception is printed and ignored
    // so that onPause still goes on to unbind.
    try{super.unregisterReceiver(_wifi);}catch(Exception ex){ex.printStackTrace();}
  }
  
  @Override
  protected void onPause(){
    isActive = false;
    log("onPause");
    disableWifiService();
    
    _service.unbindService();

    super.onPause();
  }

  private void loadFromFragment(Fragment useme){
    getSupportFragmentManager()
    .beginTransaction()
    .replace(R.id.container, useme)
    .commit();    
    _currentFragment = useme;
  }
  
  private void showLoadingFragment(){
    // Checking the type keeps repeated calls from restarting the same fragment.
    if (!(_currentFragment instanceof LoadingFragment)){
      getSupportFragmentManager()
      .beginTransaction()
      .replace(R.id.container, _currentFragment = new LoadingFragment())
      .commit();
    }
  }
  
  private void showTurnOnWifiFragment(){
    try{
      if (!(_currentFragment instanceof StartingWifiFragment)){
        // The fragment being replaced is passed on to the new StartingWifiFragment through
        // setLastFragment.
        Fragment lastFragment = _currentFragment;
        _currentFragment = new StartingWifiFragment();
        ((StartingWifiFragment) _currentFragment).setLastFragment(lastFragment);
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.container, _currentFragment)
        .commit();
      }
    } catch (Exception ex){
      ex.printStackTrace();
    }
    try{
      log("Enabling WiFi");
        // Runs on every call, even when the Wi-Fi fragment is already on screen; a failure is only
        // printed.
        _wifi.enableWifi();
    } catch(Exception ex){
      ex.printStackTrace();
    }
  }

  private void showChromecastSelectFragment(){
    if (!(_currentFragment instanceof ChromecastSelectFragment)){
      _currentFragment = new ChromecastSelectFragment();
      getSupportFragmentManager()
      .beginTransaction()
      .replace(R.id.container, _currentFragment)
      .commit();
    }
  }
  private void showConnectingToChromecastFragment(){
    if (!(_currentFragment instanceof ConnectingFragment)){
      getSupportFragmentManager()
      .beginTransaction()
      .replace(R.id.container, _currentFragment = new ConnectingFragment())
      .commit();
    }
  }

  private void showChannelPager(){
    // Clearing the field before launching means the connected callback and a later state message
    // with a connected Chromecast start ChannelWrapperActivity once, not twice. If the activity is
    // paused, the field is still cleared and nothing is started.
    if (_currentFragment != null){
      _currentFragment = null;
      if(isActive){
        Intent loadTwitchPagerIntent = new Intent(this, ChannelWrapperActivity.class);
        startActivity(loadTwitchPagerIntent);
      }
    }
  }

  @Override
  public void onRouteAdded(SerializableRoute addme) {
    _routeAdapter.addRoute(addme);
  }

  @Override
  public void onRouteRemoved(SerializableRoute removeme) {
    _routeAdapter.removeRoute(removeme);
  }

  @Override
  public void onChromecastConnected(SerializableRoute serieRoute) {
    showChannelPager();
  }


  @Override
  public void onChromecastDisconnected() {
    log("CHROMECAST DISCONNECTED ");
  }

  @Override
  public void onReceivedApplicationState(VideostreamTVState state) {
    log("STATE STATE");
    try{
      // Picks the screen from the service snapshot: no Wi-Fi gives the prompt, a connected
      // Chromecast gives the channel pager, and otherwise the selection list is shown. Exceptions
      // while switching fragments are swallowed so that the route list below is still applied.
      if ( _wifi.isWifiEnabled() && _wifi.isConnected()){
        if (state.connectedChromecast != null){
          showChannelPager();
        } else {
          showChromecastSelectFragment();
        }
      }else{
          showTurnOnWifiFragment();
        }
      } catch(Exception ex){}
    // A null route list leaves the adapter's current routes as they are.
    if (state.routeList != null){
      _routeAdapter.setRouteList(state.routeList);
    }
  }

  @Override
  public void onChromecastSelected(SerializableRoute route) {
    // Only the route's id goes to the service, and the reply comes back through
    // onChromecastConnecting and onChromecastConnected.
    _service.selectChromecast(route.getId());
  }

  @Override
  public void onBackPressed() {
    // Back sends the whole task to the background instead of finishing, so the activity and its
    // service binding stay alive.
    moveTaskToBack(true);
  }

  @Override
  public MenuItem getMediaRouteItem() {
    return _mediaRouteMenuItem;
  }

  @Override
  public void onChromecastConnecting() {
    showConnectingToChromecastFragment();
    
  }

  @Override
  public void onWifiDisconnected() {
    log("onWifiDisconnected");
    showTurnOnWifiFragment();
  }

  @Override
  public void onWifiConnected() {
    // Only the Wi-Fi prompt gives way to the selection list; a null fragment, the loading
    // fragment, the connecting fragment and the list itself are all left unchanged.
    if (_currentFragment != null && !(_currentFragment instanceof ChromecastSelectFragment)){
      if (_currentFragment instanceof StartingWifiFragment)
        showChromecastSelectFragment();
    }
  }

  private Boolean isIncompatibleDroidVersion() {
    Boolean returnValue;
    // API level 15 is the only level that returns true.
    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) // 15 == Android 4.0.3 - 4.0.4
	{
      returnValue = true;
	}
	else // Other Android Versions
	{
      returnValue = false;
	}
    return returnValue;
  }
  private void showIncompatableAlertDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    // set dialog message
    alertDialogBuilder.setTitle("No Chromecast Support");
    // The dialog cannot be cancelled by tapping outside it, so the user must choose one of the two
    // buttons.
    alertDialogBuilder.setMessage("Chromecast is unsupported on Android 4.0.3 -> 4.0.4.\n" +
                                  "Click 'yes' to star the issue and let Google know you want them to fix this bug!")
    .setCancelable(false)
    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog,int id) {
        // Open the Google forum thread about the issue.
    	Uri mURI = Uri.parse("https://productforums.google.com/forum/#!msg/chromecast/mzjj8ocyxS8/r8plYsQvPDcJ");
    	Intent launchBrowser = new Intent(Intent.ACTION_VIEW, mURI);
    	startActivity(launchBrowser);
      }
    })
    .setNegativeButton("No",new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog,int id) {
        // if this button is clicked, just close the dialog box and do nothing
        dialog.cancel();
      }
    });

    AlertDialog alertDialog = alertDialogBuilder.create();
    // show it
    alertDialog.show();
  }


@Override
public void onRetryButtonClicked() {
	// Retry asks the service to cancel the pending connection; this method shows no fragment
	// itself.
	_service.cancelConnect();
	
}

}
