package com.spotify.protocol.types;

/**
 * Stand-in for the Spotify App Remote SDK's player state (see SpotifyAppRemote).
 */
public class PlayerState {

    public final Track track;
    public final boolean isPaused;

    public PlayerState(Track track, boolean isPaused) {
        this.track = track;
        this.isPaused = isPaused;
    }
}
