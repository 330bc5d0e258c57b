package jallavan.dndify.youtube;

import android.content.Context;

import io.reactivex.Completable;
import io.reactivex.Single;

import jallavan.dndify.youtube.dao.YouTubePlaylistIdsDao;
import jallavan.dndify.youtube.models.YouTubePlaylistIds;

import java.util.List;

/**
 * Rx wrapper around the playlist-id DAO. The returned sources are cold and run the query on the
 * subscribing thread, so callers subscribe on a background scheduler.
 */
public class YouTubePlaylistIdsRepository {
    /**
     * volatile is required for the double-checked locking in getInstance.
     */
    private static volatile YouTubePlaylistIdsRepository instance;

    private final YouTubePlaylistIdsDao youTubePlaylistIdsDao;

    private YouTubePlaylistIdsRepository(Context context) {
        // The DAO is looked up once. The repository then keeps it for the life of the process.
        youTubePlaylistIdsDao = YouTubeDatabase.getInstance(context).youTubePlaylistIdsDao();
    }

    public static YouTubePlaylistIdsRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (YouTubePlaylistIdsRepository.class) {
                if (instance == null) {
                    // Only the first caller's context is used. Later contexts are ignored.
                    instance = new YouTubePlaylistIdsRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Emits the cached link rows of the playlist; an empty list when none are cached.
     */
    public Single<List<YouTubePlaylistIds>> getAllYoutubeVideoIdsByPlaylistId(String playlistId) {
        // Nothing runs until subscription. If the DAO returned null, the Single would emit an
        // error instead of a value.
        return Single.fromCallable(() -> youTubePlaylistIdsDao.getAllVideoIdsByPlaylistId(playlistId));
    }

    public Completable insertYouTubePlaylistIds(YouTubePlaylistIds... youTubePlaylistIds) {
        // With no arguments the DAO is still called, with an empty array.
        return Completable.fromAction(() -> youTubePlaylistIdsDao.insert(youTubePlaylistIds));
    }
}
