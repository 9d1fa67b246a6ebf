/*
 * Describes to the Dagger 1 object graph how to create a VideostreamTVService and fill its
 * injected fields. attach asks the Linker for one binding per injected field, plus a members-only
 * binding for BaseService. getDependencies reports those bindings so the graph can link and
 * validate them. get constructs the service and hands it to injectMembers, which reads every
 * binding into the matching field and then delegates to the BaseService binding. attach must run
 * before get or injectMembers, because every binding field stays null until it does.
 */
package com.ixvotec.twitchswitch.service;

import com.ixvotec.twitchswitch.broadcastreceiver.MediaButtonReceiver;
import com.ixvotec.twitchswitch.chromecast.ServiceChromecast;
import com.ixvotec.twitchswitch.notification.NotificationManager;
import com.ixvotec.twitchswitch.remotecontrol.RemoteControlClientManager;
import com.ixvotec.twitchswitch.servicepipe.service.BaseConnector;
import com.ixvotec.twitchswitch.servicepipe.service.VideostreamTVConnector;
import com.ixvotec.twitchswitch.settings.VideostreamTVSettings;
import com.ixvotec.twitchswitch.wakelock.WakeLockManager;
import com.ixvotec.twitchswitch.webserver.Webserver;
import com.ixvotec.twitchswitch.wifi.Wifi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * One adapter acts as both the provider (get) and the members injector, so the graph can either
 * create a service or fill fields on an instance the platform already created.
 */
public final class VideostreamTVService$$InjectAdapter extends Binding<VideostreamTVService> implements Provider<VideostreamTVService>, MembersInjector<VideostreamTVService> {
  private Binding<VideostreamTVServiceApplication> _app;
  private Binding<MediaButtonReceiver> _mediaButtonReceiver;
  private Binding<NotificationManager> _notificationManager;
  private Binding<WakeLockManager> _wakeLockManager;
  private Binding<RemoteControlClientManager> _remoteControlClientManager;
  private Binding<ServiceChromecast> _chromecast;
  private Binding<Wifi> _wifi;
  private Binding<Webserver> _webserver;
  private Binding<BaseConnector> _baseConnector;
  private Binding<VideostreamTVConnector> _serviceConnector;
  private Binding<VideostreamTVSettings> _settings;
  /**
   * Binding for the fields declared in BaseService; it injects members only and never constructs
   * anything.
   */
  private Binding<BaseService> supertype;

  public VideostreamTVService$$InjectAdapter() {
    // Passes the provide key (the plain class name), the members key (the same name prefixed with
    // "members/"), true to mark the binding as a singleton in line with @Singleton on the service,
    // and the bound class.
    super("com.ixvotec.twitchswitch.service.VideostreamTVService", "members/com.ixvotec.twitchswitch.service.VideostreamTVService", true, VideostreamTVService.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request uses the field type's fully qualified name as its key, names
    // VideostreamTVService as the type that needs it, and resolves through this adapter's class
    // loader.
    _app = (Binding<VideostreamTVServiceApplication>) linker.requestBinding("com.ixvotec.twitchswitch.service.VideostreamTVServiceApplication", VideostreamTVService.class, getClass().getClassLoader());
    _mediaButtonReceiver = (Binding<MediaButtonReceiver>) linker.requestBinding("com.ixvotec.twitchswitch.broadcastreceiver.MediaButtonReceiver", VideostreamTVService.class, getClass().getClassLoader());
    _notificationManager = (Binding<NotificationManager>) linker.requestBinding("com.ixvotec.twitchswitch.notification.NotificationManager", VideostreamTVService.class, getClass().getClassLoader());
    _wakeLockManager = (Binding<WakeLockManager>) linker.requestBinding("com.ixvotec.twitchswitch.wakelock.WakeLockManager", VideostreamTVService.class, getClass().getClassLoader());
    _remoteControlClientManager = (Binding<RemoteControlClientManager>) linker.requestBinding("com.ixvotec.twitchswitch.remotecontrol.RemoteControlClientManager", VideostreamTVService.class, getClass().getClassLoader());
    _chromecast = (Binding<ServiceChromecast>) linker.requestBinding("com.ixvotec.twitchswitch.chromecast.ServiceChromecast", VideostreamTVService.class, getClass().getClassLoader());
    _wifi = (Binding<Wifi>) linker.requestBinding("com.ixvotec.twitchswitch.wifi.Wifi", VideostreamTVService.class, getClass().getClassLoader());
    _webserver = (Binding<Webserver>) linker.requestBinding("com.ixvotec.twitchswitch.webserver.Webserver", VideostreamTVService.class, getClass().getClassLoader());
    _baseConnector = (Binding<BaseConnector>) linker.requestBinding("com.ixvotec.twitchswitch.servicepipe.service.BaseConnector", VideostreamTVService.class, getClass().getClassLoader());
    _serviceConnector = (Binding<VideostreamTVConnector>) linker.requestBinding("com.ixvotec.twitchswitch.servicepipe.service.VideostreamTVConnector", VideostreamTVService.class, getClass().getClassLoader());
    _settings = (Binding<VideostreamTVSettings>) linker.requestBinding("com.ixvotec.twitchswitch.settings.VideostreamTVSettings", VideostreamTVService.class, getClass().getClassLoader());
    // The "members/" key asks only for BaseService's field injection, not for a way to construct
    // it; the two booleans are passed to the Linker with this request.
    supertype = (Binding<BaseService>) linker.requestBinding("members/com.ixvotec.twitchswitch.service.BaseService", VideostreamTVService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All twelve bindings go into injectMembersBindings and none into getBindings, because the
    // constructor takes no arguments and every dependency is used only to fill fields.
    injectMembersBindings.add(_app);
    injectMembersBindings.add(_mediaButtonReceiver);
    injectMembersBindings.add(_notificationManager);
    injectMembersBindings.add(_wakeLockManager);
    injectMembersBindings.add(_remoteControlClientManager);
    injectMembersBindings.add(_chromecast);
    injectMembersBindings.add(_wifi);
    injectMembersBindings.add(_webserver);
    injectMembersBindings.add(_baseConnector);
    injectMembersBindings.add(_serviceConnector);
    injectMembersBindings.add(_settings);
    injectMembersBindings.add(supertype);
  }

  @Override
  public VideostreamTVService get() {
    // Uses the no-argument constructor, so injected fields are still null while that constructor
    // runs and must not be used there.
    VideostreamTVService result = new VideostreamTVService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(VideostreamTVService object) {
    // VideostreamTVServiceApplication is abstract and its own adapter has no provide key, so the
    // object read here must come from another binding in the graph.
    object._app = _app.get();
    object._mediaButtonReceiver = _mediaButtonReceiver.get();
    object._notificationManager = _notificationManager.get();
    object._wakeLockManager = _wakeLockManager.get();
    object._remoteControlClientManager = _remoteControlClientManager.get();
    object._chromecast = _chromecast.get();
    object._wifi = _wifi.get();
    object._webserver = _webserver.get();
    object._baseConnector = _baseConnector.get();
    object._serviceConnector = _serviceConnector.get();
    object._settings = _settings.get();
    // BaseService's fields are filled last, after all of this class's fields are set.
    supertype.injectMembers(object);
  }
}
