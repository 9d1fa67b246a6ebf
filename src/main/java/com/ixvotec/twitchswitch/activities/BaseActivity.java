package com.ixvotec.twitchswitch.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvotec.twitchswitch.VideostreamTVApplication;
import com.ixvotec.twitchswitch.modules.ActivityModule;
import com.ixvotec.twitchswitch.modules.ImplActivityModule;

import dagger.ObjectGraph;

/**
 * Builds the activity graph on the application graph and injects the activity. The graph is built
 * before FragmentActivity.onCreate, because fragments restored there inject themselves through it.
 */
public abstract class BaseActivity extends FragmentActivity {
  ObjectGraph _activityGraph;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    VideostreamTVApplication application = (VideostreamTVApplication) getApplication();
    _activityGraph = application.getApplicationGraph().plus(new ActivityModule(this), new ImplActivityModule(this));
    _activityGraph.inject(this);

    super.onCreate(savedInstanceState);
  }

  /**
   * Injects an object, such as a fragment, from this activity's graph.
   */
  public void inject(Object object) {
    _activityGraph.inject(object);
  }
}
