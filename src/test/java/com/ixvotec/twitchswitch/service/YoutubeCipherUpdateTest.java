/*
 * Checks that at start the service applies the YouTube cipher stored in settings to
 * YoutubeHelper.algorithm at once. It then fetches the youtubedown script from the test server and
 * stores and applies the cipher that script lists. A broken list or a failed fetch leaves the
 * stored cipher in place. One test holds the script's reply behind a latch to see the stored
 * cipher before the fetch ends. The other waits for the service's fetch threads to end before
 * checking.
 */
package com.ixvotec.twitchswitch.service;

import static org.junit.Assert.assertEquals;

import com.ixvotec.twitchswitch.AppHost;
import com.ixvotec.twitchswitch.AppTestRunner;
import com.ixvotec.twitchswitch.TestServer;
import com.ixvotec.twitchswitch.media.parsers.youtube.YoutubeHelper;
import com.ixvotec.twitchswitch.settings.VideostreamTVSettings;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * At service start the stored YouTube cipher applies at once, then the youtubedown script
 * is fetched and the cipher it lists is stored and applied.
 */
@RunWith(AppTestRunner.class)
public class YoutubeCipherUpdateTest {

  private static final String SCRIPT = "/youtubedown";

  /**
   * The app's settings; what is written here persists across the service starts within a test.
   */
  private final VideostreamTVSettings _settings = new VideostreamTVSettings(RuntimeEnvironment.getApplication());

  @After
  public void tearDown() {
    TestServer.reset();
  }

  /** Starts the service with the cipher stored, lets its fetch of the script end, destroys it. */
  private void startAndAwaitFetch(String stored) throws InterruptedException {
    // Stored before start, because the service reads it at start.
    _settings.setCipher(stored);
    // Cleared so the wait below sees this start's request, not one from an earlier start.
    TestServer.requests().clear();
    ServiceController<VideostreamTVService> service = AppHost.startService();
    AppHost.idleUntil(() -> TestServer.requests().contains("channels.example " + SCRIPT));
    // Joins every thread whose stack shows a VideostreamTVService inner class, for up to 20 s
    // each, so the fetch has stored its result before the checks. Timer threads are left out
    // because they wait for further tasks instead of ending.
    for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
      String stack = Arrays.toString(thread.getValue());
      if (stack.contains(VideostreamTVService.class.getName() + "$") && !stack.contains("TimerThread")) {
        thread.getKey().join(20000);
      }
    }
    service.destroy();
  }

  @Test
  public void theStoredCipherAppliesAtOnceThenTheListedOneIsStoredAndApplied() throws Exception {
    CountDownLatch release = new CountDownLatch(1);
    // The reply blocks until released, so the first assertion sees the stored cipher before any
    // fetched one.
    TestServer.serve(SCRIPT, exchange -> {
      try {
        release.await(20, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
      // The ciphers hash lists vflA and vflB, and the test expects vflB's value; the other hash
      // must not be taken for the list.
      TestServer.send(exchange, 200, "#!/usr/bin/perl\nprint('a', 'b', 'c');\n"
          + "my %ciphers = (\n  'vflA' => 'w3 r',\n  'vflB' => 'r s2 w3',\n);\n"
          + "my %other = (\n  'k' => 'v',\n);\n");
    });
    _settings.setCipher("s1");
    ServiceController<VideostreamTVService> service = AppHost.startService();
    // Applied at start, before the script has been answered.
    assertEquals("s1", YoutubeHelper.algorithm);

    // Releasing the reply lets the fetch finish; the wait ends when vflB's value is applied, and
    // the settings must then hold it too.
    release.countDown();
    AppHost.idleUntil(() -> "r s2 w3".equals(YoutubeHelper.algorithm));
    assertEquals("r s2 w3", _settings.getCipher());
    service.destroy();
  }

  @Test
  public void aBrokenListOrAFailedFetchKeepsTheStoredCipher() throws Exception {
    // vflB's value has no quotes; the test expects the whole list to be rejected, so even vflA's
    // value is not taken.
    TestServer.serve(SCRIPT, "my %ciphers = (\n  'vflA' => 'w3 r',\n  'vflB' => r s2 w3,\n);\n");
    startAndAwaitFetch("s1");
    assertEquals("s1", _settings.getCipher());
    assertEquals("s1", YoutubeHelper.algorithm);

    // After reset the script is no longer served, so this fetch fails.
    TestServer.reset();
    startAndAwaitFetch("w2");
    assertEquals("w2", _settings.getCipher());
    assertEquals("w2", YoutubeHelper.algorithm);
  }
}
