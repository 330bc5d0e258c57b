package com.spotify.protocol.types;

/**
 * Stand-in for the Spotify App Remote SDK's track (see SpotifyAppRemote).
 */
public class Track {

    public final String name;
    public final Artist artist;

    public Track(String name, Artist artist) {
        this.name = name;
        this.artist = artist;
    }
}
