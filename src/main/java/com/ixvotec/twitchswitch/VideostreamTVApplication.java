package com.ixvotec.twitchswitch;

import android.app.Application;

import com.ixvotec.twitchswitch.modules.AndroidModule;

import dagger.ObjectGraph;

/**
 * Holds the application-wide object graph. Activity and service graphs are built on top of it.
 */
public class VideostreamTVApplication extends Application {
  ObjectGraph _applicationGraph;

  @Override
  public void onCreate() {
    super.onCreate();
    _applicationGraph = ObjectGraph.create(new AndroidModule(this));
  }

  public ObjectGraph getApplicationGraph() {
    return _applicationGraph;
  }
}
