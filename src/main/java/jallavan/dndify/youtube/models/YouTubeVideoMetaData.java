package jallavan.dndify.youtube.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Cached title and channel of one video. Field order is the table's column order.
 */
@Entity(tableName = "youtubeVideoMetaData")
public class YouTubeVideoMetaData {
    @PrimaryKey
    @NonNull
    public String videoId;

    public String channelTitle;

    public String title;

    /**
     * Not set by the constructor; may stay null.
     */
    public String playlistId;

    /**
     * Room fills the other fields through this constructor by parameter name, then sets playlistId
     * through the public field.
     */
    public YouTubeVideoMetaData(String channelTitle, String title, @NonNull String videoId) {
        this.channelTitle = channelTitle;
        this.title = title;
        this.videoId = videoId;
    }
}
