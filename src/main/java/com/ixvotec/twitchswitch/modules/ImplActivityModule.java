/*
 * Child module for activity graphs that show reddit fragments, adding member injection for three
 * of them on top of ActivityModule.
 */
package com.ixvotec.twitchswitch.modules;

import com.ixvotec.twitchswitch.activities.BaseActivity;
import com.ixvotec.twitchswitch.fragments.VideostreamTVFragment;
import com.ixvotec.twitchswitch.fragments.reddit.RedditBrowseFragment;
import com.ixvotec.twitchswitch.fragments.reddit.RedditMainFragment;
import com.ixvotec.twitchswitch.fragments.reddit.RedditPlaylistFragment;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

// Overrides ActivityModule so that a different fragment implementation is provided
@Module(
        injects = {
                RedditMainFragment.class,
                RedditBrowseFragment.class,
                RedditPlaylistFragment.class
        },
        addsTo = ActivityModule.class,
        library = true,
        overrides = true
)
public class ImplActivityModule {
    BaseActivity activity;

    public ImplActivityModule(BaseActivity activity) {
        this.activity = activity;
    }

    // Singleton, so a graph built with this module creates one RedditMainFragment and returns it
    // for every VideostreamTVFragment request.
    @Provides @Singleton
    VideostreamTVFragment provideFragment() {
        return new RedditMainFragment();
    }
}
