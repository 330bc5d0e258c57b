/*
 * Robolectric tests of editing a saved playlist. openEdit goes from the drawer to the edit screen,
 * picks the first tab and clicks the playlist's row, which opens its edit form. The tests check
 * that the form is prefilled, that typed text survives a stop and restart, and that a save reaches
 * the stored file. They also check that a bad URL keeps the form open, and that moving a
 * category's only playlist removes that category's tab. Screen, field and save helpers come from
 * the other test classes.
 */
package jallavan.dndify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import jallavan.dndify.model.PlayList;

@RunWith(RobolectricTestRunner.class)
public class EditPlaylistTest {

    private static void openEdit(MainActivity activity, PlayList playlist) {
        EditTest.open(activity, R.id.nav_edit);
        // Tab 0 is selected and the looper idled before page 0 is read, so the row lookup sees the
        // page that tab shows.
        activity.tabLayout.getTabAt(0).select();
        Launch.idle();
        PlayTest.row(PlayTest.page(activity.getEditFragment().mPlaylistCategoryPagerAdapter, 0), playlist).performClick();
        Launch.idle();
        assertTrue(AddPlaylistTest.screen(activity) instanceof EditPlaylistFragment);
    }

    @Test
    public void formIsPrefilledAndSavedChangeIsStored() {
        ActivityController<MainActivity> controller = Launch.afterTutorial(true, false);
        MainActivity activity = controller.get();
        PlayList boss = PlayTest.find(activity, "Boss", PlayList.Type.SPOTIFY);
        openEdit(activity, boss);
        // Saved unchanged, then the edit screen is left before its delayed scroll to Combat.
        activity.getmFab().performClick();
        activity.onBackPressed();
        // One second of looper time runs the work that was delayed past leaving the screen. The
        // check then confirms the play screen is still shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AddPlaylistTest.screen(activity) instanceof PlayFragment);
        openEdit(activity, boss);
        View form = AddPlaylistTest.screen(activity).getView();
        // Name, URL, category and fight flag all come back from the stored playlist.
        assertEquals("Boss", AddPlaylistTest.field(activity, R.id.input_layout_name).getText().toString());
        assertEquals(boss.getUrl(), AddPlaylistTest.field(activity, R.id.input_layout_url).getText().toString());
        assertEquals("Combat", ((Spinner) form.findViewById(R.id.category_spinner)).getSelectedItem());
        assertTrue(((CheckBox) form.findViewById(R.id.checkbox_fight_playlist)).isChecked());

        // A change survives leaving the app and coming back.
        AddPlaylistTest.field(activity, R.id.input_layout_name).setText("final BOSS");
        // The same activity instance goes through pause, stop, restart and resume without being
        // recreated, so the typed text must survive on the same view.
        controller.pause().stop().restart().resume();
        assertEquals("final BOSS", AddPlaylistTest.field(activity, R.id.input_layout_name).getText().toString());
        AddPlaylistTest.save(activity, null, null, "Mood", null, true);
        assertTrue(AddPlaylistTest.screen(activity) instanceof EditFragment);
        // The saved name is recased: "final BOSS" is stored as "Final boss".
        assertEquals("Final boss", boss.getName());
        assertEquals("Mood", boss.getCategory());
        // Reads the playlist back from the file, so the fight flag is checked on disk, not only in
        // memory.
        assertTrue(EditTest.saved(activity, boss).isFightPlaylist());
    }

    @Test
    public void movingLastPlaylistOutRemovesItsTabAndInvalidUrlKeepsForm() {
        // Written before launch so the app starts with Lake as the only playlist in the Water
        // category.
        new PlaylistFileHandler(RuntimeEnvironment.getApplication()).writePlaylistsToJson(Collections.singletonList(
                new PlayList("Lake", "spotify:playlist:0123456789012345678901", true, "Water", false)));
        MainActivity activity = Launch.afterTutorial(true, false).get();
        PlayList lake = PlayTest.find(activity, "Lake", PlayList.Type.SPOTIFY);
        openEdit(activity, lake);
        // The short Spotify URI fails validation: the form stays open with an error, and the
        // in-memory category is unchanged.
        AddPlaylistTest.save(activity, null, "spotify:playlist:short", "Ambient", null, false);
        assertTrue(AddPlaylistTest.screen(activity) instanceof EditPlaylistFragment);
        assertEquals("You need to enter a valid Spotify/YouTube URL/URI", AddPlaylistTest.error(activity, R.id.input_layout_url));
        assertEquals("Water", lake.getCategory());
        // No app opens the invalid link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AddPlaylistTest.screen(activity).getView().findViewById(R.id.openLinkButton).performClick();
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());

        AddPlaylistTest.save(activity, null, "spotify:playlist:0123456789012345678901", "Ambient", null, false);
        assertTrue(AddPlaylistTest.screen(activity) instanceof EditFragment);
        assertEquals("Ambient", EditTest.saved(activity, lake).getCategory());
        assertFalse(PlayTest.tabs(activity).contains("Water"));
        // The Water tab is gone, and the tab count is the number of categories plus one extra tab.
        assertEquals(activity.getCategories(false).size() + 1, activity.tabLayout.getTabCount());
    }
}
