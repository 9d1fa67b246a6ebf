/*
 * Two tests of the media button chain. MediaButtonReceiver must call exactly one handler method
 * for each known action, and only for its own id. MediaButtonProxyReceiver must turn a media key
 * press into a broadcast that carries the action name and passes on the key intent's id.
 */
package com.ixvotec.twitchswitch.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.ixvotec.twitchswitch.AppTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MediaButtonReceiverTest {
  /**
   * Same order as the keys array in the proxy test, so entry i is the action expected for key i.
   */
  private static final String[] ACTIONS = {"ACTION_CLOSE", "ACTION_PLAY_PAUSE", "ACTION_NEXT", "ACTION_PREVIOUS",
      "ACTION_PAUSE", "ACTION_PLAY"};

  private static Intent button(String action, String uuid) {
    Intent intent = new Intent(MediaButtonReceiver.INTENT_NAME).putExtra(MediaButtonReceiver.INTENT_FIELD, action);
    // A null id leaves the extra out entirely, for the case of a broadcast without an id.
    if (uuid != null) {
      intent.putExtra(Intent.EXTRA_UID, uuid);
    }
    return intent;
  }

  @Test
  public void actsOnlyOnItsOwnIdAndCallsTheHandlerForEachAction() {
    Application app = RuntimeEnvironment.getApplication();
    final List<String> calls = new ArrayList<String>();
    MediaButtonReceiver receiver = new MediaButtonReceiver();
    receiver.setUUID("mine");
    // A dynamic proxy records the name of every handler method called and returns null, so no
    // handler class has to be written.
    receiver.setHandler((MediaButtonReceiver.MediaButtonHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {MediaButtonReceiver.MediaButtonHandler.class}, (proxy, method, args) -> {
          calls.add(method.getName());
          return null;
        }));

    // Each pair is the action sent and the one method expected; ACTION_ARCHIVE is tested here
    // though the proxy never sends it.
    String[][] expected = {{"ACTION_NEXT", "onMediaNextButtonPressed"}, {"ACTION_PREVIOUS", "onMediaPreviousButtonPressed"},
        {"ACTION_PLAY", "onMediaPlayButtonPressed"}, {"ACTION_PAUSE", "onMediaPauseButtonPressed"},
        {"ACTION_PLAY_PAUSE", "onMediaPlayPauseButtonPressed"}, {"ACTION_CLOSE", "onMediaCloseButtonPressed"},
        {"ACTION_ARCHIVE", "onMediaArchiveButtonPressed"}};
    for (String[] pair : expected) {
      calls.clear();
      receiver.onReceive(app, button(pair[0], "mine"));
      // The action is the assertion message, so a failure names the pair, and List.of proves
      // exactly one call.
      assertEquals(pair[0], List.of(pair[1]), calls);
    }

    calls.clear();
    // A different id, no id, an unknown action, and the right extras on a different intent action
    // must each be ignored.
    receiver.onReceive(app, button("ACTION_NEXT", "an older service"));
    receiver.onReceive(app, button("ACTION_NEXT", null));
    receiver.onReceive(app, button("ACTION_UNKNOWN", "mine"));
    receiver.onReceive(app, button("ACTION_NEXT", "mine").setAction("OTHER_INTENT"));
    assertTrue(calls.toString(), calls.isEmpty());
  }

  @Test
  public void proxyTurnsKeyDownsIntoButtonBroadcastsCarryingItsId() {
    Application app = RuntimeEnvironment.getApplication();
    MediaButtonProxyReceiver proxy = new MediaButtonProxyReceiver();
    int[] keys = {KeyEvent.KEYCODE_MEDIA_CLOSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT,
        KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY};
    // Each key press is checked against the last broadcast in this list.
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    for (int i = 0; i < keys.length; i++) {
      proxy.onReceive(app, key(KeyEvent.ACTION_DOWN, keys[i]));
      Intent broadcast = sent.get(sent.size() - 1);
      assertEquals(MediaButtonReceiver.INTENT_NAME, broadcast.getAction());
      assertEquals(ACTIONS[i], broadcast.getStringExtra(MediaButtonReceiver.INTENT_FIELD));
      // The id comes from the key intent's EXTRA_UID, so the receiver can check that the press is
      // meant for it.
      assertEquals("service-id", broadcast.getStringExtra(Intent.EXTRA_UID));
    }

    // Neither a key release nor a non-media key may add a broadcast.
    int count = sent.size();
    proxy.onReceive(app, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
    proxy.onReceive(app, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    assertEquals(count, sent.size());
  }

  private static Intent key(int action, int code) {
    return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_UID, "service-id")
        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
  }
}
