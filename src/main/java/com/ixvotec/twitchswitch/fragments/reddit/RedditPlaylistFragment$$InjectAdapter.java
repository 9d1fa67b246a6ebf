/*
 * Dagger binding that builds RedditPlaylistFragment instances and fills their injected fields. The
 * linker calls attach first, which resolves bindings for the four field types and for the base
 * class's members. get and injectMembers then read from those bindings, so neither works before
 * attach has run. Construction uses the no-argument constructor, which is why every dependency is
 * reported as a members dependency and none as a constructor dependency.
 */
package com.ixvotec.twitchswitch.fragments.reddit;

import com.ixvotec.twitchswitch.adapters.RedditPlaylistAdapter;
import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.fragments.BaseFragment;
import com.ixvotec.twitchswitch.servicepipe.activity.RedditPlaylistConnector;
import com.ixvotec.twitchswitch.settings.RedditSettings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RedditPlaylistFragment$$InjectAdapter extends Binding<RedditPlaylistFragment> implements Provider<RedditPlaylistFragment>, MembersInjector<RedditPlaylistFragment> {
  private Binding<RedditSettings> _settings;
  private Binding<RedditPlaylistConnector> _service;
  private Binding<RedditDatabase> _database;
  private Binding<RedditPlaylistAdapter> _adapter;
  private Binding<BaseFragment> supertype;

  public RedditPlaylistFragment$$InjectAdapter() {
    // The first key is the one other bindings ask for; the second is the members-only key. The
    // false flag marks the binding as not a singleton, so each get call builds a new fragment.
    super("com.ixvotec.twitchswitch.fragments.reddit.RedditPlaylistFragment", "members/com.ixvotec.twitchswitch.fragments.reddit.RedditPlaylistFragment", false, RedditPlaylistFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    _settings = (Binding<RedditSettings>) linker.requestBinding("com.ixvotec.twitchswitch.settings.RedditSettings", RedditPlaylistFragment.class, getClass().getClassLoader());
    _service = (Binding<RedditPlaylistConnector>) linker.requestBinding("com.ixvotec.twitchswitch.servicepipe.activity.RedditPlaylistConnector", RedditPlaylistFragment.class, getClass().getClassLoader());
    _database = (Binding<RedditDatabase>) linker.requestBinding("com.ixvotec.twitchswitch.database.RedditDatabase", RedditPlaylistFragment.class, getClass().getClassLoader());
    _adapter = (Binding<RedditPlaylistAdapter>) linker.requestBinding("com.ixvotec.twitchswitch.adapters.RedditPlaylistAdapter", RedditPlaylistFragment.class, getClass().getClassLoader());
    // The base class is looked up by its members key, so only its field injection is reused and it
    // is never constructed here.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ixvotec.twitchswitch.fragments.BaseFragment", RedditPlaylistFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings stays empty because construction needs no arguments; all five bindings are
    // needed only for member injection.
    injectMembersBindings.add(_settings);
    injectMembersBindings.add(_service);
    injectMembersBindings.add(_database);
    injectMembersBindings.add(_adapter);
    injectMembersBindings.add(supertype);
  }

  @Override
  public RedditPlaylistFragment get() {
    RedditPlaylistFragment result = new RedditPlaylistFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RedditPlaylistFragment object) {
    object._settings = _settings.get();
    object._service = _service.get();
    object._database = _database.get();
    object._adapter = _adapter.get();
    // The fragment's own four fields are set first, then the base class's fields through the
    // supertype binding.
    supertype.injectMembers(object);
  }

}
