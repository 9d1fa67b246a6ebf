/*
 * Shared hub between the service side and the activity side. Activities get it from the
 * LocalBinder, register as Clients and call its request methods, which it passes straight to the
 * two handler fields. VideostreamTVConnector and RedditConnector fill those fields through
 * setHandler and loop over getClients() to broadcast events. Both handlers must be set before any
 * client registers or makes a request, because every request calls them. copy() gives each client
 * its own snapshot of state objects.
 */
package com.ixvotec.twitchswitch.servicepipe.service;

import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ixvotec.twitchswitch.chromecast.SerializableRoute;
import com.ixvotec.twitchswitch.service.VideostreamTVState;
import com.ixvotec.twitchswitch.service.reddit.RedditApplicationState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The channel between the service and the activities. Both run in one process, so the binder the
 * service returns from onBind hands out this object itself. Clients register a Client for the
 * service's events and call the request methods below, which go to the handlers of
 * VideostreamTVConnector and RedditConnector.
 */
@Singleton
public class BaseConnector {
  private static String TAG = "BaseConnector";

  private static void log(String s) {
    Log.e(TAG, s);
  }

  /**
   * Every event the service sends. Called on the thread that raised the event (the main thread or
   * the progress timer).
   */
  public interface Client {
    void onRouteAdded(SerializableRoute route);
    void onRouteRemoved(SerializableRoute route);
    void onChromecastConnecting();
    void onChromecastConnected(SerializableRoute route);
    void onChromecastDisconnected();
    void onReceivedApplicationState(VideostreamTVState state);
    void onChromecastLoaded(String mediaId);
    void onChromecastPlaying();
    void onChromecastPaused();
    void onChromecastStopped();
    void onChromecastVolumeChanged(double volumeLevel);
    void onChromecastProgressUpdated(long progress, long duration);
    void selectChromecast();
    void onVideoSelected(String videoId);
    void onPlaylistUpdated();
    void onVideoListModified();
    void onRedditStateUpdated(RedditApplicationState state);
  }

  /**
   * An inner class, so getConnector returns the enclosing instance; this works only for binds from
   * the same process.
   */
  public class LocalBinder extends Binder {
    public BaseConnector getConnector() {
      return BaseConnector.this;
    }
  }

  private final IBinder _binder = new LocalBinder();
  /**
   * Events are sent from the progress timer thread too, so the list must allow iterating while
   * the main thread registers or unregisters.
   */
  private final List<Client> _clients = new CopyOnWriteArrayList<Client>();

  /**
   * Package-private so VideostreamTVConnector.setHandler and RedditConnector.setHandler can assign
   * them; both connectors share this singleton.
   */
  VideostreamTVConnector.VideostreamTVConnectorHandler _videostreamTVHandler;
  RedditConnector.RedditConnectorHandler _redditHandler;

  @Inject
  public BaseConnector() {
  }

  public IBinder getBinder() {
    return _binder;
  }

  List<Client> getClients() {
    return _clients;
  }

  /**
   * Adds the client, then has the service replay its state so a client that joins late is up to
   * date.
   */
  public void registerClient(Client client) {
    // Checked so that a client registering twice does not get every event twice; the state replay
    // below still runs on each call.
    if (!_clients.contains(client)) {
      _clients.add(client);
    }
    // Any state the handlers send in reply goes through the connectors' broadcasts, so every
    // registered client gets it, not only the new one.
    _videostreamTVHandler.onClientConnected();
    _redditHandler.onClientRegistered();
  }

  public void unregisterClient(Client client) {
    // Removing a client that is not registered does nothing.
    _clients.remove(client);
  }

  // Chromecast requests

  public void selectChromecast(String routeId) {
    // Each request is a direct call on the handler on the caller's thread; nothing is queued.
    _videostreamTVHandler.onChromecastSelected(routeId);
  }

  public void unselectChromecast(String routeId) {
    _videostreamTVHandler.onChromecastUnselected(routeId);
  }

  public void cancelConnect() {
    _videostreamTVHandler.cancelConnect();
  }

  public void setVolume(double volume) {
    _videostreamTVHandler.onChromecastSetVolume(volume);
  }

  public void pauseVideo() {
    _videostreamTVHandler.onChromecastPauseVideo();
  }

  public void playVideo() {
    _videostreamTVHandler.onChromecastPlayVideo();
  }

  public void stopVideo() {
    _videostreamTVHandler.onChromecastStopVideo();
  }

  public void seekVideo(long position) {
    _videostreamTVHandler.onChromecastSeekVideo(position);
  }

  // Reddit requests

  public void selectSubreddit(String subreddit) {
    _redditHandler.subredditSelected(subreddit);
  }

  public void selectVideo(String videoId) {
    _redditHandler.videoSelected(videoId);
  }

  public void nextVideo() {
    _redditHandler.onNext();
  }

  public void previousVideo() {
    _redditHandler.onPrevious();
  }

  public void addToPlaylist(String videoId) {
    _redditHandler.addVideoToPlaylist(videoId);
  }

  public void removeVideoFromPlaylist(String videoId) {
    _redditHandler.removeVideoFromPlaylist(videoId);
  }

  public void loadMoreVideos() {
    _redditHandler.loadMoreVideos();
  }

  public void refresh() {
    _redditHandler.refresh();
  }

  public void redditRadioModeEnabled() {
    _redditHandler.redditRadioEnabled();
  }

  /**
   * A snapshot of a state object for one client, as a copy through a process boundary would be:
   * the service keeps changing its own object, and a client may keep what it was given (the route
   * list becomes the route adapter's list).
   */
  @SuppressWarnings("unchecked")
  static <T extends Serializable> T copy(T payload) {
    try {
      // Serializes the whole object graph into memory and reads it back, giving a deep copy: a
      // state holding a list of routes comes back as a new state with a new list of new routes.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(payload);
      out.close();
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
      return (T) in.readObject();
    } catch (Exception e) {
      log("Could not copy " + payload + ": " + e);
      return payload;
    }
  }
}
