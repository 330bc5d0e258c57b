/*
 * Robolectric tests of how playlists are stored in playlists.json and kept current across
 * launches. A launch runs each setup step not yet marked done, adding default playlists. It also
 * migrates an older comma-separated text file when one is present. Tests prepare files and
 * preference flags through the app context, launch, then read the JSON back with Gson. Playlists
 * are compared by a key that joins every stored field.
 */
package jallavan.dndify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jallavan.dndify.model.PlayList;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Preference keys of the setup steps, in order; each reads false once done. getBoolean with
     * default true below means a step never recorded counts as not done.
     */
    private static final String[] STEPS = {"init_playlists", "update2.1", "update3", "update4", "update5", "update6"};
    private final Context context = RuntimeEnvironment.getApplication();

    /** The playlists file as stored, in its own order. */
    private List<PlayList> stored() throws Exception {
        byte[] json = Files.readAllBytes(new File(context.getFilesDir(), "playlists.json").toPath());
        // Arrays.asList keeps the file's own order, which the sort check depends on.
        return Arrays.asList(new Gson().fromJson(new String(json, StandardCharsets.UTF_8), PlayList[].class));
    }

    private static List<String> keys(List<PlayList> playlists) {
        List<String> keys = new ArrayList<>();
        // The key joins category, name, type, URL and the visibility, fight and shuffle flags with
        // slashes. Two playlists therefore match only if every field matches.
        for (PlayList p : playlists) keys.add(String.join("/", p.getCategory(), p.getName(), "" + p.getType(), p.getUrl(),
                "" + p.isVisible(), "" + p.isFightPlaylist(), "" + p.isShuffle()));
        return keys;
    }

    private static PlayList find(List<PlayList> playlists, String category, String name, PlayList.Type type) {
        for (PlayList p : playlists)
            if (p.getCategory().equals(category) && p.getName().equals(name) && p.getType() == type) return p;
        // Returns null when absent, so callers can assert that a playlist was not added.
        return null;
    }

    private void writeOldFile(String text) throws Exception {
        // Writes themes_file.txt, the older format that a launch migrates and then deletes.
        try (FileOutputStream out = context.openFileOutput("themes_file.txt", Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void freshStartStoresEveryDefaultPlaylistSorted() throws Exception {
        MainActivity activity = Launch.afterTutorial(false, true).get();
        List<PlayList> stored = stored();
        assertEquals(keys(activity.fullDataset), keys(stored));
        // A fresh install stores 128 default playlists.
        assertEquals(128, stored.size());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Every step must be marked done after the first launch.
        for (String step : STEPS) assertFalse(step, preferences.getBoolean(step, true));
        // Category first, then name.
        for (int i = 1; i < stored.size(); i++) {
            PlayList a = stored.get(i - 1), b = stored.get(i);
            int byCategory = a.getCategory().compareTo(b.getCategory());
            // The pair is in order when the category is lower, or when the category is equal and
            // the name is not greater. compareTo compares characters, so upper-case letters sort
            // before lower-case.
            assertTrue(a.getName() + " " + b.getName(), byCategory < 0 || byCategory == 0 && a.getName().compareTo(b.getName()) <= 0);
        }
    }

    @Test
    public void laterLaunchRunsOnlyTheStepsNotYetDone() throws Exception {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The first five steps are marked done, so only update6 remains to run.
        for (String step : Arrays.copyOf(STEPS, 5)) editor.putBoolean(step, false);
        editor.commit();
        // The user deleted Forest (init step) and gave Dwarves (update6) a link of their own.
        List<PlayList> before = new ArrayList<>(Arrays.asList(
                new PlayList("Cavern", "spotify:user:playlistkeeper:playlist:6sVWGcPl51N5W86DKbXcrG", true, "Ambient", false),
                new PlayList("Dwarves", "https://open.spotify.com/playlist/0000000000000000000000", true, "Creatures", false),
                new PlayList("Tavern", "https://youtu.be/abcdefghijk", false, "Town", true, false)));
        // This written file is what the launch starts from.
        new PlaylistFileHandler(context).writePlaylistsToJson(before);

        Launch.afterTutorial(true, true);
        List<PlayList> after = stored();
        // update6 has 18 entries, one of them Dwarves.
        assertEquals(3 + 17, after.size());
        // All three prior playlists survive unchanged, including Dwarves with the user's own link
        // and the hidden Tavern.
        assertTrue(keys(after).containsAll(keys(before)));
        // Forest belongs to an earlier step, so it stays deleted. Bards and Mystical come from
        // update6.
        assertNull(find(after, "Ambient", "Forest", PlayList.Type.SPOTIFY));
        assertNotNull(find(after, "Situation", "Bards", PlayList.Type.YOUTUBE));
        assertNotNull(find(after, "Mood", "Mystical", PlayList.Type.SPOTIFY));

        // A second launch, with every step done, must leave the file unchanged.
        Launch.afterTutorial(true, true);
        assertEquals(keys(after), keys(stored()));
    }

    @Test
    public void oldTextFileIsMigratedOnStart() throws Exception {
        // Entries end with a semicolon, and fields come in the order name, URL, visibility,
        // category, fight flag. Spaces around fields are trimmed, as Brawl shows.
        writeOldFile("Tavern,https://open.spotify.com/playlist/1234567890123456789012,false,Town,true;\n"
                + "Brawl , https://www.youtube.com/playlist?list=PLbrawl, true, Combat, false;");
        Launch.afterTutorial(true, true);
        // The old file is deleted after a successful migration.
        assertFalse(new File(context.getFilesDir(), "themes_file.txt").exists());
        List<PlayList> stored = stored();
        // The two migrated playlists are stored alongside the 128 defaults.
        assertEquals(128 + 2, stored.size());
        PlayList tavern = find(stored, "Town", "Tavern", PlayList.Type.SPOTIFY);
        assertEquals("https://open.spotify.com/playlist/1234567890123456789012", tavern.getUrl());
        assertFalse(tavern.isVisible());
        assertTrue(tavern.isFightPlaylist());
        PlayList brawl = find(stored, "Combat", "Brawl", PlayList.Type.YOUTUBE);
        assertEquals("https://www.youtube.com/playlist?list=PLbrawl", brawl.getUrl());
        assertTrue(brawl.isVisible() && !brawl.isFightPlaylist());
    }

    @Test
    public void oldTextFileIsKeptAndNothingMigratedWhenAnEntryIsMalformedOrWritingFails() throws Exception {
        String good = "Tavern,spotify:playlist:1234567890123456789012,true,Town,false;";
        PlaylistFileHandler handler = new PlaylistFileHandler(context);
        // Each bad entry breaks the format once: a missing field, a visibility word that is
        // neither true nor false, and a link to another host.
        for (String bad : new String[]{"Brawl,spotify:playlist:1234567890123456789012,true,Combat",
                "Brawl,spotify:playlist:1234567890123456789012,yes,Combat,false", "Brawl,https://example.com/x,true,Combat,false"}) {
            writeOldFile(good + bad);
            // The migration is all or nothing. One bad entry after a good one makes
            // transformTxtToJson return false, keep the text file and write no JSON.
            assertFalse(bad, handler.transformTxtToJson(context));
            assertTrue(bad, new File(context.getFilesDir(), "themes_file.txt").exists());
            assertFalse(bad, handler.getDefaultFile().exists());
        }
        // The playlists file cannot be written: here a folder stands in its place.
        assertTrue(handler.getDefaultFile().mkdir());
        writeOldFile(good);
        assertFalse(handler.transformTxtToJson(context));
        assertTrue(new File(context.getFilesDir(), "themes_file.txt").exists());
    }

    @Test
    public void editedPlaylistIsStoredAndReadBackOnNextLaunch() throws Exception {
        MainActivity activity = Launch.afterTutorial(false, true).get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_edit, 0);
        Launch.idle();
        // The edit flow: the edit screen is open, the Cavern row is tapped to open its form, all
        // fields are changed, and the FAB saves.
        PlayList cavern = YouTubeTest.find(activity, "Cavern", PlayList.Type.SPOTIFY);
        YouTubeTest.row(activity.getEditFragment().mPlaylistCategoryPagerAdapter, cavern).performClick();
        Launch.idle();
        ((TextInputLayout) activity.findViewById(R.id.input_layout_name)).getEditText().setText("zz cave");
        ((TextInputLayout) activity.findViewById(R.id.input_layout_url)).getEditText().setText("https://youtu.be/abcdefghijk");
        // Selects the Mood entry by its label rather than by a fixed index.
        Spinner categories = activity.findViewById(R.id.category_spinner);
        for (int i = 0; i < categories.getCount(); i++)
            if (categories.getItemAtPosition(i).equals("Mood")) categories.setSelection(i);
        ((CheckBox) activity.findViewById(R.id.checkbox_fight_playlist)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkbox_shuffle)).setChecked(false);
        activity.getmFab().performClick();
        Launch.idle();
        assertEquals("Playlist saved", ShadowToast.getTextOfLatestToast());
        // Back on tab 0, the eye icon on the edited row turns visibility off, and this change must
        // be stored as well.
        activity.getEditFragment().mViewPager.setCurrentItem(0);
        YouTubeTest.row(activity.getEditFragment().mPlaylistCategoryPagerAdapter, cavern).findViewById(R.id.eye).performClick();

        List<String> saved = keys(activity.fullDataset);
        activity = Launch.afterTutorial(false, true).get();
        // The relaunched activity must read back exactly the same playlists.
        assertEquals(saved, keys(activity.fullDataset));
        // Typed as zz cave, the name reads back capitalised as Zz cave, and the YouTube link
        // changed its type to YOUTUBE.
        PlayList read = YouTubeTest.find(activity, "Zz cave", PlayList.Type.YOUTUBE);
        assertEquals("https://youtu.be/abcdefghijk", read.getUrl());
        assertEquals("Mood", read.getCategory());
        assertFalse(read.isVisible());
        assertTrue(read.isFightPlaylist());
        assertFalse(read.isShuffle());
    }
}
