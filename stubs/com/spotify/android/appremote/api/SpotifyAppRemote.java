package com.spotify.android.appremote.api;

import android.content.Context;

/**
 * Stand-in for the Spotify App Remote SDK, which no registry serves: there is no Spotify app here,
 * so connect() always succeeds at once and the player only keeps what it was told.
 */
public class SpotifyAppRemote {

    private boolean connected = true;
    private final PlayerApi playerApi = new PlayerApi();
    private final ConnectApi connectApi = new ConnectApi();

    public static void connect(Context context, ConnectionParams params, Connector.ConnectionListener listener) {
        listener.onConnected(new SpotifyAppRemote());
    }

    public static void disconnect(SpotifyAppRemote remote) {
        if (remote != null) remote.connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public PlayerApi getPlayerApi() {
        return playerApi;
    }

    public ConnectApi getConnectApi() {
        return connectApi;
    }
}
