/*
 * Listener contract with one method per playback state, a progress callback taking position and
 * duration in milliseconds, and a load callback taking the stream URL.
 */
package com.ixvotec.twitchswitch.fragments;

/** Callbacks for chromecast media player events */
public interface ChromecastMediaHandler {
    void onChromecastStopped();

    void onChromecastPlaying();

    void onChromecastEnded();

    void onChromecastPaused();

    void onChromecastBuffering();

    void onChromecastProgressUpdated(long progressMs, long durationMs);

    void onChromecastLoaded(String streamUrl);
}
