package com.ixvotec.twitchswitch.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.chromecast.RouteAdapter;
import com.ixvotec.twitchswitch.chromecast.SerializableRoute;
import com.ixvotec.twitchswitch.service.VideostreamTVState;
import com.ixvotec.twitchswitch.servicepipe.activity.ChromecastSelectConnector;


import javax.inject.Inject;

/**
 * Lists the cast devices the service knows of and sends the tapped one to the service. While shown
 * it is bound to the service and fills the activity's RouteAdapter from the route callbacks; it
 * closes once a device is connecting or connected.
 */
public class ChromecastSelectDialog extends Dialog implements ChromecastSelectConnector.ChromecastSelectConnectorHandler {

  RouteAdapter _routeAdapter;
  ChromecastSelectConnector _service;

  @Inject
  public ChromecastSelectDialog(Activity activity, RouteAdapter routeAdapter, ChromecastSelectConnector service) {
    super(activity);
    _routeAdapter = routeAdapter;
    _service = service;
    _service.setHandler(this);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_chromecast_select);

    ListView list = (ListView) findViewById(R.id.chromecast_select_dialog_list);
    list.setEmptyView(findViewById(R.id.chromecast_select_dialog_empty));
    list.setAdapter(_routeAdapter);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SerializableRoute route = (SerializableRoute) _routeAdapter.getItem(position);
        if (route != null) {
          _service.selectChromecast(route.getId());
          dismiss();
        }
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    _service.bindService();
  }

  @Override
  protected void onStop() {
    _service.unbindService();
    super.onStop();
  }

  @Override
  public void onRouteAdded(SerializableRoute route) {
    _routeAdapter.addRoute(route);
  }

  @Override
  public void onRouteRemoved(SerializableRoute route) {
    _routeAdapter.removeRoute(route);
  }

  @Override
  public void onChromecastConnected(SerializableRoute route) {
    dismiss();
  }

  @Override
  public void onChromecastDisconnected() {
  }

  @Override
  public void onReceivedApplicationState(VideostreamTVState state) {
    _routeAdapter.setRouteList(state.routeList);
  }

  @Override
  public void onChromecastConnecting() {
    dismiss();
  }
}
