/*
 * Implements the playlist-id DAO on a RoomDatabase. The constructor builds one insertion adapter
 * and one deletion adapter, and each binds a row's playlistId and videoId into fixed SQL. The
 * write methods run those adapters inside a transaction. The read methods acquire a
 * RoomSQLiteQuery, run it through the same database and copy each cursor row into a new
 * YouTubePlaylistIds. In every case they close the cursor and release the statement in finally.
 */
package jallavan.dndify.youtube.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import jallavan.dndify.youtube.models.YouTubePlaylistIds;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class YouTubePlaylistIdsDao_Impl implements YouTubePlaylistIdsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfYouTubePlaylistIds;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfYouTubePlaylistIds;

  public YouTubePlaylistIdsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfYouTubePlaylistIds = new EntityInsertionAdapter<YouTubePlaylistIds>(__db) {
      @Override
      public String createQuery() {
        // A row that conflicts with the table's constraints replaces the existing row instead of
        // failing, which carries out the interface's REPLACE strategy.
        return "INSERT OR REPLACE INTO `youtubePlaylistIds`(`playlistId`,`videoId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, YouTubePlaylistIds value) {
        // Placeholders are 1-based and follow the column order in the SQL above. A null field is
        // bound as SQL NULL instead of being passed to bindString.
        if (value.playlistId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.playlistId);
        }
        if (value.videoId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.videoId);
        }
      }
    };
    this.__deletionAdapterOfYouTubePlaylistIds = new EntityDeletionOrUpdateAdapter<YouTubePlaylistIds>(__db) {
      @Override
      public String createQuery() {
        // Matches on both columns, so a row is removed only when its playlistId and videoId both
        // equal the object's fields. Because NULL = NULL is never true in SQL, an object with a
        // null field deletes nothing.
        return "DELETE FROM `youtubePlaylistIds` WHERE `playlistId` = ? AND `videoId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, YouTubePlaylistIds value) {
        if (value.playlistId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.playlistId);
        }
        if (value.videoId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.videoId);
        }
      }
    };
  }

  @Override
  public void insert(YouTubePlaylistIds... youTubePlaylistId) {
    // The transaction covers the whole varargs batch. If any single insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back every row of this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfYouTubePlaylistIds.insert(youTubePlaylistId);
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is ended even when the adapter throws; otherwise the
      // transaction would be left open on this database.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(YouTubePlaylistIds youTubePlaylistId) {
    __db.beginTransaction();
    try {
      // Binds the single object and executes the DELETE. Zero matching rows is not an error.
      __deletionAdapterOfYouTubePlaylistIds.handle(youTubePlaylistId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<YouTubePlaylistIds> getAllPlaylistIds() {
    final String _sql = "SELECT * FROM youTubePlaylistIds";
    // Zero is the bind-argument count, since this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
      // getCount presizes the list. An empty table yields an empty list, never null.
      final List<YouTubePlaylistIds> _result = new ArrayList<YouTubePlaylistIds>(_cursor.getCount());
      // The cursor starts before the first row, so this loop visits each row exactly once.
      while(_cursor.moveToNext()) {
        final YouTubePlaylistIds _item;
        final String _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        _item = new YouTubePlaylistIds(_tmpPlaylistId,_tmpVideoId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when getColumnIndexOrThrow throws, so neither the cursor nor the statement is
      // left open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<YouTubePlaylistIds> getAllVideoIdsByPlaylistId(String playlistId) {
    final String _sql = "SELECT * FROM youTubePlaylistIds WHERE playlistId = ?";
    // One bind argument, matched to the single placeholder at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null playlistId binds NULL. Since playlistId = NULL is never true in SQL, the result is
    // then an empty list.
    if (playlistId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlistId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
      final List<YouTubePlaylistIds> _result = new ArrayList<YouTubePlaylistIds>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final YouTubePlaylistIds _item;
        final String _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        _item = new YouTubePlaylistIds(_tmpPlaylistId,_tmpVideoId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
