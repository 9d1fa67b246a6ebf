/*
 * Robolectric tests for three helpers: DownloadImageTask loading a PNG into one or two image
 * views, RedditFilter adding to the list it was handed, and SexyActionBarHelper putting a custom
 * view into the action bar and moving the menu button as the sliding menu opens. image writes the
 * images into the activity's cache directory. shown reads back what each view displays.
 */
package com.ixvotec.twitchswitch.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.adapters.RedditFilter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class HelpersJobTest {

  public static String image(Context context, String name, int size) throws Exception {
    File file = new File(context.getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return "file://" + file.getAbsolutePath();
  }

  /**
   * Returns null while the view has no drawable. Otherwise it assumes a BitmapDrawable, and any
   * other drawable type would throw ClassCastException.
   */
  private static Bitmap shown(ImageView view) {
    return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
  }

  @Test
  public void imagesLoadIntoOneOrTwoViewsAndFiltersAreKept() throws Exception {
    Activity activity = Robolectric.setupActivity(Activity.class);
    final ImageView first = new ImageView(activity);
    final ImageView second = new ImageView(activity);
    View loading = new View(activity);
    // The task finishes off the test thread, so the checks wait for a bitmap instead of reading
    // the views right after execute.
    new DownloadImageTask(first, second, loading).execute(image(activity, "a.png", 40));
    AppHost.idleUntil(() -> shown(first) != null);
    // Both views must hold the very same Bitmap instance, and the loading view is hidden once the
    // image is set.
    assertSame(shown(first), shown(second));
    assertEquals(View.GONE, loading.getVisibility());

    final ImageView cropped = new ImageView(activity);
    // There is no second view here, and the true flag asks for cropping: the 40-pixel square is
    // expected back 30 pixels high.
    new DownloadImageTask(cropped, null, true).execute(image(activity, "b.png", 40));
    AppHost.idleUntil(() -> shown(cropped) != null);
    assertEquals(30, shown(cropped).getHeight());

    ArrayList<String> filters = new ArrayList<String>();
    RedditFilter filter = new RedditFilter();
    // addFilter must write into the list given to setFilterList, so the local list itself ends up
    // holding nsfw.
    filter.setFilterList(filters);
    filter.addFilter("nsfw");
    assertEquals(filters, filter.getFilterList());
    assertEquals("[nsfw]", filters.toString());
  }

  @Test
  public void firstUrlGivingABitmapWinsAndIsCachedUnderTheFirstUrl() throws Exception {
    Activity activity = Robolectric.setupActivity(Activity.class);
    String missing = "file://" + new File(activity.getCacheDir(), "missing.png").getAbsolutePath();
    String small = image(activity, "small.png", 20);
    final ImageView view = new ImageView(activity);
    new DownloadImageTask(view, null).execute(missing, small,
        image(activity, "large.png", 50));
    AppHost.idleUntil(() -> shown(view) != null);
    assertEquals(20, shown(view).getWidth());
    assertSame(shown(view), DownloadImageTask.getCache(missing));
    assertNull(DownloadImageTask.getCache(small));

    // A later task for the first url gets the cached image, though that url still gives nothing.
    final ImageView again = new ImageView(activity);
    new DownloadImageTask(again, null).execute(missing);
    AppHost.idleUntil(() -> shown(again) != null);
    assertSame(shown(view), shown(again));
  }

  @Test
  public void actionBarShowsTheCustomViewAndTheMenuButtonShiftsLeftAsTheMenuOpens() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    LinearLayout custom = new LinearLayout(activity);
    Button menuButton = new Button(activity);
    menuButton.setId(7);
    custom.addView(menuButton);
    // Gives the button a 100 by 40 frame. The paddings expected below are 50 times the fraction
    // open: 0.5 gives -25, 1 gives -50, and 0 resets the padding to 0.
    menuButton.layout(0, 0, 100, 40);
    ActionBar actionBar = activity.getActionBar();
    SexyActionBarHelper helper = new SexyActionBarHelper(activity, actionBar, custom, 7, new SlidingMenu());
    assertSame(custom, actionBar.getCustomView());
    // The helper is expected to leave show-custom as the only display option.
    assertEquals(ActionBar.DISPLAY_SHOW_CUSTOM, actionBar.getDisplayOptions());

    helper.onPercentOpenChanged(0.5f);
    assertEquals(-25, menuButton.getPaddingLeft());
    helper.onPercentOpenChanged(1f);
    assertEquals(-50, menuButton.getPaddingLeft());
    helper.onPercentOpenChanged(0f);
    assertEquals(0, menuButton.getPaddingLeft());
  }
}
