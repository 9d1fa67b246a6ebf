package com.ixvotec.twitchswitch.chromecast;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a class's dependencies.
 * 
 * @generated
 */
public final class RouteAdapter$$InjectAdapter extends Binding<RouteAdapter>
    implements Provider<RouteAdapter> {
  private Binding<Context> context;

  public RouteAdapter$$InjectAdapter() {
    super("com.ixvotec.twitchswitch.chromecast.RouteAdapter", "members/com.ixvotec.twitchswitch.chromecast.RouteAdapter", true,
        RouteAdapter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", RouteAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public RouteAdapter get() {
    RouteAdapter result = new RouteAdapter(
        context.get());
    return result;
  }

}
