package com.spotify.android.appremote.api;

/**
 * Stand-in for the Spotify App Remote SDK's connection callbacks (see SpotifyAppRemote).
 */
public interface Connector {

    interface ConnectionListener {
        void onConnected(SpotifyAppRemote spotifyAppRemote);

        void onFailure(Throwable error);
    }
}
