/*
 * Tests of the export and import screens. Export writes the checked used playlists to a file
 * chosen through a create-document picker. Import reads JSON from a file chosen through a
 * get-content picker and lists its playlists as check boxes. The FAB then adds the checked
 * playlists or replaces all playlists. pick answers the last activity started for a result with a
 * temp file in the cache directory. All JSON goes through the app's own handler, so comparisons
 * use the same serialization on both sides.
 */
package jallavan.dndify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jallavan.dndify.model.PlayList;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    /**
     * Lake and River share the Water category, and Lake is Spotify while River is a YouTube link.
     * So Water is a category only these files bring.
     */
    private static final PlayList LAKE = new PlayList("Lake", "spotify:playlist:0123456789012345678901", true, "Water", false);
    private static final PlayList RIVER = new PlayList("River", "https://youtu.be/abcdefghijk", true, "Water", true);
    // Same name, type and category as a default playlist.
    private static final PlayList CAVERN = new PlayList("Cavern", "spotify:playlist:9999999999999999999999", true, "Ambient", false);

    @Before
    public void mountStorage() {
        // Runs before each test so external storage reads as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static LinearLayout boxes(MainActivity activity) {
        return AddPlaylistTest.screen(activity).getView().findViewById(R.id.imported_playlists);
    }

    private static String json(MainActivity activity, List<PlayList> playlists) {
        return activity.getPlaylistFileHandler().getJsonString(playlists);
    }

    private static CheckBox box(MainActivity activity, int i) {
        return (CheckBox) boxes(activity).getChildAt(i);
    }

    /** Answers the last file picker with the file. */
    private static void pick(MainActivity activity, String action, int result, File file) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // If the app wrapped its picker in a chooser, the action is checked on the intent inside
        // EXTRA_INTENT. The result is still delivered against the intent that was started.
        Intent picker = Intent.ACTION_CHOOSER.equals(started.intent.getAction())
                ? started.intent.getParcelableExtra(Intent.EXTRA_INTENT) : started.intent;
        assertEquals(action, picker.getAction());
        // The result always carries the file's URI, even with RESULT_CANCELED, so a cancel can be
        // checked as ignored.
        shadowOf(activity).receiveResult(started.intent, result, new Intent().setData(Uri.fromFile(file)));
        Launch.idle();
    }

    /** Picks a file of the playlists through the import button. */
    private static void importFile(MainActivity activity, PlayList... playlists) throws IOException {
        File file = File.createTempFile("import", ".json", activity.getCacheDir());
        // The file is written through the app's JSON serializer, so its format is exactly what the
        // import expects.
        Files.write(file.toPath(), json(activity, Arrays.asList(playlists)).getBytes());
        AddPlaylistTest.screen(activity).getView().findViewById(R.id.import_button).performClick();
        pick(activity, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, file);
    }

    @Test
    public void exportWritesExactlyTheCheckedUsedPlaylists() throws IOException {
        ActivityController<MainActivity> controller = Launch.afterTutorial(true, false);
        MainActivity activity = controller.get();
        EditTest.open(activity, R.id.nav_export);
        List<PlayList> expected = new ArrayList<>();
        // The launch used Spotify only, so the expected entries are the Spotify playlists in
        // dataset order, which must match the box order.
        for (PlayList playlist : activity.fullDataset) if (playlist.getType() == PlayList.Type.SPOTIFY) expected.add(playlist);
        assertEquals(expected.size(), boxes(activity).getChildCount());
        box(activity, 0).setChecked(false);
        box(activity, 2).setChecked(false);
        // Index 2 is removed before index 0; removing 0 first would shift the third entry to index
        // 1.
        expected.remove(2);
        expected.remove(0);

        // Leaving for the picker and coming back keeps the boxes and their choice.
        activity.getmFab().performClick();
        // The activity is stopped before the picker answers, as when the user leaves the app to
        // choose a file.
        controller.pause().stop();
        File out = File.createTempFile("export", ".json", activity.getCacheDir());
        pick(activity, Intent.ACTION_CREATE_DOCUMENT, Activity.RESULT_CANCELED, out);
        controller.restart().resume();
        Launch.idle();
        // expected now holds the Spotify count minus 2, so adding 2 back means every box is still
        // present after the restart.
        assertEquals(expected.size() + 2, boxes(activity).getChildCount());
        assertFalse(box(activity, 2).isChecked());

        activity.getmFab().performClick();
        // A plain stream to the file: Robolectric's file descriptors need java.io opened.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.fromFile(out), new FileOutputStream(out));
        pick(activity, Intent.ACTION_CREATE_DOCUMENT, Activity.RESULT_OK, out);
        // Both sides are serialized before comparing, so the comparison covers every written field
        // in order.
        assertEquals(json(activity, expected), json(activity, activity.getPlaylistFileHandler().readPlaylistsFromFile(out)));
        assertTrue(AddPlaylistTest.screen(activity) instanceof PlayFragment);
    }

    @Test
    public void importAddsTheCheckedPlaylistsAndSavesThem() throws IOException {
        // Both services are in use here, so the dataset also holds YouTube playlists.
        MainActivity activity = Launch.afterTutorial(true, true).get();
        int count = activity.fullDataset.size();
        EditTest.open(activity, R.id.nav_import);
        View screen = AddPlaylistTest.screen(activity).getView();
        TextView importButton = screen.findViewById(R.id.import_button);
        CheckBox all = screen.findViewById(R.id.cbAll);

        // No file yet: an error, and toggling "all" changes nothing.
        activity.getmFab().performClick();
        // Pressing the FAB with no file chosen sets an error on the import button.
        assertEquals("Please select a .json file.", importButton.getError().toString());
        all.performClick();
        all.performClick();
        // A file that is not playlist JSON gives no playlists.
        File text = File.createTempFile("import", ".json", activity.getCacheDir());
        Files.write(text.toPath(), "not json".getBytes());
        importButton.performClick();
        pick(activity, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, text);
        // Text that is not playlist JSON yields zero boxes.
        assertEquals(0, boxes(activity).getChildCount());

        importFile(activity, LAKE);
        assertNull(importButton.getError());
        assertEquals(1, boxes(activity).getChildCount());
        importFile(activity, CAVERN, RIVER, LAKE);
        // The second import replaces the list of boxes: there are three, not four, with Lake shown
        // once.
        assertEquals(3, boxes(activity).getChildCount());

        activity.getmFab().performClick();
        TextView add = screen.findViewById(R.id.add_playlist_radio_button);
        TextView replace = screen.findViewById(R.id.replace_playlist_radio_button);
        // With no mode chosen, both radio buttons get the error. Choosing add clears it from
        // replace as well.
        assertEquals("Please select an import mode.", add.getError().toString());
        assertEquals("Please select an import mode.", replace.getError().toString());
        add.performClick();
        assertNull(replace.getError());
        // Boxes come sorted: Cavern, Lake, River. River is left out.
        assertEquals("River", box(activity, 2).getText().toString());
        box(activity, 2).setChecked(false);
        activity.getmFab().performClick();
        Launch.idle();

        // Cavern and Lake are checked, but only Lake is new, so the dataset grows by one. Cavern
        // matches a default playlist, so the default's URL is kept.
        assertEquals(count + 1, activity.fullDataset.size());
        assertEquals(LAKE.getUrl(), EditTest.saved(activity, LAKE).getUrl());
        assertNotEquals(CAVERN.getUrl(), EditTest.saved(activity, CAVERN).getUrl());
        assertTrue(AddPlaylistTest.screen(activity) instanceof PlayFragment);
    }

    @Test
    public void replaceModeReplacesAllPlaylists() throws IOException {
        MainActivity activity = Launch.afterTutorial(true, true).get();
        EditTest.open(activity, R.id.nav_import);
        importFile(activity, RIVER, LAKE);
        AddPlaylistTest.screen(activity).getView().findViewById(R.id.replace_playlist_radio_button).performClick();
        activity.getmFab().performClick();
        Launch.idle();
        // Imported as River then Lake, but the stored order is Lake then River, both in memory and
        // in the file.
        String expected = json(activity, Arrays.asList(LAKE, RIVER));
        assertEquals(expected, json(activity, activity.fullDataset));
        PlaylistFileHandler files = activity.getPlaylistFileHandler();
        assertEquals(expected, json(activity, files.readPlaylistsFromFile(files.getDefaultFile())));
        // Replacing leaves only the first tab and the tab for the imported category.
        assertEquals(Arrays.asList("All", "Water"), PlayTest.tabs(activity));
    }
}
