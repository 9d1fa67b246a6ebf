/*
 * Dagger binding that builds ServiceChromecast: attach asks the linker for the Context binding,
 * getDependencies reports it, and get constructs the service from that Context, so attach must run
 * before get.
 */
package com.ixvotec.twitchswitch.chromecast;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.ixvotec.twitchswitch.chromecast.ServiceChromecast}.
 */
public final class ServiceChromecast$$InjectAdapter extends Binding<ServiceChromecast> implements Provider<ServiceChromecast> {
  private Binding<Context> context;

  public ServiceChromecast$$InjectAdapter() {
    // Registers under the class's provide and members-injection keys, with the singleton flag set
    // to true to match @Singleton on the class.
    super("com.ixvotec.twitchswitch.chromecast.ServiceChromecast", "members/com.ixvotec.twitchswitch.chromecast.ServiceChromecast", true, ServiceChromecast.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", ServiceChromecast.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override public ServiceChromecast get() {
    ServiceChromecast result = new ServiceChromecast(context.get());
    return result;
  }
}
