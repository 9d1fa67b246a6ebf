/*
 * Dagger module for one activity's graph, layered on the AndroidModule graph. It exposes the
 * BaseActivity passed to its constructor both as the @ForActivity Context and as the Activity, and
 * declares the activities and fragments that may be injected from this graph.
 */
package com.ixvotec.twitchswitch.modules;

import android.app.Activity;
import android.content.Context;

import com.ixvotec.twitchswitch.activities.BaseActivity;
import com.ixvotec.twitchswitch.activities.ChannelWrapperActivity;
import com.ixvotec.twitchswitch.activities.MainActivity;
import com.ixvotec.twitchswitch.fragments.VideostreamTVFragment;
import com.ixvotec.twitchswitch.fragments.main.ChromecastSelectFragment;
import com.ixvotec.twitchswitch.fragments.main.ConnectingFragment;
import com.ixvotec.twitchswitch.fragments.main.LoadingFragment;
import com.ixvotec.twitchswitch.fragments.main.StartingWifiFragment;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(
        injects = {
                MainActivity.class,
                LoadingFragment.class,
                ChromecastSelectFragment.class,
                StartingWifiFragment.class,
                ConnectingFragment.class,
                ChannelWrapperActivity.class
        },
        addsTo = AndroidModule.class,
        library = true

)
public class ActivityModule {
    private final BaseActivity activity;

    public ActivityModule(BaseActivity activity) {
        this.activity = activity;
    }

    // Singleton within the graph built from this module instance.
    @ForActivity
    @Provides @Singleton
    Context provideActivityContext() {
        return activity;
    }

    @Provides @Singleton
    Activity provideActivity() {
        return activity;
    }

    // Yields null in this module; ImplActivityModule overrides this binding with a
    // RedditMainFragment.
    @Provides @Singleton
    VideostreamTVFragment provideFragment() {
        return null;
    }
}
