/*
 * Supplies a RedditApplication, built around the service passed in, as the
 * VideostreamTVServiceApplication of a graph that adds to ServiceModule's.
 */
package com.ixvotec.twitchswitch.modules;

import com.ixvotec.twitchswitch.service.BaseService;
import com.ixvotec.twitchswitch.service.VideostreamTVService;
import com.ixvotec.twitchswitch.service.VideostreamTVServiceApplication;
import com.ixvotec.twitchswitch.service.reddit.RedditApplication;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(addsTo = ServiceModule.class, injects = {RedditApplication.class}, library = true, overrides = true)
public class ImplServiceModule {

    BaseService service;

    public ImplServiceModule(BaseService service) {
        this.service = service;
    }

    @Provides
    @Singleton
    VideostreamTVServiceApplication provideApplication() {
        // The cast throws ClassCastException if the stored BaseService is not a
        // VideostreamTVService, and it runs on the first request for the binding, not when the
        // module is constructed.
        return new RedditApplication((VideostreamTVService) service);
    }
}
