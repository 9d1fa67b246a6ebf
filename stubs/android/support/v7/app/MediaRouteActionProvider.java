// Stand-in for the mediarouter-v7 MediaRouteActionProvider (the library is not served): no
// Chromecast can be reached here; the app only casts to this type and builds no cast button from it.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {
  public MediaRouteActionProvider(Context context) {
    super(context);
  }

  @Override
  public View onCreateActionView() {
    // No view is made here; the library returns a MediaRouteButton.
    return null;
  }
}
