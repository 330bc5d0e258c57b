/*
 * Declares the Room operations on per-video metadata rows: a bulk insert that replaces conflicts,
 * a single delete, a bulk update, a read of every row and a lookup by videoId.
 */
package jallavan.dndify.youtube.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import jallavan.dndify.youtube.models.YouTubeVideoMetaData;

import java.util.List;

@Dao
public interface YouTubeVideoMetaDataDao {

    @Insert(onConflict = REPLACE)
    void insert(YouTubeVideoMetaData... youTubeVideoMetaData);

    @Delete
    void delete(YouTubeVideoMetaData youTubeVideoMetaData);

    @Query("SELECT * FROM youtubeVideoMetaData")
    List<YouTubeVideoMetaData> getYouTubeVideoMetaData();

    /**
     * Returns the matching row, or null when no row has this videoId.
     */
    @Query("SELECT * FROM youtubeVideoMetaData WHERE videoId = :videoId")
    YouTubeVideoMetaData getYouTubeVideoMetaDataById(String videoId);

    /**
     * Changes only rows that already exist, matched by videoId. Unlike insert, it adds nothing for
     * objects with no stored row.
     */
    @Update
    void update(YouTubeVideoMetaData... youTubeVideoMetaData);
}
