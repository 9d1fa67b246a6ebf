/*
 * Registers ImplServiceModule with Dagger's runtime graph. The constructor declares
 * RedditApplication as the type it can inject, and marks the module as overriding, complete and
 * library. getBindings adds one provider that answers requests for
 * VideostreamTVServiceApplication. Each request goes through
 * ProvideApplicationProvidesAdapter.get, which calls the module's provideApplication, and the
 * singleton flag keeps the first result.
 */
package com.ixvotec.twitchswitch.modules;

import com.ixvotec.twitchswitch.service.VideostreamTVServiceApplication;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for ImplServiceModule.
 */
public final class ImplServiceModule$$ModuleAdapter extends ModuleAdapter<ImplServiceModule> {
    private static final String[] INJECTS = { "members/com.ixvotec.twitchswitch.service.reddit.RedditApplication", };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    private static final Class<?>[] INCLUDES = { };

    public ImplServiceModule$$ModuleAdapter() {
        // The first true is the overrides flag, which lets this module's binding replace one
        // already in the graph for the same key.
        super(ImplServiceModule.class, INJECTS, STATIC_INJECTIONS, true, INCLUDES, true, true);
    }

    @Override public void getBindings(BindingsGroup map, ImplServiceModule module) {
        map.contributeProvidesBinding("com.ixvotec.twitchswitch.service.VideostreamTVServiceApplication", new ProvideApplicationProvidesAdapter(module));
    }

    public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<VideostreamTVServiceApplication> implements Provider<VideostreamTVServiceApplication> {
        private final ImplServiceModule module;

        public ProvideApplicationProvidesAdapter(ImplServiceModule module) {
            super("com.ixvotec.twitchswitch.service.VideostreamTVServiceApplication", true, "com.ixvotec.twitchswitch.modules.ImplServiceModule", "provideApplication");
            this.module = module;
            setLibrary(true);
        }

        @Override public VideostreamTVServiceApplication get() {
            return module.provideApplication();
        }
    }
}
