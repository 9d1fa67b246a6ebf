/*
 * Dagger binding that creates RedditBrowseFragment and fills its four injected fields. attach
 * looks up the bindings for RedditDatabase, RedditSettings, RedditBrowseConnector and
 * RedditBrowseAdapter by key, plus the BaseFragment members binding. getDependencies lists all
 * five as members-injection dependencies and none as constructor dependencies. get builds the
 * fragment with its no-argument constructor and then calls injectMembers, which copies each
 * binding's value into the matching field and finally lets the supertype binding inject inherited
 * fields. attach has to run first, or every binding field is still null.
 */
package com.ixvotec.twitchswitch.fragments.reddit;

import com.ixvotec.twitchswitch.adapters.RedditBrowseAdapter;
import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.fragments.BaseFragment;
import com.ixvotec.twitchswitch.servicepipe.activity.RedditBrowseConnector;
import com.ixvotec.twitchswitch.settings.RedditSettings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from dependency injection container to {@link RedditBrowseFragment}
 * constructor parameters and injectable fields.
 *
 * GENERATED CODE !
 */
public final class RedditBrowseFragment$$InjectAdapter
    extends Binding<RedditBrowseFragment>
        implements Provider<RedditBrowseFragment>, MembersInjector<RedditBrowseFragment>
{
    /**
     * There is one binding per injected field of the fragment, plus the supertype binding.
     */
    private Binding<RedditDatabase> _db;
    private Binding<RedditSettings> _settings;
    private Binding<RedditBrowseAdapter> _listViewAdapter;
    private Binding<RedditBrowseConnector> _service;
    private Binding<BaseFragment> supertype;

    public RedditBrowseFragment$$InjectAdapter() {
        // The plain class name is the provide key and the "members/" key serves field-only
        // injection; false marks the binding as not a singleton.
        super("com.ixvotec.twitchswitch.fragments.reddit.RedditBrowseFragment", "members/com.ixvotec.twitchswitch.fragments.reddit.RedditBrowseFragment", false, RedditBrowseFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _db = (Binding<RedditDatabase>) linker.requestBinding("com.ixvotec.twitchswitch.database.RedditDatabase", RedditBrowseFragment.class, getClass().getClassLoader());
        _settings = (Binding<RedditSettings>) linker.requestBinding("com.ixvotec.twitchswitch.settings.RedditSettings", RedditBrowseFragment.class, getClass().getClassLoader());
        // The request order differs from the field order; that is fine, since each result lands in
        // its own field.
        _service = (Binding<RedditBrowseConnector>) linker.requestBinding("com.ixvotec.twitchswitch.servicepipe.activity.RedditBrowseConnector", RedditBrowseFragment.class, getClass().getClassLoader());
        _listViewAdapter = (Binding<RedditBrowseAdapter>) linker.requestBinding("com.ixvotec.twitchswitch.adapters.RedditBrowseAdapter", RedditBrowseFragment.class, getClass().getClassLoader());
        // The trailing flags let linking succeed even when BaseFragment declares no injected
        // fields.
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ixvotec.twitchswitch.fragments.BaseFragment", RedditBrowseFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_db);
        injectMembersBindings.add(_settings);
        injectMembersBindings.add(_service);
        injectMembersBindings.add(_listViewAdapter);
        injectMembersBindings.add(supertype);
    }

    @Override
    public RedditBrowseFragment get() {
        RedditBrowseFragment result = new RedditBrowseFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(RedditBrowseFragment object) {
        // Whether each get() returns a new or a shared instance depends on how that type is bound.
        object._db = _db.get();
        object._settings = _settings.get();
        object._service = _service.get();
        object._listViewAdapter = _listViewAdapter.get();
        // Runs after the fragment's own fields are set, so inherited fields are filled last.
        supertype.injectMembers(object);
    }

}
