/*
 * Exercises the app's YouTube features under Robolectric: the edit screen's video count and its
 * refresh button, the cache of playlist ids and video titles, and playback in the embedded player.
 * Each test starts a local HTTP server on the playlists in stubs/youtube-data.json and points the
 * app at it through a system property before launching. RxJava's io scheduler and AsyncTask are
 * both routed to one single-thread executor, so settle can drain that thread and the main looper
 * in turn and every fetch ends at a known point. Player tests drive the player by calling its
 * JavaScript bridge themselves and reading the last URL its WebView was told to load.
 */
package jallavan.dndify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import jallavan.dndify.model.PlayList;
import jallavan.dndify.stubs.YouTubeStandInServer;
import jallavan.dndify.youtube.YouTubeDatabase;
import jallavan.dndify.youtube.YouTubePlaylistIdsRepository;

@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {
    /**
     * Id under which the cache database stores the video ids of the playlist named Town; the first
     * test expects three of them.
     */
    private static final String TOWN = "PL1pjogCEIPJTwZiuBBNMSsE3ZBFSRkqIm";
    /**
     * Static so the static helpers can reach it; one thread runs tasks in submission order, which
     * lets settle treat an empty task's completion as proof that all work queued before it is
     * done.
     */
    private static ExecutorService background;
    private YouTubeStandInServer server = new YouTubeStandInServer();

    @Before
    public void setUp() throws Exception {
        // Cleared at the start as well as the end, so a test never sees a database or repository
        // left from another test.
        resetYouTubeCache();
        background = Executors.newSingleThreadExecutor();
        // Every request for the io scheduler gets this executor, so Rx fetches and the AsyncTask
        // work of the next line share one queue.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(background));
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Port 0 lets the system pick a free port; the data path is tried as a file first and then
        // as a classpath resource.
        server.start(0, "stubs/youtube-data.json");
        // Can only be set after start, because the root URL carries the port the server was given.
        System.setProperty(MainActivity.YOUTUBE_ROOT_URL_PROPERTY, server.getRootUrl());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty(MainActivity.YOUTUBE_ROOT_URL_PROPERTY);
        // Drained before the hooks are reset and the executor shut down; a shut-down executor
        // rejects new tasks, so work that posts a follow-up would fail instead of finishing.
        settle();
        RxJavaPlugins.reset();
        ShadowPausedAsyncTask.reset();
        background.shutdown();
        resetYouTubeCache();
    }

    /** The cache singletons keep the first test's context: each test gets fresh ones. */
    static void resetYouTubeCache() throws Exception {
        // Both classes keep their singleton in a private static field named instance, reached by
        // reflection; the instanceof check closes only the database, and the repository's instance
        // is simply nulled.
        for (Class<?> type : new Class<?>[]{YouTubeDatabase.class, YouTubePlaylistIdsRepository.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            if (field.get(null) instanceof YouTubeDatabase) ((YouTubeDatabase) field.get(null)).close();
            field.set(null, null);
        }
    }

    /** Runs the background work and the main-thread work it posts until both are done. */
    static void settle() throws Exception {
        // Each round waits for an empty task, which on the single thread ends only after all
        // earlier background work, then idles the main thread, which may queue more; six rounds
        // cover a chain of up to six such hand-offs, and a longer chain would leave work pending
        // at the assertions.
        for (int i = 0; i < 6; i++) {
            background.submit(() -> { }).get();
            Launch.idle();
        }
    }

    /**
     * Linear search matching both name and type; the first match wins, and an AssertionError
     * naming the playlist fails the test when none matches.
     */
    static PlayList find(MainActivity activity, String name, PlayList.Type type) {
        for (PlayList playlist : activity.fullDataset)
            if (playlist.getName().equals(name) && playlist.getType() == type) return playlist;
        throw new AssertionError("no playlist " + name);
    }

    /** The row of the playlist on the first ("All") tab of the given pager. */
    static View row(PlaylistCategoryPagerAdapter pages, PlayList playlist) {
        // The fragment's root view is the RecyclerView itself, and the playlist's index in
        // shownDataset is its adapter position.
        PlaylistCategoryObjectFragment page = (PlaylistCategoryObjectFragment) pages.getRegisteredFragment(0);
        RecyclerView list = (RecyclerView) page.getView();
        int position = page.shownDataset.indexOf(playlist);
        list.scrollToPosition(position);
        // Letting the main looper run for 100 ms performs the layout the scroll asked for;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void editScreenCountsAndCachesPlaylistVideos() throws Exception {
        MainActivity activity = Launch.afterTutorial(false, true).get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_edit, 0);
        Launch.idle();
        PlayList town = find(activity, "Town", PlayList.Type.YOUTUBE);
        row(activity.getEditFragment().mPlaylistCategoryPagerAdapter, town).performClick();
        settle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.youtube_video_counter_layout).getVisibility());
        assertEquals("3 videos", ((TextView) activity.findViewById(R.id.youtube_video_counter_text)).getText().toString());
        assertEquals("Refreshed playlist ids", ShadowToast.getTextOfLatestToast());
        // The cache is read on the app's own background thread, after its queued work, while the
        // test blocks on the Future.
        assertEquals(3, background.submit(() -> YouTubeDatabase.getInstance(activity)
                .youTubePlaylistIdsDao().getAllVideoIdsByPlaylistId(TOWN).size()).get().intValue());
    }

    @Test
    public void secondOpenReadsCacheAndRefreshFetchesAgain() throws Exception {
        MainActivity activity = Launch.afterTutorial(false, true).get();
        PlayList town = find(activity, "Town", PlayList.Type.YOUTUBE);
        activity.editPlaylist(town);
        settle();
        View refresh = activity.findViewById(R.id.refresh_youtube_video_counter);
        // The click starts a fetch and disables the button until that fetch ends.
        refresh.performClick();
        assertFalse(refresh.isEnabled());
        // The edit screen is left before the fetch ends.
        activity.onBackPressed();
        settle();
        assertTrue(refresh.isEnabled());
        // One toast from the fetch on first open and one from the refresh, which completed
        // although the screen had been left.
        assertEquals(2, ShadowToast.shownToastCount());

        // With the server stopped any network fetch fails, so the count shown next can only come
        // from the cache.
        server.stop();
        activity.editPlaylist(town);
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.youtube_video_counter_layout).getVisibility());
        assertEquals("3 videos", ((TextView) activity.findViewById(R.id.youtube_video_counter_text)).getText().toString());
        assertEquals(2, ShadowToast.shownToastCount());
        // A failed refresh leaves the button disabled.
        refresh = activity.findViewById(R.id.refresh_youtube_video_counter);
        refresh.performClick();
        settle();
        assertFalse(refresh.isEnabled());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void singleVideoCountsOneAndUnknownPlaylistShowsNoCount() throws Exception {
        MainActivity activity = Launch.afterTutorial(false, true).get();
        // Mountain Pass holds one video, so the counter uses the singular form.
        activity.editPlaylist(find(activity, "Mountain Pass", PlayList.Type.YOUTUBE));
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.youtube_video_counter_layout).getVisibility());
        assertEquals("1 video", ((TextView) activity.findViewById(R.id.youtube_video_counter_text)).getText().toString());

        activity.onBackPressed();
        // A playlist made on the spot whose id the test expects the server to reject: the count
        // layout is hidden, refresh stays disabled and no toast is shown.
        activity.editPlaylist(new PlayList("Lost", "https://www.youtube.com/playlist?list=PLunknown", true, "Ambient", false));
        settle();
        View refresh = activity.findViewById(R.id.refresh_youtube_video_counter);
        refresh.performClick();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.youtube_video_counter_layout).getVisibility());
        assertFalse(refresh.isEnabled());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private static WebView webView(View view) {
        // Depth-first search; the instanceof check in the loop condition stops at views that are
        // not groups, and null means no WebView under view.
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The IFrame API never loads here: the test plays its part through the player's bridge. */
    private static YouTubePlayerBridge readyPlayer(WebView web) {
        // A connectivity broadcast, then the bridge's IFrame-API-ready and player-ready calls,
        // each followed by an idle so the callbacks they post run before the next step.
        web.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Launch.idle();
        // Robolectric's shadow returns the object registered with addJavascriptInterface under
        // that name.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        Launch.idle();
        bridge.sendReady();
        Launch.idle();
        return bridge;
    }

    private static String loadedVideo(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        // The player loads a video through a javascript: URL; the id lies between the first two
        // single quotes, so for a URL starting javascript:loadVideo('abc' the second piece of the
        // split is abc.
        assertTrue(url, url.startsWith("javascript:loadVideo('"));
        return url.split("'")[1];
    }

    private static String nowPlaying(MainActivity activity, PlayList playlist) {
        return ((TextView) row(activity.getPlayFragment().mPlaylistCategoryPagerAdapter, playlist)
                .findViewById(R.id.artistAndSongName)).getText().toString();
    }

    @Test
    public void playsPlaylistVideosOneAfterAnotherWithTheirTitles() throws Exception {
        MainActivity activity = Launch.afterTutorial(false, true).get();
        WebView web = webView(activity.findViewById(R.id.youtube_player_view));
        PlayList town = find(activity, "Town", PlayList.Type.YOUTUBE);
        row(activity.getPlayFragment().mPlaylistCategoryPagerAdapter, town).performClick();
        settle();
        // The ids wait for the player to be ready.
        YouTubePlayerBridge bridge = readyPlayer(web);
        settle();
        List<String> played = new ArrayList<>();
        // Three videos in turn: each id starts with townVideo0 and differs from the earlier ones,
        // without fixing the order.
        for (int i = 0; i < 3; i++) {
            String video = loadedVideo(web);
            assertTrue(video, video.startsWith("townVideo0"));
            assertFalse(video, played.contains(video));
            played.add(video);
            // Built from the id's eleventh character: townVideo02.charAt(10) is '2', giving "Town
            // theme 2" and the row text "Test channel - Town theme 2".
            String title = "Town theme " + video.charAt(10);
            assertEquals("Test channel - " + title, nowPlaying(activity, town));
            assertEquals(title, background.submit(() -> YouTubeDatabase.getInstance(activity)
                    .youTubeVideoMetaDataDao().getYouTubeVideoMetaDataById(video).title).get());
            bridge.sendStateChange("ENDED");
            settle();
        }
    }

    @Test
    public void unshuffledPlaylistPlaysInOrderAndWrapsAndPlaysFromCacheOffline() throws Exception {
        MainActivity activity = Launch.afterTutorial(false, true).get();
        WebView web = webView(activity.findViewById(R.id.youtube_player_view));
        YouTubePlayerBridge bridge = readyPlayer(web);
        // The player is readied first; the failed fetch for the unknown id shows this toast.
        activity.activatePlaylist(new PlayList("Lost", "https://www.youtube.com/playlist?list=PLunknown", true, "Ambient", false));
        settle();
        assertEquals("Could not load the YouTube playlist", ShadowToast.getTextOfLatestToast());

        PlaylistCategoryPagerAdapter pages = activity.getPlayFragment().mPlaylistCategoryPagerAdapter;
        PlayList town = find(activity, "Town", PlayList.Type.YOUTUBE), pass = find(activity, "Mountain Pass", PlayList.Type.YOUTUBE);
        // Unshuffled, so Town's videos play in stored order, checked below.
        town.setShuffle(false);
        View townRow = row(pages, town), passRow = row(pages, pass);
        townRow.performClick();
        // Switched before Town's ids came: they must not take over.
        passRow.performClick();
        settle();
        assertFalse(town.isActive());
        assertEquals("qPa0bYLYZSU", loadedVideo(web));
        // Blanking the URL makes the next check prove a fresh load: after the end event the
        // one-video playlist starts the same video again.
        web.loadUrl("about:blank");
        bridge.sendStateChange("ENDED");
        settle();
        assertEquals("qPa0bYLYZSU", loadedVideo(web));

        row(pages, town).performClick();
        settle();
        // Stored order 01, 02, 03, then back to 01 once the last one ends.
        for (String video : new String[]{"townVideo01", "townVideo02", "townVideo03", "townVideo01"}) {
            assertEquals(video, loadedVideo(web));
            bridge.sendStateChange("ENDED");
            settle();
        }

        server.stop();
        // With the server down, the first click stops the playing Town row; the second starts it
        // again from the cache with its first video and cached title.
        row(pages, town).performClick();
        Launch.idle();
        assertFalse(town.isActive());
        row(pages, town).performClick();
        settle();
        assertEquals("townVideo01", loadedVideo(web));
        assertEquals("Test channel - Town theme 1", nowPlaying(activity, town));
    }
}
