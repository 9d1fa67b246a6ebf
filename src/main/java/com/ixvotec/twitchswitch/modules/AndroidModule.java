/*
 * Application-wide Dagger module that hands out the application object as a Context, both plain
 * and @ForApplication-qualified, and looks up the location, power and Wi-Fi system services from
 * it, each kept once per graph as a singleton.
 */
package com.ixvotec.twitchswitch.modules;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.ixvotec.twitchswitch.VideostreamTVApplication;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(library = true)
public class AndroidModule {
    private final VideostreamTVApplication application;

    public AndroidModule(VideostreamTVApplication application) {
        this.application = application;
    }

    @ForApplication @Provides @Singleton
    Context provideApplicationContext() {
        return application;
    }

    @Provides @Singleton
    LocationManager provideLocationManager() {
        // getSystemService returns Object, so each service is cast to its manager type.
        return (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
    }

    @Provides @Singleton
    PowerManager providePowerManager() {
        return (PowerManager) application.getSystemService(Context.POWER_SERVICE);
    }

    @Provides @Singleton
    Context provideContext() {
        return application;
    }

    @Provides @Singleton
    WifiManager provideWifiManager() {
        return (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
    }
}
