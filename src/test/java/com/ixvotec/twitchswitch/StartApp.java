/*
 * One JUnit test that runs the whole startup in the order the screen expects: first Wi-Fi and a
 * test route, then the service with its bind routing, then the activity and a looper idle. It then
 * prints the title, the fragment in the container and one line per listed device.
 */
package com.ixvotec.twitchswitch;

import android.support.v4.app.Fragment;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvotec.twitchswitch.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The start example: Android's part (Wi-Fi on and connected, the service created and bound, the
 * launcher activity started) and the device's part (one stand-in Chromecast announced), then it
 * prints what the screen shows. Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

  @Test
  public void start() {
    AppHost.setWifi(true, true);
    MediaRouter.addTestRoute("living-room", "Living Room TV", "Chromecast");
    // The service must exist before the activity starts, because the activity binds to it during
    // setup().
    AppHost.startService();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Runs the posts that the bind and the router callbacks left on the main looper, so the list
    // is filled before it is read.
    AppHost.idle();

    Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
    System.out.println("Screen: " + activity.getTitle() + " - " + screen.getClass().getSimpleName());
    ListView list = (ListView) activity.findViewById(R.id.chromecast_list_view);
    ListAdapter adapter = list.getAdapter();
    // The adapter count includes the search footer row, so footer views are subtracted. With one
    // route and one footer, 2 - 1 = 1 device.
    System.out.println("Chromecasts found: " + (adapter.getCount() - list.getFooterViewsCount()));
    for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
      View row = adapter.getView(i, null, list);
      System.out.println("  " + ((TextView) row.findViewById(R.id.route_info_title)).getText()
          + " (" + ((TextView) row.findViewById(R.id.route_info_subtitle)).getText() + ")");
    }
  }
}
