/*
 * Tests of the edit screen, plus two helpers the other test classes share. open picks a drawer
 * item and runs the resulting transaction. saved rereads the stored playlist file and returns the
 * entry that matches a playlist. The tests check that the eye toggle changes visibility in memory,
 * on disk and on the play screen. They also check that a search filters every edit tab, and that
 * playlists of an unused service get a disabled eye.
 */
package jallavan.dndify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jallavan.dndify.model.PlayList;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    /** Picks a screen in the drawer. */
    static void open(MainActivity activity, int navId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        Launch.idle();
    }

    /**
     * Matches on compareTo == 0 and on type, because the same name can exist for both Spotify and
     * YouTube, as Cavern does. The file is read on each call and null is returned when no entry
     * matches.
     */
    static PlayList saved(MainActivity activity, PlayList playlist) {
        PlaylistFileHandler files = activity.getPlaylistFileHandler();
        for (PlayList stored : files.readPlaylistsFromFile(files.getDefaultFile()))
            if (stored.compareTo(playlist) == 0 && stored.getType() == playlist.getType()) return stored;
        return null;
    }

    @Test
    public void eyeHidesPlaylistFromPlayScreenAndSavesIt() {
        MainActivity activity = Launch.afterTutorial(true, false).get();
        PlayList cavern = PlayTest.find(activity, "Cavern", PlayList.Type.SPOTIFY);
        assertTrue(PlayTest.playAll(activity).shownDataset.contains(cavern));

        // The first pass hides the playlist and the second shows it again. Each pass reopens the
        // edit screen because the back press returns to the play screen.
        for (boolean visible : new boolean[] {false, true}) {
            open(activity, R.id.nav_edit);
            PlaylistCategoryObjectFragment all = PlayTest.page(activity.getEditFragment().mPlaylistCategoryPagerAdapter, 0);
            PlayTest.row(all, cavern).findViewById(R.id.eye).performClick();
            Launch.idle();
            assertEquals(visible, cavern.isVisible());
            assertEquals(visible, saved(activity, cavern).isVisible());
            activity.onBackPressed();
            Launch.idle();
            assertEquals(visible, PlayTest.playAll(activity).shownDataset.contains(cavern));
        }
    }

    @Test
    public void searchFiltersEditTabsAndUnusedPlaylistsCannotBeShown() {
        MainActivity activity = Launch.afterTutorial(true, false).get();
        open(activity, R.id.nav_edit);
        EditFragment edit = activity.getEditFragment();
        PlaylistCategoryObjectFragment all = PlayTest.page(edit.mPlaylistCategoryPagerAdapter, 0);
        // Unused YouTube playlists are listed, their eye disabled.
        PlayList youtubeCavern = PlayTest.find(activity, "Cavern", PlayList.Type.YOUTUBE);
        // The launch used Spotify only, so the YouTube Cavern counts as unused and its eye cannot
        // be toggled.
        assertFalse(PlayTest.row(all, youtubeCavern).findViewById(R.id.eye).isEnabled());

        PlayTest.search(activity, "cav");
        PlayTest.selectLastTab(activity, edit.mPlaylistCategoryPagerAdapter);
        for (PlaylistCategoryObjectFragment page : PlayTest.pages(edit.mPlaylistCategoryPagerAdapter)) {
            // With "cav" typed, the All and Ambient tabs each list 2 rows, the Spotify and YouTube
            // Cavern. Every other tab lists 0. The tab name is the failure message.
            assertEquals(page.getTabName(), page.getTabName().matches("All|Ambient") ? 2 : 0, page.playlistAdapter.getItemCount());
            for (PlayList playlist : page.shownDataset) assertEquals("Cavern", playlist.getName());
        }
    }
}
