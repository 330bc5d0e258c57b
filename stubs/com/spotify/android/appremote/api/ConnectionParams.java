package com.spotify.android.appremote.api;

/**
 * Stand-in for the Spotify App Remote SDK's connection parameters (see SpotifyAppRemote).
 */
public class ConnectionParams {

    public final String clientId, redirectUri;

    private ConnectionParams(String clientId, String redirectUri) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
    }

    public static class Builder {
        private final String clientId;
        private String redirectUri;

        public Builder(String clientId) {
            this.clientId = clientId;
        }

        public Builder setRedirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        /**
         * The flag is ignored here; the real builder keeps it to decide whether to show the
         * authorization view.
         */
        public Builder showAuthView(boolean show) {
            return this;
        }

        public ConnectionParams build() {
            return new ConnectionParams(clientId, redirectUri);
        }
    }
}
