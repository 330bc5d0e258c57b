/*
 * Implements the video-metadata DAO on a RoomDatabase with three adapters built once in the
 * constructor: insert-or-replace, delete by videoId and update by videoId. Each adapter binds
 * fields from a YouTubeVideoMetaData into fixed SQL placeholders. Insert, delete and update each
 * wrap their adapter call in a transaction that commits only if the call returns normally. The two
 * reads run an acquired RoomSQLiteQuery and build objects through the three-argument constructor,
 * then set playlistId directly. Both reads close the cursor and release the statement in finally.
 */
package jallavan.dndify.youtube.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import jallavan.dndify.youtube.models.YouTubeVideoMetaData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class YouTubeVideoMetaDataDao_Impl implements YouTubeVideoMetaDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfYouTubeVideoMetaData;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfYouTubeVideoMetaData;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfYouTubeVideoMetaData;

  public YouTubeVideoMetaDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfYouTubeVideoMetaData = new EntityInsertionAdapter<YouTubeVideoMetaData>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the bind indexes below: 1 is videoId, 2 channelTitle, 3 title and
        // 4 playlistId.
        return "INSERT OR REPLACE INTO `youtubeVideoMetaData`(`videoId`,`channelTitle`,`title`,`playlistId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, YouTubeVideoMetaData value) {
        if (value.videoId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.videoId);
        }
        if (value.channelTitle == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.channelTitle);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.playlistId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.playlistId);
        }
      }
    };
    this.__deletionAdapterOfYouTubeVideoMetaData = new EntityDeletionOrUpdateAdapter<YouTubeVideoMetaData>(__db) {
      @Override
      public String createQuery() {
        // Only videoId identifies the row to delete, so the object's other fields are ignored.
        return "DELETE FROM `youtubeVideoMetaData` WHERE `videoId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, YouTubeVideoMetaData value) {
        if (value.videoId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.videoId);
        }
      }
    };
    this.__updateAdapterOfYouTubeVideoMetaData = new EntityDeletionOrUpdateAdapter<YouTubeVideoMetaData>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement. SET also writes videoId, but
        // with the same value the WHERE clause uses, so the key itself stays unchanged.
        return "UPDATE OR ABORT `youtubeVideoMetaData` SET `videoId` = ?,`channelTitle` = ?,`title` = ?,`playlistId` = ? WHERE `videoId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, YouTubeVideoMetaData value) {
        if (value.videoId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.videoId);
        }
        if (value.channelTitle == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.channelTitle);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.playlistId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.playlistId);
        }
        // Index 5 is the WHERE placeholder. Binding videoId again selects the existing row, so an
        // object whose videoId matches no row updates nothing.
        if (value.videoId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.videoId);
        }
      }
    };
  }

  @Override
  public void insert(YouTubeVideoMetaData... youTubeVideoMetaData) {
    __db.beginTransaction();
    try {
      // All objects in the varargs array share one transaction, so a failure partway through
      // leaves none of them written.
      __insertionAdapterOfYouTubeVideoMetaData.insert(youTubeVideoMetaData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(YouTubeVideoMetaData youTubeVideoMetaData) {
    __db.beginTransaction();
    try {
      // Binds only videoId and executes the DELETE. A missing row is not an error.
      __deletionAdapterOfYouTubeVideoMetaData.handle(youTubeVideoMetaData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(YouTubeVideoMetaData... youTubeVideoMetaData) {
    __db.beginTransaction();
    try {
      // Executes the UPDATE once for each object, all inside this single transaction.
      __updateAdapterOfYouTubeVideoMetaData.handleMultiple(youTubeVideoMetaData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<YouTubeVideoMetaData> getYouTubeVideoMetaData() {
    final String _sql = "SELECT * FROM youtubeVideoMetaData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
      final int _cursorIndexOfChannelTitle = _cursor.getColumnIndexOrThrow("channelTitle");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      // Presized from the row count. An empty table returns an empty list, never null.
      final List<YouTubeVideoMetaData> _result = new ArrayList<YouTubeVideoMetaData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final YouTubeVideoMetaData _item;
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final String _tmpChannelTitle;
        _tmpChannelTitle = _cursor.getString(_cursorIndexOfChannelTitle);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        // The constructor takes channelTitle, title and videoId, in that order, which differs from
        // the column order. playlistId is not a constructor argument, so it is assigned right
        // after.
        _item = new YouTubeVideoMetaData(_tmpChannelTitle,_tmpTitle,_tmpVideoId);
        final String _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        _item.playlistId = _tmpPlaylistId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public YouTubeVideoMetaData getYouTubeVideoMetaDataById(String videoId) {
    final String _sql = "SELECT * FROM youtubeVideoMetaData WHERE videoId = ?";
    // One bind argument, for the single videoId placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null videoId binds NULL, which no row equals in SQL, so the method then returns null.
    if (videoId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, videoId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
      final int _cursorIndexOfChannelTitle = _cursor.getColumnIndexOrThrow("channelTitle");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final YouTubeVideoMetaData _result;
      // Only the first row is read. An empty cursor gives null rather than an exception, so
      // callers must check for null.
      if(_cursor.moveToFirst()) {
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final String _tmpChannelTitle;
        _tmpChannelTitle = _cursor.getString(_cursorIndexOfChannelTitle);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result = new YouTubeVideoMetaData(_tmpChannelTitle,_tmpTitle,_tmpVideoId);
        final String _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        _result.playlistId = _tmpPlaylistId;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every path, including when getColumnIndexOrThrow throws, so the cursor and
      // statement are always released.
      _cursor.close();
      _statement.release();
    }
  }
}
