/*
 * Declares the Room database holding the two cache tables and their DAO accessors, and hands out
 * one instance per process. The instance is created through double-checked locking on the volatile
 * field.
 */
package jallavan.dndify.youtube;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import jallavan.dndify.youtube.dao.YouTubePlaylistIdsDao;
import jallavan.dndify.youtube.dao.YouTubeVideoMetaDataDao;
import jallavan.dndify.youtube.models.YouTubePlaylistIds;
import jallavan.dndify.youtube.models.YouTubeVideoMetaData;

/**
 * Local cache of YouTube playlist contents and video metadata. Room instantiates the hand-written
 * YouTubeDatabase_Impl by name.
 */
@Database(entities = {YouTubePlaylistIds.class, YouTubeVideoMetaData.class}, version = 1, exportSchema = false)
public abstract class YouTubeDatabase extends RoomDatabase {
    // Name of the database file. Changing it makes the app open a new, empty database.
    public static final String DATABASE_NAME = "youtube_database";

    private static volatile YouTubeDatabase instance;

    public abstract YouTubePlaylistIdsDao youTubePlaylistIdsDao();

    public abstract YouTubeVideoMetaDataDao youTubeVideoMetaDataDao();

    public static YouTubeDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (YouTubeDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding on to whatever
                    // Activity or Service was passed in.
                    instance = Room.databaseBuilder(context.getApplicationContext(), YouTubeDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return instance;
    }
}
