package com.spotify.android.appremote.api;

import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.types.Artist;
import com.spotify.protocol.types.PlayerState;
import com.spotify.protocol.types.Track;

/**
 * Stand-in for the Spotify App Remote SDK's player (see SpotifyAppRemote): its state names the
 * URI it was last told to play as the track, and whether it is paused.
 */
public class PlayerApi {

    private final Subscription<PlayerState> subscription = new Subscription<>();
    private PlayerState state = new PlayerState(null, true);
    private boolean shuffle;

    public void play(String uri) {
        update(new PlayerState(new Track(uri, new Artist("Spotify")), false));
    }

    public void pause() {
        update(new PlayerState(state.track, true));
    }

    public void resume() {
        update(new PlayerState(state.track, false));
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public Subscription<PlayerState> subscribeToPlayerState() {
        subscription.deliver(state);
        return subscription;
    }

    private void update(PlayerState newState) {
        state = newState;
        subscription.deliver(state);
    }
}
