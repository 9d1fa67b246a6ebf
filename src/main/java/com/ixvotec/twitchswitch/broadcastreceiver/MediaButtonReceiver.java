/*
 * Receives INTENT_NAME broadcasts and dispatches the action string in their INTENT_FIELD extra to
 * one method of a registered MediaButtonHandler. An instance reacts only when the intent's
 * EXTRA_UID string equals the id set through setUUID, so several receivers can coexist and each
 * handles only broadcasts addressed to it. setHandler must be called before a matching broadcast
 * arrives, since onReceive calls the handler without a null check.
 */
package com.ixvotec.twitchswitch.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * One callback per ACTION_ constant; onReceive picks the callback by comparing the action
     * string against each constant in turn.
     */
    public interface MediaButtonHandler {
        public void onMediaPlayPauseButtonPressed();
        public void onMediaNextButtonPressed();
        public void onMediaCloseButtonPressed();
        public void onMediaPreviousButtonPressed();
        public void onMediaPlayButtonPressed();
        public void onMediaPauseButtonPressed();
        public void onMediaArchiveButtonPressed();
    }

    /**
     * INTENT_NAME is the required intent action, and INTENT_FIELD is the string extra that holds
     * one of the ACTION_ values below.
     */
    public static final String INTENT_NAME = "MEDIA_BUTTON_RECEIVER_INTENT";
    public static final String INTENT_FIELD = "MEDIA_BUTTON_RECEIVER_DATA";

    /**
     * Matched with equals against the INTENT_FIELD extra. MediaButtonProxyReceiver produces the
     * same literal strings for six of these, but not ACTION_ARCHIVE.
     */
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_PREVIOUS = "ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "ACTION_NEXT";
    public static final String ACTION_PLAY_PAUSE = "ACTION_PLAY_PAUSE";
    public static final String ACTION_CLOSE = "ACTION_CLOSE";
    public static final String ACTION_ARCHIVE= "ACTION_ARCHIVE";

    /**
     * Null until setUUID is called, and while it is null no broadcast can match in onReceive.
     */
    private String uniqueId;
    MediaButtonHandler _handler;

    public void setUUID(String uuid)
    {
        uniqueId = uuid;
    }

    @Inject
    public MediaButtonReceiver() {
    }

    public void setHandler(MediaButtonHandler handler)
    {
        _handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String uuid = intent.getExtras().getString(Intent.EXTRA_UID);
        // Checking uuid for null first keeps uuid.equals from throwing; if uniqueId is still null,
        // equals returns false and the broadcast is ignored.
        if(INTENT_NAME.equals(intent.getAction()) && uuid != null && uuid.equals(uniqueId))
        {
            // A missing or unrecognised action falls through every branch, and no handler method
            // is called.
            String action = intent.getExtras().getString(INTENT_FIELD);
            if(ACTION_NEXT.equals(action))
            {
                _handler.onMediaNextButtonPressed();
            }
            else if(ACTION_CLOSE.equals(action))
            {
                _handler.onMediaCloseButtonPressed();
            }
            else if(ACTION_PREVIOUS.equals(action))
            {
                _handler.onMediaPreviousButtonPressed();
            }
            else if(ACTION_PLAY_PAUSE.equals(action))
            {
                _handler.onMediaPlayPauseButtonPressed();
            }
            else if(ACTION_PLAY.equals(action))
            {
                _handler.onMediaPlayButtonPressed();
            }
            else if(ACTION_PAUSE.equals(action))
            {
                _handler.onMediaPauseButtonPressed();
            }
            else if(ACTION_ARCHIVE.equals(action))
            {
                _handler.onMediaArchiveButtonPressed();
            }
        }
    }
}
