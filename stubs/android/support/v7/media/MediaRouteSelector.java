// Stand-in for the mediarouter-v7 MediaRouteSelector (the library is not served): no Chromecast can
// be reached here, and every stand-in route is a Cast route, so the selector matches all routes
// and keeps no categories.
package android.support.v7.media;

public final class MediaRouteSelector {
  private MediaRouteSelector() {
  }

  public static final class Builder {
    /**
     * The category is ignored here; the library's builder keeps it.
     */
    public Builder addControlCategory(String category) {
      return this;
    }

    public MediaRouteSelector build() {
      return new MediaRouteSelector();
    }
  }
}
