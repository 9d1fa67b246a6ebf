/*
 * Wires Dagger's member injection for RedditApplication: it looks up one binding per injected
 * field plus one for the superclass's members, then copies their values into an instance. attach
 * resolves every binding by its class-name key through the Linker. getDependencies reports all of
 * them as member-injection dependencies. injectMembers fills RedditApplication's own fields first
 * and then hands the same object to the superclass binding. attach must run before the other two
 * methods, because until then every Binding field is null.
 */
package com.ixvotec.twitchswitch.service.reddit;

import com.ixvotec.twitchswitch.analytics.RedditAnalytics;
import com.ixvotec.twitchswitch.chromecast.ServiceChromecast;
import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.media.VideoGetter;
import com.ixvotec.twitchswitch.service.VideostreamTVServiceApplication;
import com.ixvotec.twitchswitch.servicepipe.service.RedditConnector;
import com.ixvotec.twitchswitch.settings.RedditSettings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<RedditApplication>} implementation which satisfies 
 * JIT bindings for dependencies discovered via member injections.
 *
 * <p>Note that this implementation does not implement {@link Provider}
 * even though it extends {@link Binding}, nor does it provide singleton
 * behavior on its own.
 */
public final class RedditApplication$$InjectAdapter 
    extends Binding<RedditApplication> 
    implements MembersInjector<RedditApplication> {
  /**
   * Each of these holds the binding for the RedditApplication field of the same name and stays
   * null until attach runs.
   */
  private Binding<RedditConnector> _serviceConnector;
  private Binding<ServiceChromecast> _chromecast;
  private Binding<RedditSettings> _settings;
  private Binding<RedditDatabase> _db;
  private Binding<RedditAnalytics> _analytics;
  private Binding<VideoGetter> _videoGetter;
  /**
   * Binding for the superclass's injected members, requested under a "members/" key so it injects
   * into an existing object rather than creating one.
   */
  private Binding<VideostreamTVServiceApplication> supertype;

  public RedditApplication$$InjectAdapter() {
    // The null provide key and the "members/" key make this a members-only binding, and the false
    // flag means it adds no singleton caching.
    super(null, "members/com.ixvotec.twitchswitch.service.reddit.RedditApplication", false, RedditApplication.class);
  }

  /**
   * Used internally by the Java Dependency Injection plugin.
   */
  @Override public void attach(Linker linker) {
    // Each key is a fully qualified class name, RedditApplication.class is passed as the
    // requester, and this adapter's class loader is used to resolve the binding.
    _serviceConnector = (Binding<RedditConnector>) linker.requestBinding("com.ixvotec.twitchswitch.servicepipe.service.RedditConnector", RedditApplication.class, getClass().getClassLoader());
    _chromecast = (Binding<ServiceChromecast>) linker.requestBinding("com.ixvotec.twitchswitch.chromecast.ServiceChromecast", RedditApplication.class, getClass().getClassLoader());
    _settings = (Binding<RedditSettings>) linker.requestBinding("com.ixvotec.twitchswitch.settings.RedditSettings", RedditApplication.class, getClass().getClassLoader());
    _db = (Binding<RedditDatabase>) linker.requestBinding("com.ixvotec.twitchswitch.database.RedditDatabase", RedditApplication.class, getClass().getClassLoader());
    _analytics = (Binding<RedditAnalytics>) linker.requestBinding("com.ixvotec.twitchswitch.analytics.RedditAnalytics", RedditApplication.class, getClass().getClassLoader());
    _videoGetter = (Binding<VideoGetter>) linker.requestBinding("com.ixvotec.twitchswitch.media.VideoGetter", RedditApplication.class, getClass().getClassLoader());
    // With false for mustHaveInjections, the superclass still links if it declares no injected
    // members.
    supertype = (Binding<VideostreamTVServiceApplication>) linker.requestBinding("members/com.ixvotec.twitchswitch.service.VideostreamTVServiceApplication", RedditApplication.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally by the Java Dependency Injection plugin.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven bindings go into the member-injection set, and nothing is added to getBindings.
    injectMembersBindings.add(_serviceConnector);
    injectMembersBindings.add(_chromecast);
    injectMembersBindings.add(_settings);
    injectMembersBindings.add(_db);
    injectMembersBindings.add(_analytics);
    injectMembersBindings.add(_videoGetter);
    injectMembersBindings.add(supertype);
  }

  /**
   * Each value comes from that binding's get(), so whether an instance is shared or new is decided
   * by the binding, not here.
   */
  @Override public void injectMembers(RedditApplication object) {
    object._serviceConnector = _serviceConnector.get();
    object._chromecast = _chromecast.get();
    object._settings = _settings.get();
    object._db = _db.get();
    object._analytics = _analytics.get();
    object._videoGetter = _videoGetter.get();
    // The superclass fields are filled after this class's own fields.
    supertype.injectMembers(object);
  }

}
