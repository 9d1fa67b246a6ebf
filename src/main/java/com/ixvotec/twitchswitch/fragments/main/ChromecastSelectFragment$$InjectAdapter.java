/*
 * Dagger binding that builds ChromecastSelectFragment instances and fills their injected fields.
 * attach resolves the RouteAdapter binding and the BaseFragment members binding through the
 * linker, and getDependencies reports both as members-injection dependencies. get calls the
 * no-argument constructor and then injectMembers, which sets _routeAdapter and then hands the
 * object to the supertype binding so inherited fields are injected too. attach must run before get
 * or injectMembers, because both binding fields stay null until then.
 */
package com.ixvotec.twitchswitch.fragments.main;

import com.ixvotec.twitchswitch.chromecast.RouteAdapter;
import com.ixvotec.twitchswitch.fragments.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from dependency injection container to {@link ChromecastSelectFragment}
 * constructor parameters and injectable fields.
 *
 * GENERATED CODE !
 */
public final class ChromecastSelectFragment$$InjectAdapter
    extends Binding<ChromecastSelectFragment>
        implements Provider<ChromecastSelectFragment>, MembersInjector<ChromecastSelectFragment>
{
    private Binding<RouteAdapter> _routeAdapter;
    private Binding<BaseFragment> supertype;

    public ChromecastSelectFragment$$InjectAdapter() {
        // The first key is the plain class name and the second is the "members/" key used for
        // field-only injection; false marks the binding as not a singleton.
        super("com.ixvotec.twitchswitch.fragments.main.ChromecastSelectFragment", "members/com.ixvotec.twitchswitch.fragments.main.ChromecastSelectFragment", false, ChromecastSelectFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _routeAdapter = (Binding<RouteAdapter>) linker.requestBinding("com.ixvotec.twitchswitch.chromecast.RouteAdapter", ChromecastSelectFragment.class, getClass().getClassLoader());
        // The trailing flags let linking succeed even when BaseFragment declares no injected
        // fields of its own.
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ixvotec.twitchswitch.fragments.BaseFragment", ChromecastSelectFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_routeAdapter);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ChromecastSelectFragment get() {
        ChromecastSelectFragment result = new ChromecastSelectFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ChromecastSelectFragment object) {
        object._routeAdapter = _routeAdapter.get();
        supertype.injectMembers(object);
    }

}
