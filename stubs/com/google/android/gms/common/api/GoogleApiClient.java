// Stand-in for the Google Play services GoogleApiClient: no Chromecast can be reached here; this
// plays the device's side of the connection. connect() always succeeds: onConnected is posted to
// the main looper unless disconnect() comes first. The connection never fails or is suspended.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);
    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static class Builder {
    private Object _apiOptions;
    private ConnectionCallbacks _connectionCallbacks;

    public Builder(Context context) {
    }

    public <O> Builder addApi(Api<O> api, O options) {
      _apiOptions = options;
      return this;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      // A second call replaces the callbacks kept here, while the library keeps every set it is
      // given.
      _connectionCallbacks = callbacks;
      return this;
    }

    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      // The stand-in connection never fails, so the listener is never called.
      return this;
    }

    public GoogleApiClient build() {
      // Here a client is built even when addApi was never called, with null options; the library
      // throws instead.
      return new GoogleApiClient(_apiOptions, _connectionCallbacks);
    }
  }

  private final Object _apiOptions;
  private final ConnectionCallbacks _connectionCallbacks;
  private volatile boolean _connecting = false;
  private volatile boolean _connected = false;

  private GoogleApiClient(Object apiOptions, ConnectionCallbacks connectionCallbacks) {
    _apiOptions = apiOptions;
    _connectionCallbacks = connectionCallbacks;
  }

  public void connect() {
    _connecting = true;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (_connecting) {
          _connecting = false;
          _connected = true;
          if (_connectionCallbacks != null) {
            _connectionCallbacks.onConnected(null);
          }
        }
      }
    });
  }

  public void disconnect() {
    _connecting = false;
    _connected = false;
  }

  public void reconnect() {
    disconnect();
    connect();
  }

  public boolean isConnected() {
    return _connected;
  }

  /**
   * Stand-in only: the options given to addApi, read by Cast.CastApi to find the device.
   */
  public Object getApiOptions() {
    return _apiOptions;
  }
}
