/*
 * Turns system media-button broadcasts into the app's own media-button broadcast. Only key-down
 * events are handled. Six media key codes are mapped to action strings equal to
 * MediaButtonReceiver's ACTION_ constants. The result is sent with
 * MediaButtonReceiver.INTENT_NAME, carrying the action under INTENT_FIELD and the incoming
 * EXTRA_UID value, so a MediaButtonReceiver whose id matches can dispatch it.
 */
package com.ixvotec.twitchswitch.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonProxyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("MediaButtonProxyReceiver", "HEY LOOK - THE FREAKING PROXY RECEIVER GOT SOMETHING!?!?!");
        if("android.intent.action.MEDIA_BUTTON".equals(intent.getAction()))
        {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A single press delivers both a down and an up event, so keeping only ACTION_DOWN
            // forwards each press once.
            if(event.getAction() == KeyEvent.ACTION_DOWN)
            {
                String action = null;

                // Any other key code, such as KEYCODE_MEDIA_STOP, leaves action null and nothing
                // is broadcast; no key code here yields ACTION_ARCHIVE.
                switch(event.getKeyCode())
                {
                    case KeyEvent.KEYCODE_MEDIA_CLOSE:
                        action = "ACTION_CLOSE";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        action = "ACTION_PLAY_PAUSE";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        action = "ACTION_NEXT";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        action = "ACTION_PREVIOUS";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        action = "ACTION_PAUSE";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        action = "ACTION_PLAY";
                        break;
                }

                if(action != null)
                {
                    // The UID extra is passed on unchanged, because MediaButtonReceiver ignores
                    // broadcasts whose value is null or differs from its own id.
                    String uuid = intent.getExtras().getString(Intent.EXTRA_UID);
                    Intent buttonIntent = new Intent(MediaButtonReceiver.INTENT_NAME);
                    buttonIntent.putExtra(MediaButtonReceiver.INTENT_FIELD, action);
                    buttonIntent.putExtra(Intent.EXTRA_UID, uuid);
                    context.getApplicationContext().sendBroadcast(buttonIntent);
                }

            }
        }
    }
}
