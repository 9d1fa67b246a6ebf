/*
 * Describes ServiceModule to Dagger's runtime. The constructor lists the three service classes the
 * module may inject, with overrides off and complete and library on. getBindings registers three
 * singleton bindings, keyed by fully qualified type name. Each nested adapter holds the module
 * instance and forwards get to the matching @Provides method, so the module's own fields decide
 * what is returned.
 */
package com.ixvotec.twitchswitch.modules;

import android.app.Service;

import com.ixvotec.twitchswitch.service.VideostreamTVServiceApplication;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import org.reflections.Reflections;

/**
 * A manifest of {@code @Provides} methods for ServiceModule.
 */
public final class ServiceModule$$ModuleAdapter extends ModuleAdapter<ServiceModule> {
    /**
     * The "members/" prefix makes these members-injection keys, used when the graph injects fields
     * into an existing instance of each service.
     */
    private static final String[] INJECTS = {"members/com.ixvotec.twitchswitch.service.VideostreamTVService", "members/com.ixvotec.twitchswitch.service.ChromecastFixerService", "members/com.ixvotec.twitchswitch.service.CrashReportService",};
    private static final Class<?>[] STATIC_INJECTIONS = {};
    private static final Class<?>[] INCLUDES = {};

    public ServiceModule$$ModuleAdapter() {
        // The arguments are module class, inject list, static injections, overrides, includes,
        // complete and library; false here keeps these bindings from replacing existing ones.
        super(ServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
    }

    @Override
    public void getBindings(BindingsGroup map, ServiceModule module) {
        // Each key string must equal the fully qualified name of the type requested, or requests
        // for that type will not reach this binding.
        map.contributeProvidesBinding("android.app.Service", new ProvideServiceProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixvotec.twitchswitch.service.VideostreamTVServiceApplication", new ProvideApplicationProvidesAdapter(module));
        map.contributeProvidesBinding("org.reflections.Reflections", new ProvideReflectionsProvidesAdapter(module));
    }

    public static final class ProvideServiceProvidesAdapter extends ProvidesBinding<Service> implements Provider<Service> {
        private final ServiceModule module;

        public ProvideServiceProvidesAdapter(ServiceModule module) {
            // Takes the key, the singleton flag, and the owning module and method name, which
            // identify where the binding comes from.
            super("android.app.Service", true, "com.ixvotec.twitchswitch.modules.ServiceModule", "provideService");
            this.module = module;
            // Library bindings are exempt from Dagger's check for unused bindings.
            setLibrary(true);
        }

        @Override
        public Service get() {
            return module.provideService();
        }
    }

    public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<VideostreamTVServiceApplication> implements Provider<VideostreamTVServiceApplication> {
        private final ServiceModule module;

        public ProvideApplicationProvidesAdapter(ServiceModule module) {
            super("com.ixvotec.twitchswitch.service.VideostreamTVServiceApplication", true, "com.ixvotec.twitchswitch.modules.ServiceModule", "provideApplication");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public VideostreamTVServiceApplication get() {
            return module.provideApplication();
        }
    }

    public static final class ProvideReflectionsProvidesAdapter extends ProvidesBinding<Reflections> implements Provider<Reflections> {
        private final ServiceModule module;

        public ProvideReflectionsProvidesAdapter(ServiceModule module) {
            super("org.reflections.Reflections", true, "com.ixvotec.twitchswitch.modules.ServiceModule", "provideReflections");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public Reflections get() {
            return module.provideReflections();
        }
    }
}
