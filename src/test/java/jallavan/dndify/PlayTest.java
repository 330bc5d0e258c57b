/*
 * Robolectric tests of the play screen: its tab pager, the playlist rows each tab shows, playing a
 * row, tab selection and toolbar search. Static helpers reach into the pager adapter's registered
 * fragments and each page's shownDataset to locate rows. A row is found by its index in
 * shownDataset, scrolled into view and read from its view holder, so row must be called again
 * after anything that rebinds the list. Playlists are looked up in the activity's fullDataset by
 * both name and type, because the same name can exist for both services.
 */
package jallavan.dndify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jallavan.dndify.model.PlayList;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    static PlaylistCategoryObjectFragment page(PlaylistCategoryPagerAdapter adapter, int tab) {
        // The adapter holds only pages that have been created, so this returns null for a tab not
        // yet shown.
        return (PlaylistCategoryObjectFragment) adapter.getRegisteredFragment(tab);
    }

    /** The "All" tab of the play screen. */
    static PlaylistCategoryObjectFragment playAll(MainActivity activity) {
        // Tab 0 is the All tab, as tabsFollowUsedVisiblePlaylistsAndPreferredTwin asserts.
        return page(activity.getPlayFragment().mPlaylistCategoryPagerAdapter, 0);
    }

    static List<PlaylistCategoryObjectFragment> pages(PlaylistCategoryPagerAdapter adapter) {
        List<PlaylistCategoryObjectFragment> pages = new ArrayList<>();
        // Collects the created pages in the order the registered map holds them. These need not
        // cover every tab.
        for (int i = 0; i < adapter.registeredFragments.size(); i++) pages.add((PlaylistCategoryObjectFragment) adapter.registeredFragments.valueAt(i));
        // Requiring more than one page ensures the caller's loop checks more than the All tab.
        assertTrue(pages.size() > 1);
        return pages;
    }

    /** The row of a playlist in a tab page, scrolled into view. */
    static View row(PlaylistCategoryObjectFragment page, PlayList playlist) {
        RecyclerView list = (RecyclerView) page.getView();
        // indexOf relies on PlayList equality. A playlist not shown in this tab gives -1, the view
        // holder lookup below returns null, and the call fails with a NullPointerException.
        int position = page.shownDataset.indexOf(playlist);
        list.scrollToPosition(position);
        // Idling lets the RecyclerView lay out and bind the scrolled-to position before its holder
        // is looked up.
        Launch.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static PlayList find(MainActivity activity, String name, PlayList.Type type) {
        for (PlayList playlist : activity.fullDataset)
            if (playlist.getName().equals(name) && playlist.getType() == type) return playlist;
        // Throwing with the name makes a missing playlist obvious at once instead of returning
        // null.
        throw new AssertionError(name);
    }

    /** Types the query into the toolbar's search field. */
    static void search(MainActivity activity, String query) {
        ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView())
                .setQuery(query, false);
        // With false the query is set without being submitted. The filter still applies on the
        // text change, and idling lets it finish.
        Launch.idle();
    }

    /** Selects the last tab, whose page does not exist before. */
    static void selectLastTab(MainActivity activity, PlaylistCategoryPagerAdapter adapter) {
        int last = activity.tabLayout.getTabCount() - 1;
        // Asserting null first proves that selecting the tab is what creates its page.
        assertNull(adapter.getRegisteredFragment(last));
        activity.tabLayout.getTabAt(last).select();
        Launch.idle();
        assertNotNull(adapter.getRegisteredFragment(last));
    }

    static List<String> tabs(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Collects tab labels in display order so a whole tab row can be compared at once.
        for (int i = 0; i < activity.tabLayout.getTabCount(); i++) names.add(activity.tabLayout.getTabAt(i).getText().toString());
        return names;
    }

    @Test
    public void tappingRowPlaysItAndTappingAgainStops() {
        MainActivity activity = Launch.afterTutorial(true, false).get();
        PlaylistCategoryObjectFragment all = playAll(activity);
        PlayList cavern = find(activity, "Cavern", PlayList.Type.SPOTIFY);
        View bottomBar = activity.findViewById(R.id.bottom_app_bar);

        // The first tap starts the Cavern Spotify playlist, which must show the bottom bar and the
        // now-playing text in the row.
        row(all, cavern).performClick();
        Launch.idle();
        assertTrue(cavern.isActive());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        String uri = "spotify:user:playlistkeeper:playlist:6sVWGcPl51N5W86DKbXcrG";
        // The row is fetched again because the tap rebinds it.
        TextView nowPlaying = row(all, cavern).findViewById(R.id.artistAndSongName);
        assertEquals(View.VISIBLE, nowPlaying.getVisibility());
        assertEquals("Spotify - " + uri, nowPlaying.getText().toString());
        // Read last: taking the stand-in's state replaces the app's own subscriber.
        assertEquals(uri, FightTest.playing(activity));

        // A second tap on the active row stops it. idleFor lets delayed callbacks run before the
        // bar is checked as hidden.
        row(all, cavern).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(cavern.isActive());
        assertNull(FightTest.playing(activity));
        assertEquals(View.GONE, bottomBar.getVisibility());
    }

    @Test
    public void tabsFollowUsedVisiblePlaylistsAndPreferredTwin() {
        // Writes a playlist file before launch. Lake is a visible YouTube entry in a Water
        // category, and Secret is a hidden entry in Hidden. With the first launch's flags, neither
        // may add a tab.
        new PlaylistFileHandler(RuntimeEnvironment.getApplication()).writePlaylistsToJson(Arrays.asList(
                new PlayList("Lake", "https://youtu.be/abcdefghijk", true, "Water", false),
                new PlayList("Secret", "spotify:playlist:0123456789012345678901", false, "Hidden", false)));
        MainActivity activity = Launch.afterTutorial(true, false).get();
        List<String> tabs = tabs(activity);
        assertEquals("All", tabs.get(0));
        assertFalse(tabs.contains("Water"));
        assertFalse(tabs.contains("Hidden"));
        // Finishing ends the activity, so the next launch reads the stored playlists and
        // preferences afresh.
        activity.finish();

        activity = Launch.afterTutorial(true, true).get();
        // With the second launch flag set, the tab row must equal the earlier one plus Water at
        // the end. Hidden still never appears because Secret is not visible.
        tabs.add("Water");
        assertEquals(tabs, tabs(activity));
        List<PlayList> all = playAll(activity).shownDataset;
        // Town exists for both services. With the preference left untouched, only the Spotify twin
        // is listed in All.
        assertTrue(all.contains(find(activity, "Town", PlayList.Type.SPOTIFY)));
        assertFalse(all.contains(find(activity, "Town", PlayList.Type.YOUTUBE)));
        activity.finish();

        // Storing false for the preference before relaunching swaps which twin of Town is shown.
        activity.getPreferences().edit().putBoolean(Constants.PREFER_SPOTIFY, false).commit();
        activity = Launch.afterTutorial(true, true).get();
        all = playAll(activity).shownDataset;
        assertFalse(all.contains(find(activity, "Town", PlayList.Type.SPOTIFY)));
        assertTrue(all.contains(find(activity, "Town", PlayList.Type.YOUTUBE)));
        // A playlist without a twin is shown whatever the preference.
        assertTrue(all.contains(find(activity, "Dwarves", PlayList.Type.SPOTIFY)));
    }

    @Test
    public void searchFiltersEveryTabAndSurvivesResume() {
        ActivityController<MainActivity> controller = Launch.afterTutorial(true, false);
        MainActivity activity = controller.get();
        search(activity, "FOREST");
        // Pausing and resuming must keep the query applied.
        controller.pause().resume();
        Launch.idle();
        // The last tab's page is created only after the search and the resume, so this checks that
        // newly created pages are filtered too.
        selectLastTab(activity, activity.getPlayFragment().mPlaylistCategoryPagerAdapter);
        for (PlaylistCategoryObjectFragment page : pages(activity.getPlayFragment().mPlaylistCategoryPagerAdapter)) {
            // Forest and Forest (Night), both in Ambient.
            assertEquals(page.getTabName(), page.getTabName().matches("All|Ambient") ? 2 : 0, page.playlistAdapter.getItemCount());
            // The match ignores case: the upper-case query FOREST selects only names starting with
            // Forest.
            for (PlayList playlist : page.shownDataset) assertTrue(playlist.getName().startsWith("Forest"));
        }
    }
}
