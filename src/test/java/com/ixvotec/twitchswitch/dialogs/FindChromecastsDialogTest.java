/*
 * Follows the path from the channel screen to a connected device. With Wi-Fi on and one route
 * known, starting the service and the screen and firing the screen's timers must start
 * ChromecastFixerService. The cast menu item then opens a ChromecastSelectDialog whose list picks
 * up a route added while it is open, and tapping that row closes the dialog and turns the cast
 * icon on. Routes are cleared and the service's selection ended before and after the test.
 */
package com.ixvotec.twitchswitch.dialogs;

import static com.ixvotec.twitchswitch.chromecast.RouteAdapterTest.runTimerTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.media.MediaRouter;
import android.widget.ListView;

import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.activities.ChannelWrapperActivity;
import com.ixvotec.twitchswitch.activities.MainActivityTest;
import com.ixvotec.twitchswitch.chromecast.RouteAdapterTest;
import com.ixvotec.twitchswitch.chromecast.SerializableRoute;
import com.ixvotec.twitchswitch.service.ChromecastFixerService;
import com.ixvotec.twitchswitch.service.VideostreamTVService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class FindChromecastsDialogTest {
  /**
   * Kept so noRoutes can end the selection after the test; null before the first test starts it.
   */
  private VideostreamTVService _service;

  @Before
  @After
  public void noRoutes() {
    RouteAdapterTest.removeAllRoutes();
    if (_service != null) {
      // Ends the selection so a later test does not start connected.
      _service.onChromecastUnselected("");
    }
  }

  @Test
  public void theChannelScreenStartsTheFixerAndItsDialogListsFoundDevicesAndConnectsTheTappedOne() throws Exception {
    AppHost.setWifi(true, true);
    MediaRouter.addTestRoute("tv", "TV", "Chromecast");
    _service = AppHost.startService().get();
    ChannelWrapperActivity activity = Robolectric.buildActivity(ChannelWrapperActivity.class).setup().get();
    AppHost.idle();
    // The screen's pending timer tasks run now instead of after their delays, and the fixer
    // service start must follow from them.
    runTimerTasks(activity);
    assertTrue(MainActivityTest.started(ChromecastFixerService.class));

    shadowOf(activity).clickMenuItem(R.id.fake_chromecast_button);
    AppHost.idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof ChromecastSelectDialog);
    // A route added while the dialog is open reaches its list after idling: tv at position 0, den
    // at 1.
    MediaRouter.addTestRoute("den", "Den", "Chromecast");
    AppHost.idle();
    ListView list = (ListView) dialog.findViewById(R.id.chromecast_select_dialog_list);
    assertEquals(2, list.getAdapter().getCount());
    assertEquals("Den", ((SerializableRoute) list.getAdapter().getItem(1)).getName());

    // Tapping den must close the dialog and connect to it.
    shadowOf(list).performItemClick(1);
    AppHost.idle();
    assertFalse(dialog.isShowing());
    // The icon's resource id shows the connected state.
    assertEquals(R.drawable.mr_ic_media_route_on_holo_light, shadowOf(shadowOf(activity).getOptionsMenu()
        .findItem(R.id.fake_chromecast_button).getIcon()).getCreatedFromResId());
  }
}
