package com.spotify.android.appremote.api;

/**
 * Stand-in for the Spotify App Remote SDK's device API (see SpotifyAppRemote); this device is
 * the only one here.
 */
public class ConnectApi {

    public void connectSwitchToLocalDevice() {
    }
}
