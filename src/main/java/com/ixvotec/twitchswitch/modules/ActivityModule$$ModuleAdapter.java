package com.ixvotec.twitchswitch.modules;

import android.app.Activity;
import android.content.Context;

import com.ixvotec.twitchswitch.fragments.VideostreamTVFragment;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manager of modules and plans for creating instances of the components contained within.
 */
public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
  /**
   * Keys are "members/" plus each class name, in the same order as ActivityModule's injects list;
   * both must change together.
   */
  private static final String[] INJECTS = { "members/com.ixvotec.twitchswitch.activities.MainActivity", "members/com.ixvotec.twitchswitch.fragments.main.LoadingFragment", "members/com.ixvotec.twitchswitch.fragments.main.ChromecastSelectFragment", "members/com.ixvotec.twitchswitch.fragments.main.StartingWifiFragment", "members/com.ixvotec.twitchswitch.fragments.main.ConnectingFragment", "members/com.ixvotec.twitchswitch.activities.ChannelWrapperActivity", };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {};
  private static final Class<?>[] INCLUDES = new Class<?>[] {};

  public ActivityModule$$ModuleAdapter() {
    // Arguments mirror the @Module annotation: overrides false, complete true, library true.
    super(ActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override public void getBindings(BindingsGroup map, ActivityModule module) {
    // A qualified key is "@qualifier()/type" and a plain key is the type name alone. The key must
    // match what consumers request exactly, or the binding is never found.
    map.contributeProvidesBinding("@com.ixvotec.twitchswitch.modules.ForActivity()/android.content.Context", new ProvideActivityContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.app.Activity", new ProvideActivityProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvotec.twitchswitch.fragments.VideostreamTVFragment", new ProvideFragmentProvidesAdapter(module));
  }

  /**
   * A {@link Binding} implementation which will be used to construct
   * instances of @{@link com.ixvotec.twitchswitch.fragments.VideostreamTVFragment} and
   * inject members into them.
   */
  public static final class ProvideFragmentProvidesAdapter extends ProvidesBinding<VideostreamTVFragment>
      implements Provider<VideostreamTVFragment> {
    private final ActivityModule module;

    public ProvideFragmentProvidesAdapter(ActivityModule module) {
      // true marks the binding as singleton, matching @Singleton. The last two arguments name the
      // module and method that supply the value.
      super("com.ixvotec.twitchswitch.fragments.VideostreamTVFragment", true, "com.ixvotec.twitchswitch.modules.ActivityModule", "provideFragment");
      this.module = module;
    // Matches library = true, so this binding may go unused without error.
    setLibrary(true);
    }

    @Override public VideostreamTVFragment get() {
      // May be null, since provideFragment returns null unless overridden.
      return module.provideFragment();
    }
  }

  /**
   * A {@link Binding} implementation which will be used to construct
   * instances of @{@link android.app.Activity} and
   * inject members into them.
   */
  public static final class ProvideActivityProvidesAdapter extends ProvidesBinding<Activity>
      implements Provider<Activity> {
    private final ActivityModule module;

    public ProvideActivityProvidesAdapter(ActivityModule module) {
      super("android.app.Activity", true, "com.ixvotec.twitchswitch.modules.ActivityModule", "provideActivity");
      this.module = module;
    setLibrary(true);
    }

    @Override public Activity get() {
      return module.provideActivity();
    }
  }

  /**
   * A {@link Binding} implementation which will be used to construct
   * instances of @ForActivity @{@link android.content.Context} and
   * inject members into them.
   */
  public static final class ProvideActivityContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final ActivityModule module;

    public ProvideActivityContextProvidesAdapter(ActivityModule module) {
      // The key includes the ForActivity qualifier, so only @ForActivity Context requests reach
      // this provider.
      super("@com.ixvotec.twitchswitch.modules.ForActivity()/android.content.Context", true, "com.ixvotec.twitchswitch.modules.ActivityModule", "provideActivityContext");
      this.module = module;
    setLibrary(true);
    }

    @Override public Context get() {
      return module.provideActivityContext();
    }
  }
}
