package com.spotify.protocol.types;

/**
 * Stand-in for the Spotify App Remote SDK's artist (see SpotifyAppRemote).
 */
public class Artist {

    public final String name;

    public Artist(String name) {
        this.name = name;
    }
}
