package com.spotify.android.appremote.api;

import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.types.Artist;
import com.spotify.protocol.types.PlayerState;
import com.spotify.protocol.types.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Spotify App Remote SDK's player (see SpotifyAppRemote): its state names the
 * URI it was last told to play as the track, and whether it is paused.
 */
public class PlayerApi {

    private final List<Subscription<PlayerState>> subscriptions = new ArrayList<>();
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

    /**
     * Only stored here; the real call returns a CallResult and asks the Spotify app.
     */
    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public Subscription<PlayerState> subscribeToPlayerState() {
        Subscription<PlayerState> subscription = new Subscription<>();
        subscriptions.add(subscription);
        subscription.deliver(state);
        return subscription;
    }

    private void update(PlayerState newState) {
        state = newState;
        for (Subscription<PlayerState> subscription : subscriptions) subscription.deliver(state);
    }
}
