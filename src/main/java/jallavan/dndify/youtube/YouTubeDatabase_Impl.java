/*
 * Implements the database for Room. createOpenHelper wires a RoomOpenHelper delegate that creates
 * and drops the tables, runs any registered callbacks, and checks an existing file's schema
 * against the expected TableInfo before use. The invalidation tracker watches both tables.
 * clearAllTables empties them in one transaction, then compacts the file. Each DAO is made lazily,
 * once per database object.
 */
package jallavan.dndify.youtube;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import jallavan.dndify.youtube.dao.YouTubePlaylistIdsDao;
import jallavan.dndify.youtube.dao.YouTubePlaylistIdsDao_Impl;
import jallavan.dndify.youtube.dao.YouTubeVideoMetaDataDao;
import jallavan.dndify.youtube.dao.YouTubeVideoMetaDataDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Hand-written counterpart of what Room's processor generates for YouTubeDatabase; the CREATE
 * statements and the TableInfo checks below must describe the same schema as the entities.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class YouTubeDatabase_Impl extends YouTubeDatabase {
  // Stored in room_master_table and compared on every open; change it whenever the schema changes.
  private static final String IDENTITY_HASH = "784c57a9a7b214ba411279d9cec51160";

  private volatile YouTubePlaylistIdsDao _youTubePlaylistIdsDao;

  private volatile YouTubeVideoMetaDataDao _youTubeVideoMetaDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version given here must equal the version in @Database, which is 1.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // With the composite key a video can belong to many playlists, but to each playlist only
        // once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `youTubePlaylistIds` (`playlistId` TEXT NOT NULL, `videoId` TEXT NOT NULL, PRIMARY KEY(`playlistId`, `videoId`))");
        // Only videoId is NOT NULL, matching the entity, where only videoId carries @NonNull.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `youtubeVideoMetaData` (`videoId` TEXT NOT NULL, `channelTitle` TEXT, `title` TEXT, `playlistId` TEXT, PRIMARY KEY(`videoId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps exactly one hash row in the table.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is left in place. On re-creation, IF NOT EXISTS and INSERT OR REPLACE
        // just refresh its row.
        _db.execSQL("DROP TABLE IF EXISTS `youTubePlaylistIds`");
        _db.execSQL("DROP TABLE IF EXISTS `youtubeVideoMetaData`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks registered on the builder. The list is null when none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first, so the tracker setup and the callbacks below run against an open database.
        mDatabase = _db;
        // Sets up the triggers the invalidation tracker uses to notice table changes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column(name, type, notNull, primaryKeyPosition, defaultValue, createdFrom); the
        // position is 1-based within the key and 0 for non-key columns.
        final HashMap<String, TableInfo.Column> _columnsYouTubePlaylistIds = new HashMap<String, TableInfo.Column>(2);
        // Key positions 1 and 2 follow the PRIMARY KEY(playlistId, videoId) order. Swapping them
        // would make validation fail on every open.
        _columnsYouTubePlaylistIds.put("playlistId", new TableInfo.Column("playlistId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsYouTubePlaylistIds.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysYouTubePlaylistIds = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesYouTubePlaylistIds = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoYouTubePlaylistIds = new TableInfo("youTubePlaylistIds", _columnsYouTubePlaylistIds, _foreignKeysYouTubePlaylistIds, _indicesYouTubePlaylistIds);
        final TableInfo _existingYouTubePlaylistIds = TableInfo.read(_db, "youTubePlaylistIds");
        // An invalid result makes opening fail with this expected/found message.
        if (! _infoYouTubePlaylistIds.equals(_existingYouTubePlaylistIds)) {
          return new RoomOpenHelper.ValidationResult(false, "youTubePlaylistIds(jallavan.dndify.youtube.models.YouTubePlaylistIds).\n"
                  + " Expected:\n" + _infoYouTubePlaylistIds + "\n"
                  + " Found:\n" + _existingYouTubePlaylistIds);
        }
        final HashMap<String, TableInfo.Column> _columnsYoutubeVideoMetaData = new HashMap<String, TableInfo.Column>(4);
        _columnsYoutubeVideoMetaData.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Non-key columns are nullable with key position 0, matching the plain TEXT columns.
        _columnsYoutubeVideoMetaData.put("channelTitle", new TableInfo.Column("channelTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsYoutubeVideoMetaData.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsYoutubeVideoMetaData.put("playlistId", new TableInfo.Column("playlistId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysYoutubeVideoMetaData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesYoutubeVideoMetaData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoYoutubeVideoMetaData = new TableInfo("youtubeVideoMetaData", _columnsYoutubeVideoMetaData, _foreignKeysYoutubeVideoMetaData, _indicesYoutubeVideoMetaData);
        final TableInfo _existingYoutubeVideoMetaData = TableInfo.read(_db, "youtubeVideoMetaData");
        if (! _infoYoutubeVideoMetaData.equals(_existingYoutubeVideoMetaData)) {
          return new RoomOpenHelper.ValidationResult(false, "youtubeVideoMetaData(jallavan.dndify.youtube.models.YouTubeVideoMetaData).\n"
                  + " Expected:\n" + _infoYoutubeVideoMetaData + "\n"
                  + " Found:\n" + _existingYoutubeVideoMetaData);
        }
        // Valid only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory decides which SQLite implementation backs the helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps, because there are no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must equal the CREATE names exactly, including the different casing of the two
    // tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "youTubePlaylistIds","youtubeVideoMetaData");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so the tables are emptied together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `youTubePlaylistIds`");
      _db.execSQL("DELETE FROM `youtubeVideoMetaData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoint and VACUUM so the deleted rows do not linger in the WAL or database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped if the caller still holds one
      // open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public YouTubePlaylistIdsDao youTubePlaylistIdsDao() {
    // Double-checked locking: each DAO is created once, on first use.
    if (_youTubePlaylistIdsDao != null) {
      return _youTubePlaylistIdsDao;
    } else {
      synchronized(this) {
        if(_youTubePlaylistIdsDao == null) {
          // The DAO is bound to this database object. Locking on this makes concurrent first calls
          // share one DAO.
          _youTubePlaylistIdsDao = new YouTubePlaylistIdsDao_Impl(this);
        }
        return _youTubePlaylistIdsDao;
      }
    }
  }

  @Override
  public YouTubeVideoMetaDataDao youTubeVideoMetaDataDao() {
    // Same lazy, double-checked creation as the other DAO.
    if (_youTubeVideoMetaDataDao != null) {
      return _youTubeVideoMetaDataDao;
    } else {
      synchronized(this) {
        if(_youTubeVideoMetaDataDao == null) {
          _youTubeVideoMetaDataDao = new YouTubeVideoMetaDataDao_Impl(this);
        }
        return _youTubeVideoMetaDataDao;
      }
    }
  }
}
