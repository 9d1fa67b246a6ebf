/*
 * Tests RouteAdapter and provides helpers other tests reuse: runTimerTasks fires one object's
 * pending java.util.Timer tasks at once, route announces a device through MediaRouter's test hooks
 * and returns it wrapped as a SerializableRoute, and removeAllRoutes clears every known route.
 * noRoutes runs before and after each test so no route carries over. The test adds two routes,
 * replaces one by id, removes both, brings one back, then fires the removal timers and idles the
 * main looper to see that only the route which did not return is dropped.
 */
package com.ixvotec.twitchswitch.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.support.v7.media.MediaRouter;

import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import sun.misc.Unsafe;

@RunWith(AppTestRunner.class)
public class RouteAdapterTest {

  /**
   * Runs now, on the test's main thread, the pending java.util.Timer tasks that owner created (the
   * code's 20 s, 10 s, 5 s and 1 s timers run in real time), each cancelled first so it does not
   * run again; returns how many ran. Timer keeps its tasks private, so they are read through
   * sun.misc.Unsafe.
   */
  public static int runTimerTasks(Object owner) throws Exception {
    // theUnsafe is Unsafe's private singleton; reading it reflectively is the usual way to get an
    // instance.
    Field field = Unsafe.class.getDeclaredField("theUnsafe");
    field.setAccessible(true);
    Unsafe unsafe = (Unsafe) field.get(null);
    Class<?> timerThread = Class.forName("java.util.TimerThread");
    // Field offsets let the private TimerThread.queue and TaskQueue.queue fields be read through
    // Unsafe rather than through reflective access to java.util classes.
    long queueOffset = unsafe.objectFieldOffset(timerThread.getDeclaredField("queue"));
    long tasksOffset = unsafe.objectFieldOffset(Class.forName("java.util.TaskQueue").getDeclaredField("queue"));
    List<TimerTask> tasks = new ArrayList<TimerTask>();
    // Each Timer runs its own TimerThread, so scanning every live thread finds every timer owner
    // may have started.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (timerThread.isInstance(thread)) {
        Object queue = unsafe.getObject(thread, queueOffset);
        // Locks the queue the way the timer thread does, so the array is not read while it is
        // being changed.
        synchronized (queue) {
          // The backing array can hold null slots past its used entries, hence the null check.
          for (Object task : (Object[]) unsafe.getObject(queue, tasksOffset)) {
            // A task qualifies only if its class is nested in owner's class and its this$0
            // enclosing-instance field is owner itself, so tasks of other instances of the same
            // class are left alone.
            if (task != null && task.getClass().getEnclosingClass() == owner.getClass()) {
              Field outer = task.getClass().getDeclaredField("this$0");
              outer.setAccessible(true);
              if (outer.get(task) == owner) {
                tasks.add((TimerTask) task);
              }
            }
          }
        }
      }
    }
    int ran = 0;
    for (TimerTask task : tasks) {
      // cancel returns false for a task that already ran or was cancelled, so such a task is
      // skipped; a true result also keeps the timer from running it later.
      if (task.cancel()) {
        task.run();
        ran++;
      }
    }
    return ran;
  }

  /** Announces a device and returns its route as the service sends it. */
  public static SerializableRoute route(String id, String name) {
    MediaRouter.addTestRoute(id, name, "Chromecast");
    for (MediaRouter.RouteInfo info : MediaRouter.getInstance(RuntimeEnvironment.getApplication()).getRoutes()) {
      if (info.getId().equals(id)) {
        return new SerializableRoute(info);
      }
    }
    // No route with that id among the router's routes fails the calling test with the id as
    // message.
    throw new AssertionError(id);
  }

  /** The stand-in router keeps its devices process-wide: each test starts and ends without any. */
  public static void removeAllRoutes() {
    for (MediaRouter.RouteInfo info : MediaRouter.getInstance(RuntimeEnvironment.getApplication()).getRoutes()) {
      MediaRouter.removeTestRoute(info.getId());
    }
  }

  @Before
  @After
  public void noRoutes() {
    removeAllRoutes();
  }

  @Test
  public void replacesByIdAndRemovesALeftRouteAfterItsTimerUnlessItCameBack() throws Exception {
    RouteAdapter adapter = new RouteAdapter(RuntimeEnvironment.getApplication());
    final boolean[] changed = {false};
    adapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        changed[0] = true;
      }
    });
    SerializableRoute tv = route("tv", "TV");
    SerializableRoute den = route("den", "Den");
    adapter.addRoute(tv);
    adapter.addRoute(den);
    // Dropping and re-announcing tv yields a second object with the same id but a new name.
    MediaRouter.removeTestRoute("tv");
    // addRoute replaces the entry with the same id in place, so the count stays 2 and position 0
    // shows the new name.
    adapter.addRoute(route("tv", "Living Room TV"));
    assertEquals(2, adapter.getCount());
    assertEquals("Living Room TV", ((SerializableRoute) adapter.getItem(0)).getName());

    // tv leaves as the object first announced, while the list holds its replacement
    adapter.removeRoute(tv);
    adapter.removeRoute(den);
    // Removal waits for a timer, so both routes are still listed right after removeRoute.
    assertEquals(2, adapter.getCount());
    // den returning before its timer fires must keep it from being removed.
    adapter.addRoute(den);
    // Reset so the check below sees only changes caused by the timers.
    changed[0] = false;
    runTimerTasks(adapter);
    // The list the main thread reads changes only there.
    assertEquals(2, adapter.getCount());
    // Idling the main looper applies what the timer tasks posted; only then does the count drop to
    // 1 with den left.
    AppHost.idle();

    assertEquals(1, adapter.getCount());
    assertEquals("den", ((SerializableRoute) adapter.getItem(0)).getId());
    assertTrue(changed[0]);
  }
}
