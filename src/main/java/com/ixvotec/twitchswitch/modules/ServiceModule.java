/*
 * Builds the service-level object graph on top of AndroidModule. It exposes the BaseService passed
 * to the constructor as android.app.Service and adds a Reflections scanner, each as a singleton.
 * It also names the three services whose fields it can inject.
 */
package com.ixvotec.twitchswitch.modules;

import android.app.Service;

import com.ixvotec.twitchswitch.service.BaseService;
import com.ixvotec.twitchswitch.service.ChromecastFixerService;
import com.ixvotec.twitchswitch.service.CrashReportService;
import com.ixvotec.twitchswitch.service.VideostreamTVService;
import com.ixvotec.twitchswitch.service.VideostreamTVServiceApplication;

import dagger.Provides;

import javax.inject.Singleton;

import org.reflections.Reflections;

@dagger.Module(addsTo = AndroidModule.class, injects = {VideostreamTVService.class, ChromecastFixerService.class,
        CrashReportService.class}, library = true)
public class ServiceModule {
    private final BaseService service;

    public ServiceModule(BaseService service) {

        this.service = service;
    }

    @Provides
    @Singleton
    Service provideService() {
        // Every injection of Service in this graph receives this same instance, so injected users
        // act on the service that built the module.
        return this.service;
    }

    @Provides
    @Singleton
    VideostreamTVServiceApplication provideApplication() {
        return null;
    }

    @Provides
    @Singleton
    Reflections provideReflections() {
        // Scans classes under the com.ixvotec prefix when constructed; @Singleton keeps that
        // to one scan per graph.
        return new Reflections("com.ixvotec");
    }

}
