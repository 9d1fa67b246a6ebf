/*
 * Dagger binding that builds a MainActivity with its no-argument constructor and fills its three
 * injected fields, then hands the same object to the BaseActivity members binding. attach must run
 * before get or injectMembers, because the four binding fields stay null until the linker sets
 * them. getDependencies reports all four bindings as member-injection dependencies and none as
 * constructor dependencies.
 */
package com.ixvotec.twitchswitch.activities;

import com.ixvotec.twitchswitch.chromecast.RouteAdapter;
import com.ixvotec.twitchswitch.servicepipe.activity.ChromecastSelectConnector;
import com.ixvotec.twitchswitch.wifi.Wifi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for com.ixvotec.twitchswitch.activities.MainActivity members.
 */
public final class MainActivity$$InjectAdapter extends Binding<MainActivity>
    implements Provider<MainActivity>, MembersInjector<MainActivity> {

  private Binding<Wifi> wifiBinding;
  private Binding<ChromecastSelectConnector> serviceBinding;
  private Binding<RouteAdapter> routeAdapterBinding;
  private Binding<BaseActivity> baseActivityBinding;

  public MainActivity$$InjectAdapter() {
    // The first key serves requests for a MainActivity instance, and the "members/" key serves
    // requests that only inject the fields of an existing instance.
    super("com.ixvotec.twitchswitch.activities.MainActivity", "members/com.ixvotec.twitchswitch.activities.MainActivity", false,
        MainActivity.class);
  }

  /**
   * Used internally by Dagger to resolve each binding's dependencies.
   */
  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    wifiBinding =
        (Binding<Wifi>) linker.requestBinding("com.ixvotec.twitchswitch.wifi.Wifi", MainActivity.class, getClass().getClassLoader());
    serviceBinding =
        (Binding<ChromecastSelectConnector>) linker.requestBinding("com.ixvotec.twitchswitch.servicepipe.activity.ChromecastSelectConnector", MainActivity.class, getClass().getClassLoader());
    routeAdapterBinding =
        (Binding<RouteAdapter>) linker.requestBinding("com.ixvotec.twitchswitch.chromecast.RouteAdapter", MainActivity.class, getClass().getClassLoader());

    // The "members/" key asks only for BaseActivity's field injection, not for a way to construct
    // a BaseActivity.
    baseActivityBinding =
        (Binding<BaseActivity>) linker.requestBinding("members/com.ixvotec.twitchswitch.activities.BaseActivity", MainActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally by Dagger to resolve transitive dependencies for injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(wifiBinding);
    injectMembersBindings.add(serviceBinding);
    injectMembersBindings.add(routeAdapterBinding);
    
    injectMembersBindings.add(baseActivityBinding);
  }

  /**
   * Used internally by Dagger to create and inject an instance.
   */
  @Override
  public MainActivity get() {
    // MainActivity's constructor takes no arguments, so every dependency is delivered through
    // injectMembers after construction.
    MainActivity result = new MainActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Used internally by Dagger to inject members.
   */
  @Override
  public void injectMembers(MainActivity object) {
    object._wifi = wifiBinding.get();
    object._service = serviceBinding.get();
    object._routeAdapter = routeAdapterBinding.get();
    
    // Parent-class fields are injected after this class's own three fields, on the same object.
    baseActivityBinding.injectMembers(object);
    
  }

}
