/*
 * Serves as the abstract base for app-specific behaviour that VideostreamTVService drives with
 * Chromecast events and media-button actions. Its constructor injects the ServiceChromecast and
 * BaseConnector fields from the service's object graph.
 */
package com.ixvotec.twitchswitch.service;

import com.ixvotec.twitchswitch.chromecast.ServiceChromecast;
import com.ixvotec.twitchswitch.servicepipe.service.BaseConnector;

import javax.inject.Inject;

public abstract class VideostreamTVServiceApplication {
    @Inject protected ServiceChromecast _chromecast;
    @Inject protected BaseConnector _baseConnector;

    protected VideostreamTVService _service;

    public VideostreamTVServiceApplication(VideostreamTVService service) {
        _service = service;
        // The service's graph must already exist when this runs; the fields are set before any
        // subclass constructor body runs, so subclasses can use them there.
        _service.getServiceGraph().inject(this);
    }

    public abstract void onChromecastConnected();
    public abstract void onChromecastVideoCanceled();
    public abstract void onChromecastVideoFinished();
    public abstract void onChromecastVideoInterrupted();
    public abstract void onChromecastVideoError();
    public abstract void onChromecastBuffering();
    public abstract void onChromecastPlaying();
    public abstract void onChromecastPaused();
    public abstract void onChromecastDisconnected();
    public abstract void onChromecastProgress(long progress, long totalDuration);

    /**
     * Every control defaults to false, so the notification and remote-control flags stay off
     * unless a subclass overrides them.
     */
    public boolean hasNextControl() {return false;}
    public boolean hasPreviousControl() {return false;}
    public boolean hasPlayPauseControl() {return false;}
    public boolean hasArchiveControl() {return false;}

    public void onNext() {}
    public void onPrevious() {}
    public void onPlay() {}
    public void onPause() {}
    public void onArchive() {}

    public void onChromecastVideoLoaded(String mediaId) {}

    public void onDestroy() {

    }
}
