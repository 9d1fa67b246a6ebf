package com.ixvotec.twitchswitch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.fragments.main.ChromecastSelectFragment;
import com.ixvotec.twitchswitch.fragments.main.LoadingFragment;
import com.ixvotec.twitchswitch.service.VideostreamTVService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

  private static Fragment screen(MainActivity activity) {
    activity.getSupportFragmentManager().executePendingTransactions();
    return activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  @Test
  public void startShowsLoadingThenStartsAndBindsTheServiceAndShowsTheChromecastList() {
    Application app = RuntimeEnvironment.getApplication();
    AppHost.setWifi(true, true);
    AppHost.startService();

    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
    assertTrue(screen(controller.get()) instanceof LoadingFragment);

    controller.start().resume().visible();
    AppHost.idle();

    assertEquals(VideostreamTVService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());
    assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    assertTrue(screen(controller.get()) instanceof ChromecastSelectFragment);

    controller.get().onBackPressed();
    assertTrue(shadowOf(controller.get()).isTaskMovedToBack());
  }
}
