/*
 * Dagger binding that both creates RedditMainFragment and fills its injected fields. The linker
 * calls attach first, which resolves one binding per injected field plus a members-only binding
 * for VideostreamTVFragment. getDependencies then reports all of them as members-injection
 * dependencies for graph checking. get builds an instance with the no-argument constructor and
 * passes it to injectMembers, which sets the four fields from their bindings and then has the
 * supertype binding fill the inherited fields. The binding fields stay null until attach has run,
 * so get and injectMembers depend on it.
 */
package com.ixvotec.twitchswitch.fragments.reddit;

import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.dialogs.TopUserDialog;
import com.ixvotec.twitchswitch.fragments.VideostreamTVFragment;
import com.ixvotec.twitchswitch.servicepipe.activity.RedditMainConnector;
import com.ixvotec.twitchswitch.settings.RedditSettings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RedditMainFragment$$InjectAdapter extends Binding<RedditMainFragment> implements Provider<RedditMainFragment>, MembersInjector<RedditMainFragment> {
  private Binding<RedditDatabase> _db;
  private Binding<RedditSettings> _settings;
  private Binding<RedditMainConnector> _service;
  private Binding<TopUserDialog> _topUserDialog;
  private Binding<VideostreamTVFragment> supertype;

  public RedditMainFragment$$InjectAdapter() {
    // The first key serves provision and the second, prefixed members/, serves members injection;
    // false marks the binding as not singleton, so each get returns a new fragment.
    super("com.ixvotec.twitchswitch.fragments.reddit.RedditMainFragment", "members/com.ixvotec.twitchswitch.fragments.reddit.RedditMainFragment", false, RedditMainFragment.class);
  }

  /**
   * Requests the bindings for the injected fields and the supertype.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _db = (Binding<RedditDatabase>) linker.requestBinding("com.ixvotec.twitchswitch.database.RedditDatabase", RedditMainFragment.class, getClass().getClassLoader());
    _settings = (Binding<RedditSettings>) linker.requestBinding("com.ixvotec.twitchswitch.settings.RedditSettings", RedditMainFragment.class, getClass().getClassLoader());
    _service = (Binding<RedditMainConnector>) linker.requestBinding("com.ixvotec.twitchswitch.servicepipe.activity.RedditMainConnector", RedditMainFragment.class, getClass().getClassLoader());
    _topUserDialog = (Binding<TopUserDialog>) linker.requestBinding("com.ixvotec.twitchswitch.dialogs.TopUserDialog", RedditMainFragment.class, getClass().getClassLoader());
    // The members/ key requests only the parent class's field injection, because the parent part
    // is this same object and is never constructed on its own.
    supertype = (Binding<VideostreamTVFragment>) linker.requestBinding("members/com.ixvotec.twitchswitch.fragments.VideostreamTVFragment", RedditMainFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the dependencies of this binding to the given sets.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_db);
    injectMembersBindings.add(_settings);
    injectMembersBindings.add(_service);
    injectMembersBindings.add(_topUserDialog);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of {@code com.ixvotec.twitchswitch.fragments.reddit.RedditMainFragment}.
   */
  @Override public RedditMainFragment get() {
    RedditMainFragment result = new RedditMainFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance, as well as any supertype's fields.
   */
  @Override public void injectMembers(RedditMainFragment object) {
    object._db = _db.get();
    object._settings = _settings.get();
    object._service = _service.get();
    object._topUserDialog = _topUserDialog.get();
    // Inherited fields are filled after the subclass's own fields, on the same object.
    supertype.injectMembers(object);
  }

}
