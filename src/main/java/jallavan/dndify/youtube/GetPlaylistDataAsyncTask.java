package jallavan.dndify.youtube;

import android.os.AsyncTask;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItemListResponse;

import jallavan.dndify.Constants;

import java.io.IOException;

import timber.log.Timber;

/**
 * Fetches the first page (up to 50 items) of a YouTube playlist's video ids. Execute with the
 * playlist id as the only argument; the result is null when the request fails.
 */
public class GetPlaylistDataAsyncTask extends AsyncTask<String, Void, PlaylistItemListResponse> {
    /**
     * 50 is the YouTube Data API's maximum page size. Only the first page is requested, so longer
     * playlists are cut off at 50.
     */
    private static final long MAX_RESULTS = 50L;

    private final YouTube youtube;

    public GetPlaylistDataAsyncTask(YouTube youtube) {
        this.youtube = youtube;
    }

    @Override
    protected PlaylistItemListResponse doInBackground(String... ids) {
        try {
            // Only ids[0] is used and extra arguments are ignored. Calling with no argument throws
            // outside the catch.
            return youtube.playlistItems().list(Constants.YOUTUBE_PLAYLIST_PART)
                    .setPlaylistId(ids[0])
                    .setFields(Constants.YOUTUBE_PLAYLIST_FIELDS)
                    .setKey(Constants.DEVELOPER_KEY)
                    .setMaxResults(MAX_RESULTS)
                    .execute();
        } catch (IOException e) {
            // Includes GoogleJsonResponseException for HTTP errors such as an unknown playlist.
            Timber.e(e, "Fetching playlist %s failed", ids[0]);
            // Callers must treat null as a failure, distinct from an empty playlist.
            return null;
        }
    }
}
