/*
 * Dagger runtime adapter for ImplActivityModule: it records the module's injection keys and flags,
 * and registers one provides binding whose get calls the module's provideFragment.
 */
package com.ixvotec.twitchswitch.modules;

import com.ixvotec.twitchswitch.fragments.VideostreamTVFragment;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manager of modules and plans for creating instances of the components contained within.
 */
public final class ImplActivityModule$$ModuleAdapter extends ModuleAdapter<ImplActivityModule> {
  /**
   * The members/ prefix marks keys for field injection into the three reddit fragments.
   */
  private static final String[] INJECTS = { "members/com.ixvotec.twitchswitch.fragments.reddit.RedditMainFragment", "members/com.ixvotec.twitchswitch.fragments.reddit.RedditBrowseFragment", "members/com.ixvotec.twitchswitch.fragments.reddit.RedditPlaylistFragment", };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {};
  private static final Class<?>[] INCLUDES = new Class<?>[] {};

  public ImplActivityModule$$ModuleAdapter() {
    // The fourth argument, true, is the overrides flag and matches overrides = true on the module;
    // the last two mark the module complete and a library.
    super(ImplActivityModule.class, INJECTS, STATIC_INJECTIONS, true, INCLUDES, true, true);
  }

  @Override public void getBindings(BindingsGroup map, ImplActivityModule module) {
    // Uses the same unqualified key as the fragment binding in ActivityModule, which is what lets
    // the override replace that binding.
    map.contributeProvidesBinding("com.ixvotec.twitchswitch.fragments.VideostreamTVFragment", new ProvideFragmentProvidesAdapter(module));
  }

  /**
   * A {@link Binding} implementation which will be used to construct
   * instances of @{@link com.ixvotec.twitchswitch.fragments.VideostreamTVFragment} and
   * inject members into them.
   */
  public static final class ProvideFragmentProvidesAdapter extends ProvidesBinding<VideostreamTVFragment>
      implements Provider<VideostreamTVFragment> {
    private final ImplActivityModule module;

    public ProvideFragmentProvidesAdapter(ImplActivityModule module) {
      // Singleton binding; the module class and the method name identify where the value comes
      // from.
      super("com.ixvotec.twitchswitch.fragments.VideostreamTVFragment", true, "com.ixvotec.twitchswitch.modules.ImplActivityModule", "provideFragment");
      this.module = module;
    setLibrary(true);
    }

    @Override public VideostreamTVFragment get() {
      return module.provideFragment();
    }
  }
}
