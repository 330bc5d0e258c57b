/*
 * Robolectric tests for the add-playlist form. openAdd launches the app past the tutorial, opens
 * the edit screen and taps the floating button to reach the form. save fills the form, taps the
 * button again and advances the main looper by a second. The tests then check either that the edit
 * screen returned with the new entry and tab, or that the form stayed open with its field errors.
 * The static helpers are package-visible so they can be shared.
 */
package jallavan.dndify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import jallavan.dndify.model.PlayList;

@RunWith(RobolectricTestRunner.class)
public class AddPlaylistTest {

    /**
     * Whatever fragment the container holds now. The helpers below look up views inside it, so
     * they act on the screen currently showing.
     */
    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static EditText field(MainActivity activity, int layoutId) {
        return ((TextInputLayout) screen(activity).getView().findViewById(layoutId)).getEditText();
    }

    /**
     * Returns null when no error is shown, so tests can assertNull.
     */
    static String error(MainActivity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) screen(activity).getView().findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /** Fills the playlist form (null leaves a field as it is) and taps save. */
    static void save(MainActivity activity, String name, String url, String category, String custom, boolean fight) {
        View form = screen(activity).getView();
        if (name != null) field(activity, R.id.input_layout_name).setText(name);
        if (url != null) field(activity, R.id.input_layout_url).setText(url);
        if (custom != null) field(activity, R.id.input_layout_custom_category).setText(custom);
        Spinner spinner = form.findViewById(R.id.category_spinner);
        // Selects the spinner entry whose label equals category. With no match, the selection
        // stays as it was. The checkbox below is always set, even when the other arguments are
        // null.
        for (int i = 0; category != null && i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals(category)) spinner.setSelection(i);
        ((CheckBox) form.findViewById(R.id.checkbox_fight_playlist)).setChecked(fight);
        // On the form, the floating button acts as save.
        activity.getmFab().performClick();
        // Past the edit screen's delayed scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static MainActivity openAdd() {
        MainActivity activity = Launch.afterTutorial(true, false).get();
        EditTest.open(activity, R.id.nav_edit);
        activity.getmFab().performClick();
        Launch.idle();
        // From the edit screen, the same button opens the add form.
        assertTrue(screen(activity) instanceof AddPlaylistFragment);
        return activity;
    }

    @Test
    public void addingToNewCategorySavesItAndShowsItsTab() {
        MainActivity activity = openAdd();
        // The name "lAKE" and the custom category "wATER" are expected back as "Lake" and "Water".
        // Picking "New category" makes the custom field count.
        save(activity, "lAKE", "spotify:playlist:0123456789012345678901", "New category", "wATER", false);
        assertTrue(screen(activity) instanceof EditFragment);
        PlayList lake = PlayTest.find(activity, "Lake", PlayList.Type.SPOTIFY);
        assertEquals("Water", lake.getCategory());
        // The link is stored exactly as typed.
        assertEquals("spotify:playlist:0123456789012345678901", EditTest.saved(activity, lake).getUrl());
        assertTrue(PlayTest.tabs(activity).contains("Water"));
    }

    @Test
    public void invalidInputKeepsTheFormWithItsErrors() {
        MainActivity activity = openAdd();
        int count = activity.fullDataset.size();
        String spotify = "spotify:playlist:0123456789012345678901";
        TextView category = screen(activity).getView().findViewById(R.id.category);

        // An empty name, an empty link and no category chosen give all three errors at once.
        save(activity, "", "", null, null, false);
        assertEquals("You need to enter a name", error(activity, R.id.input_layout_name));
        assertEquals("You need to enter a valid Spotify/YouTube URL/URI", error(activity, R.id.input_layout_url));
        assertEquals("You have to select a category", category.getError().toString());

        // A Spotify "cavern" is expected to exist already in "Ambient", so the name is rejected as
        // a duplicate. The link fails too, while the category error clears.
        save(activity, "cavern", "https://spotify.com/cavern", "Ambient", null, false);
        assertEquals("A SPOTIFY playlist with this name already exists in this category", error(activity, R.id.input_layout_name));
        assertNotNull(error(activity, R.id.input_layout_url));
        assertNull(category.getError());
        // The same name with another type is no duplicate.
        save(activity, "dwarves", "https://youtu.be/abcdefghijk", "Creatures", null, false);
        assertTrue(screen(activity) instanceof EditFragment);
        // The save went through and added one entry.
        assertEquals(count + 1, activity.fullDataset.size());

        // Reopens the form for the cases below.
        activity.getmFab().performClick();
        Launch.idle();
        // Both an empty custom name and "all" are rejected. A null name error shows that "new"
        // itself passes.
        for (String custom : new String[] {"", "all"}) {
            save(activity, "new", spotify, "New category", custom, false);
            assertEquals("You need to enter a valid category name", error(activity, R.id.input_layout_custom_category));
            assertNull(error(activity, R.id.input_layout_name));
        }

        // Fills the limit of five fight playlists before trying to add one more.
        FightTest.setFightPlaylists(activity, 5);
        save(activity, "new", spotify, "Ambient", null, true);
        assertEquals("You can only have 5 different fight playlists",
                ((CheckBox) screen(activity).getView().findViewById(R.id.checkbox_fight_playlist)).getError().toString());
        // Besides the checkbox error, an alert with this title is shown.
        FightTest.assertAlert("Too many fight playlists");
        assertTrue(screen(activity) instanceof AddPlaylistFragment);
        // Nothing was added after the "dwarves" save.
        assertEquals(count + 1, activity.fullDataset.size());
    }
}
