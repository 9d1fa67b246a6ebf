package com.ixvotec.twitchswitch.modules;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manager of modules and plans for creating instances of the components contained within.
 */
public final class AndroidModule$$ModuleAdapter extends ModuleAdapter<AndroidModule> {
  /**
   * Empty because AndroidModule declares no injects.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {};
  private static final Class<?>[] INCLUDES = new Class<?>[] {};

  public AndroidModule$$ModuleAdapter() {
    // overrides false, complete true and library true, matching the module's annotation defaults
    // and library = true.
    super(AndroidModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override public void getBindings(BindingsGroup map, AndroidModule module) {
    // The two Context keys call different provider methods but both yield the application object.
    map.contributeProvidesBinding("@com.ixvotec.twitchswitch.modules.ForApplication()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.location.LocationManager", new ProvideLocationManagerProvidesAdapter(module));
    map.contributeProvidesBinding("android.os.PowerManager", new ProvidePowerManagerProvidesAdapter(module));
    // This unqualified key is what a plain injected Context resolves to.
    map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.net.wifi.WifiManager", new ProvideWifiManagerProvidesAdapter(module));
  }

  /**
   * A {@link Binding} implementation which will be used to construct
   * instances of @{@link android.net.wifi.WifiManager} and
   * inject members into them.
   */
  public static final class ProvideWifiManagerProvidesAdapter extends ProvidesBinding<WifiManager>
      implements Provider<WifiManager> {
    private final AndroidModule module;

    public ProvideWifiManagerProvidesAdapter(AndroidModule module) {
      // The true flag makes the graph keep the first WifiManager returned, so get runs once.
      super("android.net.wifi.WifiManager", true, "com.ixvotec.twitchswitch.modules.AndroidModule", "provideWifiManager");
      this.module = module;
    setLibrary(true);
    }

    @Override public WifiManager get() {
      return module.provideWifiManager();
    }
  }

  /**
   * A {@link Binding} implementation which will be used to construct
   * instances of @{@link android.content.Context} and
   * inject members into them.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final AndroidModule module;

    public ProvideContextProvidesAdapter(AndroidModule module) {
      // The key has no qualifier, so it is distinct from the ForApplication key bound above.
      super("android.content.Context", true, "com.ixvotec.twitchswitch.modules.AndroidModule", "provideContext");
      this.module = module;
    setLibrary(true);
    }

    @Override public Context get() {
      return module.provideContext();
    }
  }

  /**
   * A {@link Binding} implementation which will be used to construct
   * instances of @{@link android.os.PowerManager} and
   * inject members into them.
   */
  public static final class ProvidePowerManagerProvidesAdapter extends ProvidesBinding<PowerManager>
      implements Provider<PowerManager> {
    private final AndroidModule module;

    public ProvidePowerManagerProvidesAdapter(AndroidModule module) {
      // As with the other system services, the singleton flag caches the first PowerManager
      // returned.
      super("android.os.PowerManager", true, "com.ixvotec.twitchswitch.modules.AndroidModule", "providePowerManager");
      this.module = module;
    setLibrary(true);
    }

    @Override public PowerManager get() {
      return module.providePowerManager();
    }
  }

  /**
   * A {@link Binding} implementation which will be used to construct
   * instances of @{@link android.location.LocationManager} and
   * inject members into them.
   */
  public static final class ProvideLocationManagerProvidesAdapter extends ProvidesBinding<LocationManager>
      implements Provider<LocationManager> {
    private final AndroidModule module;

    public ProvideLocationManagerProvidesAdapter(AndroidModule module) {
      // The module and method names here identify provideLocationManager as the source of this
      // binding.
      super("android.location.LocationManager", true, "com.ixvotec.twitchswitch.modules.AndroidModule", "provideLocationManager");
      this.module = module;
    setLibrary(true);
    }

    @Override public LocationManager get() {
      return module.provideLocationManager();
    }
  }

  /**
   * A {@link Binding} implementation which will be used to construct
   * instances of @ForApplication @{@link android.content.Context} and
   * inject members into them.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final AndroidModule module;

    public ProvideApplicationContextProvidesAdapter(AndroidModule module) {
      // The key carries the ForApplication qualifier and must match the string contributed in
      // getBindings.
      super("@com.ixvotec.twitchswitch.modules.ForApplication()/android.content.Context", true, "com.ixvotec.twitchswitch.modules.AndroidModule", "provideApplicationContext");
      this.module = module;
    setLibrary(true);
    }

    @Override public Context get() {
      return module.provideApplicationContext();
    }
  }
}
