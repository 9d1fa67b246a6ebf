/*
 * Injects the two fields of VideostreamTVServiceApplication, the ServiceChromecast and the
 * BaseConnector. The provide key is null and singleton is false because the class is abstract and
 * the graph cannot construct it, so only members injection is offered. attach resolves both
 * bindings, and injectMembers copies them into an instance that already exists.
 */
package com.ixvotec.twitchswitch.service;

import com.ixvotec.twitchswitch.chromecast.ServiceChromecast;
import com.ixvotec.twitchswitch.servicepipe.service.BaseConnector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class VideostreamTVServiceApplication$$InjectAdapter extends Binding<VideostreamTVServiceApplication> implements MembersInjector<VideostreamTVServiceApplication> {
  private Binding<ServiceChromecast> _chromecast;
  private Binding<BaseConnector> _baseConnector;

  public VideostreamTVServiceApplication$$InjectAdapter() {
    super(null, "members/com.ixvotec.twitchswitch.service.VideostreamTVServiceApplication", false, VideostreamTVServiceApplication.class);
  }

  @Override
  public void attach(Linker linker) {
    _chromecast = (Binding<ServiceChromecast>) linker.requestBinding("com.ixvotec.twitchswitch.chromecast.ServiceChromecast", VideostreamTVServiceApplication.class, getClass().getClassLoader());
    _baseConnector = (Binding<BaseConnector>) linker.requestBinding("com.ixvotec.twitchswitch.servicepipe.service.BaseConnector", VideostreamTVServiceApplication.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go to injectMembersBindings because they only fill fields.
    injectMembersBindings.add(_chromecast);
    injectMembersBindings.add(_baseConnector);
  }

  @Override
  public void injectMembers(VideostreamTVServiceApplication object) {
    object._chromecast = _chromecast.get();
    object._baseConnector = _baseConnector.get();
  }
}
