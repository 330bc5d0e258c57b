/*
 * Declares the Room operations on playlist-to-video rows. It offers a bulk insert that replaces
 * conflicting rows, a single-row delete, and two reads: one returns every row, the other the rows
 * of one playlist.
 */
package jallavan.dndify.youtube.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import jallavan.dndify.youtube.models.YouTubePlaylistIds;

import java.util.List;

@Dao
public interface YouTubePlaylistIdsDao {
    @Insert(onConflict = REPLACE)
    void insert(YouTubePlaylistIds... youTubePlaylistId);

    @Delete
    void delete(YouTubePlaylistIds youTubePlaylistId);

    @Query("SELECT * FROM youTubePlaylistIds")
    List<YouTubePlaylistIds> getAllPlaylistIds();

    /**
     * Returns whole rows (playlistId and videoId pairs) whose playlistId equals the argument, or
     * an empty list when none match.
     */
    @Query("SELECT * FROM youTubePlaylistIds WHERE playlistId = :playlistId")
    List<YouTubePlaylistIds> getAllVideoIdsByPlaylistId(String playlistId);
}
