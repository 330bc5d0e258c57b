package jallavan.dndify.youtube.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * One row of the playlist-to-video link table; the (playlistId, videoId) pair is the primary key.
 */
@Entity(tableName = "youTubePlaylistIds", primaryKeys = {"playlistId", "videoId"})
public class YouTubePlaylistIds {
    // Room needs primary key columns to be @NonNull, which matches the NOT NULL columns in the
    // schema.
    @NonNull
    public String playlistId;

    @NonNull
    public String videoId;

    // Room matches constructor parameters to fields by name, so these names must stay equal to the
    // field names.
    public YouTubePlaylistIds(@NonNull String playlistId, @NonNull String videoId) {
        this.playlistId = playlistId;
        this.videoId = videoId;
    }
}
