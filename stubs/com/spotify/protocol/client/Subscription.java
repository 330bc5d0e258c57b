package com.spotify.protocol.client;

/**
 * Stand-in for the Spotify App Remote SDK's event subscription (see SpotifyAppRemote): the
 * callback gets the latest event at once and every later one.
 */
public class Subscription<T> {

    public interface EventCallback<T> {
        void onEvent(T data);
    }

    private EventCallback<T> callback;
    private T latest;

    public Subscription<T> setEventCallback(EventCallback<T> callback) {
        this.callback = callback;
        if (latest != null) callback.onEvent(latest);
        return this;
    }

    public void deliver(T event) {
        latest = event;
        if (callback != null) callback.onEvent(event);
    }
}
