/*
 * Binds a RedditBrowseConnector from a test activity to the running service and records every
 * RedditApplicationState it is sent. Front-page JSON pages are served from TestServer to check
 * isLoadingMore, isRefreshing and isEndOfList as pages and refreshes come in. Other checks cover a
 * refresh with no subreddit and the periodic tasks ending on destroy. pageRequests reduces the
 * recorded hot.json requests to their query strings, so the order and paging parameters of the
 * requests can be compared.
 */
package com.ixvotec.twitchswitch.service.reddit;

import static com.ixvotec.twitchswitch.fragments.reddit.RedditChannelJobsTest.FRONT;
import static com.ixvotec.twitchswitch.fragments.reddit.RedditChannelJobsTest.leak;
import static com.ixvotec.twitchswitch.fragments.reddit.RedditChannelJobsTest.page;
import static com.ixvotec.twitchswitch.fragments.reddit.RedditChannelJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.TestServer;
import com.ixvotec.twitchswitch.chromecast.RouteAdapterTest;
import com.ixvotec.twitchswitch.media.Subreddit;
import com.ixvotec.twitchswitch.service.VideostreamTVService;
import com.ixvotec.twitchswitch.servicepipe.activity.RedditBrowseConnector;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** The loading flags RedditApplication sends while pages and refreshes come in. */
@RunWith(AppTestRunner.class)
public class RedditApplicationLoadingTest {
  /**
   * Appended from the connector's handler while the test reads last(); the copy-on-write list lets
   * both happen together.
   */
  final List<RedditApplicationState> _states = new CopyOnWriteArrayList<RedditApplicationState>();
  RedditBrowseConnector _client;

  @Before
  public void setUp() {
    // Clears the handlers and requests of earlier tests, so pageRequests sees only this test's
    // requests.
    TestServer.reset();
  }

  private void bind() {
    AppHost.setWifi(true, true);
    AppHost.startService();
    // A set-up activity gives the connector its context.
    _client = new RedditBrowseConnector(Robolectric.buildActivity(Activity.class).setup().get());
    _client.setHandler(new RedditBrowseConnector.RedditBrowseConnectorHandler() {
      @Override
      public void onRedditStateUpdated(RedditApplicationState state) {
        _states.add(state);
      }

      @Override
      public void onVideoListModified() {
      }
    });
    // Idling after binding lets the first state arrive before tests read _states.get(0).
    _client.bindService();
    AppHost.idle();
  }

  private RedditApplicationState last() {
    // Fails on an empty list; one wait below checks isEmpty before calling it.
    return _states.get(_states.size() - 1);
  }

  private static List<String> pageRequests() {
    // For example, a request for "/r/x/hot.json?limit=50" becomes "?limit=50".
    return TestServer.requests().stream().filter(r -> r.contains("/hot.json"))
        .map(r -> r.substring(r.indexOf('?'))).collect(Collectors.toList());
  }

  @Test
  public void aFullPageKeepingFewerThanFiveLoadsTheNextAtOnceAndLoadsAskedMeanwhileAreIgnored() {
    // Fifty posts fill one page at limit 50, and the test expects fewer than five of them to be
    // kept, so the next page is asked for at once.
    final String[] imageless = new String[50];
    for (int i = 0; i < 50; i++) {
      imageless[i] = post("p" + i, "http://channels.example/p" + i, "P" + i, false, null);
    }
    TestServer.serve("/r/" + FRONT + "/hot.json", exchange -> TestServer.send(exchange, 200,
        exchange.getRequestURI().getQuery().contains("after=") ? page(leak("a", "A")) : page(imageless)));
    bind();
    RedditApplicationState opening = _states.get(0);
    assertEquals(Subreddit.FRONTPAGE, opening.currentSubreddit);
    // The very first state already shows the opening load and refresh in progress, on the front
    // page.
    assertTrue(opening.isLoadingMore && opening.isRefreshing && !opening.isEndOfList);

    // Asked while the automatic next page is loading, this call is ignored: only two requests
    // appear.
    _client.loadMoreVideos();
    AppHost.runUntil(() -> !_states.isEmpty() && last().isEndOfList);
    assertFalse(last().isLoadingMore || last().isRefreshing);
    // The second request continues after t3_p49, built from p49, the last post of the first page.
    assertEquals(Arrays.asList("?limit=50", "?limit=50&after=t3_p49&restrict_sr=on"), pageRequests());
  }

  @Test
  public void aRefreshBeforeAnySubredditDoesNothingAndDestroyEndsThePeriodicTasks() throws Exception {
    // Started without binding, so no subreddit is selected.
    ServiceController<VideostreamTVService> service = AppHost.startService();
    RedditApplication app = ReflectionHelpers.getField(service.get(), "_app");
    // With no subreddit, refresh leaves isRefreshing false.
    app.refresh();
    assertFalse(app._state.isRefreshing);
    service.destroy();
    // Destroying removes the updateData callback from the handler and leaves no timer task on the
    // service.
    assertFalse(app.handler.hasCallbacks(ReflectionHelpers.getField(app, "updateData")));
    assertEquals(0, RouteAdapterTest.runTimerTasks(service.get()));
  }

  @Test
  public void aPageEndingDuringARefreshLeavesTheRefreshRunning() throws Exception {
    final CountDownLatch releaseRefresh = new CountDownLatch(1);
    // Refresh requests carry limit=100 and are held until released; paging requests get a two-post
    // page at once.
    TestServer.serve("/r/" + FRONT + "/hot.json", exchange -> {
      if (exchange.getRequestURI().getQuery().contains("limit=100")) {
        try {
          releaseRefresh.await();
        } catch (InterruptedException e) {
          throw new java.io.IOException(e);
        }
        TestServer.send(exchange, 200, page(leak("fresh", "Fresh")));
      } else {
        TestServer.send(exchange, 200, page(leak("a", "A"), leak("b", "B")));
      }
    });
    try {
      bind();
      // The server runs on its own thread, so real time passes until the first page request
      // arrives.
      while (pageRequests().isEmpty()) {
        Thread.sleep(10);
      }
      // The refresh starts while the page load is in flight; the page ends the list but must leave
      // the refresh flagged.
      _client.refresh();
      AppHost.runUntil(() -> last().isEndOfList);
      assertTrue(last().isRefreshing);
      assertFalse(last().isLoadingMore);
    } finally {
      // Released in finally, so the held server thread never waits forever, even when an assertion
      // fails.
      releaseRefresh.countDown();
    }
    AppHost.runUntil(() -> !last().isRefreshing);
    // Exactly one page request and one refresh request were made, in that order.
    assertEquals(Arrays.asList("?limit=50", "?limit=100"), pageRequests());
  }
}
