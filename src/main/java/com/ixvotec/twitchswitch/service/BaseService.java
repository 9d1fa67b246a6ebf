package com.ixvotec.twitchswitch.service;

import android.app.Service;

import com.ixvotec.twitchswitch.VideostreamTVApplication;
import com.ixvotec.twitchswitch.modules.ImplServiceModule;
import com.ixvotec.twitchswitch.modules.ServiceModule;

import dagger.ObjectGraph;

/**
 * Builds the service graph on the application graph and injects the service. The graph is stored
 * before injecting, because objects created during injection read it through getServiceGraph.
 */
public abstract class BaseService extends Service {
  ObjectGraph _serviceGraph;

  @Override
  public void onCreate() {
    super.onCreate();

    VideostreamTVApplication application = (VideostreamTVApplication) getApplication();
    _serviceGraph = application.getApplicationGraph().plus(new ServiceModule(this), new ImplServiceModule(this));
    _serviceGraph.inject(this);
  }

  public ObjectGraph getServiceGraph() {
    return _serviceGraph;
  }
}
