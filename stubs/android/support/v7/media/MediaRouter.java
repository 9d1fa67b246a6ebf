// Stand-in for the mediarouter-v7 MediaRouter (the library is not served): no Chromecast can be
// found here, so tests and the start example announce devices with addTestRoute and take them
// away with removeTestRoute. The routes are kept process-wide; each carries a stand-in CastDevice
// in its extras (CastDevice.getFromBundle(route.getExtras())). Callbacks run on the main looper.
// A callback added with CALLBACK_FLAG_PERFORM_ACTIVE_SCAN makes every known route be announced
// again to all callbacks. There is one router per application.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaRouter {
  public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

  private static final List<RouteInfo> _routes = new CopyOnWriteArrayList<>();
  private static MediaRouter _instance;

  private final Context _context;
  private final List<Callback> _callbacks = new CopyOnWriteArrayList<>();

  private MediaRouter(Context context) {
    _context = context;
  }

  public static synchronized MediaRouter getInstance(Context context) {
    Context application = context.getApplicationContext();
    if (_instance == null || _instance._context != application) {
      _instance = new MediaRouter(application);
    }
    return _instance;
  }

  /**
   * For tests and the start example: a device appears. A route with the same id is announced again.
   */
  public static void addTestRoute(String id, String name, String description) {
    RouteInfo route = findRoute(id);
    if (route == null) {
      Bundle extras = new Bundle();
      new CastDevice().putInBundle(extras);
      route = new RouteInfo(id, name, description, extras);
      _routes.add(route);
    }
    announce(route, true);
  }

  /**
   * For tests and the start example: a device goes away.
   */
  public static void removeTestRoute(String id) {
    RouteInfo route = findRoute(id);
    if (route != null) {
      _routes.remove(route);
      announce(route, false);
    }
  }

  /**
   * The selector is ignored, so every callback hears every route; the library reports only routes
   * that match the callback's selector. Active scan here announces every known route again.
   */
  public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
    if (!_callbacks.contains(callback)) {
      _callbacks.add(callback);
    }
    if ((flags & CALLBACK_FLAG_PERFORM_ACTIVE_SCAN) != 0) {
      for (RouteInfo route : _routes) {
        post(route, true);
      }
    }
  }

  public void removeCallback(Callback callback) {
    _callbacks.remove(callback);
  }

  /**
   * Only test routes are listed; the library's list also holds the device's default route.
   */
  public List<RouteInfo> getRoutes() {
    return new ArrayList<>(_routes);
  }

  private static RouteInfo findRoute(String id) {
    for (RouteInfo route : _routes) {
      if (route.getId().equals(id)) {
        return route;
      }
    }
    return null;
  }

  private static synchronized void announce(RouteInfo route, boolean added) {
    if (_instance != null) {
      _instance.post(route, added);
    }
  }

  private void post(final RouteInfo route, final boolean added) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        for (Callback callback : _callbacks) {
          if (added) {
            callback.onRouteAdded(MediaRouter.this, route);
          } else {
            callback.onRouteRemoved(MediaRouter.this, route);
          }
        }
      }
    });
  }

  public abstract static class Callback {
    public void onRouteAdded(MediaRouter router, RouteInfo route) {
    }

    public void onRouteRemoved(MediaRouter router, RouteInfo route) {
    }

    public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
    }
  }

  public static final class RouteInfo {
    private final String _id;
    private final String _name;
    private final String _description;
    private final Bundle _extras;

    private RouteInfo(String id, String name, String description, Bundle extras) {
      _id = id;
      _name = name;
      _description = description;
      _extras = extras;
    }

    public String getId() {
      return _id;
    }

    public String getName() {
      return _name;
    }

    public String getDescription() {
      return _description;
    }

    public Bundle getExtras() {
      return _extras;
    }

    public int getVolume() {
      // The stand-in router never sends onRouteVolumeChanged: the device's volume reaches the app
      // through Cast.Listener.onVolumeChanged and Cast.CastApi.getVolume.
      return 0;
    }
  }
}
