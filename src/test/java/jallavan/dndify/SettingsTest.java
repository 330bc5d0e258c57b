/*
 * Robolectric tests of the settings screen, opened through the drawer, driving its preferences by
 * key and answering the dialogs they open. click performs a preference click and idles. answer
 * then presses a button on the latest dialog shown, so each click that opens a dialog must be
 * followed by answer before the next click. Assertions read back the activity's playlists, the
 * stored file, toasts, consent status, service flags, views and theme.
 */
package jallavan.dndify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import jallavan.dndify.model.PlayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingsFragment openSettings(MainActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Launch.idle();
        // The cast assumes the settings entry put a SettingsFragment in the container.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void click(SettingsFragment settings, String key) {
        // findPreference returns null for an unknown key, so a mistyped key fails here with a
        // NullPointerException.
        settings.findPreference(key).performClick();
        Launch.idle();
    }

    private static AlertDialog answer(int button) {
        // Takes the most recently shown dialog; the cast expects the AndroidX AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        Launch.idle();
        // The answered dialog is returned so the caller can still inspect its contents.
        return dialog;
    }

    private static boolean contains(List<PlayList> playlists, String name) {
        for (PlayList playlist : playlists)
            if (playlist.getName().equals(name)) return true;
        return false;
    }

    @Test
    public void resetReplacesThePlaylistsWithTheDefaultsAfterYes() {
        MainActivity activity = Launch.afterTutorial(true, true).get();
        // The default count is taken before adding, to check that the reset restores exactly that
        // many.
        int defaults = activity.fullDataset.size();
        PlayList mine = new PlayList("My tavern", "https://open.spotify.com/playlist/37i9dQZF1DX5hol82XuK24", true, "Tavern", false);
        activity.fullDataset.add(mine);
        // The extra playlist is both saved and made active. The reset must therefore drop it from
        // the file and also clear the active playlist.
        activity.updatePlaylistFile();
        activity.activatePlaylist(mine);
        SettingsFragment settings = openSettings(activity);

        click(settings, "resetPlaylists");
        // Answering no must leave the list untouched.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(contains(activity.fullDataset, "My tavern"));

        click(settings, "resetPlaylists");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(contains(activity.fullDataset, "My tavern"));
        assertEquals(defaults, activity.fullDataset.size());
        assertNull(activity.getActivePlaylist());
        assertEquals("Playlists reset", ShadowToast.getTextOfLatestToast());
        PlaylistFileHandler files = activity.getPlaylistFileHandler();
        // Reading the default file back checks that the reset reached storage, not only memory.
        List<PlayList> saved = files.readPlaylistsFromFile(files.getDefaultFile());
        assertEquals(defaults, saved.size());
        assertFalse(contains(saved, "My tavern"));
    }

    @Test
    public void changeLogAndConsentDialogs() {
        MainActivity activity = Launch.afterTutorial(false, true).get();
        SettingsFragment settings = openSettings(activity);

        click(settings, "showChangeLog");
        AlertDialog changeLog = answer(DialogInterface.BUTTON_POSITIVE);
        // The dialog's message must be exactly the change_log string resource.
        assertEquals(activity.getString(R.string.change_log), ((TextView) changeLog.findViewById(android.R.id.message)).getText().toString());

        ConsentInformation consent = ConsentInformation.getInstance(activity);
        // The consent entry is visible in this launch. Each answer comes after a fresh click:
        // positive sets PERSONALIZED, negative sets NON_PERSONALIZED.
        assertTrue(settings.findPreference("changeConsent").isVisible());
        click(settings, "changeConsent");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());
        click(settings, "changeConsent");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
    }

    @Test
    public void preferredContentFollowsTheServiceSwitches() {
        // As the tutorial leaves it when YouTube was preferred.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("preferSpotify", false).commit();
        MainActivity activity = Launch.afterTutorial(true, false).get();
        SettingsFragment settings = openSettings(activity);
        ListPreference content = settings.findPreference("contentPreference");
        // Only YouTube is toggled on below, so this starts with just one service in use. The
        // content choice stays hidden until both services are in use, as the later clicks show.
        assertFalse(content.isVisible());

        click(settings, "useYoutube");
        assertTrue(activity.isYouTubeUsed());
        assertTrue(content.isVisible());
        assertEquals("YouTube is preferred", content.getSummary().toString());
        // Setting the value S switches the summary and the activity's preference to Spotify at
        // once.
        content.setValue("S");
        assertEquals("Spotify is preferred", content.getSummary().toString());
        assertTrue(activity.isSpotifyPrefered());

        click(settings, "useSpotify");
        assertFalse(content.isVisible());
        // With the remote cleared, switching Spotify back on must create and connect a new remote.
        activity.mSpotifyAppRemote = null;
        click(settings, "useSpotify");
        assertTrue(content.isVisible());
        assertTrue(activity.mSpotifyAppRemote.isConnected());
        click(settings, "useYoutube");
        assertFalse(content.isVisible());
    }

    @Test
    public void displaySwitchesApplyToTheActivity() {
        ActivityController<MainActivity> controller = Launch.afterTutorial(false, true);
        MainActivity activity = controller.get();
        SettingsFragment settings = openSettings(activity);

        click(settings, "screenOption");
        // screenOption toggles keep-screen-on on the drawer layout.
        assertTrue(activity.findViewById(R.id.drawer_layout).getKeepScreenOn());
        click(settings, "screenOption");
        assertFalse(activity.findViewById(R.id.drawer_layout).getKeepScreenOn());

        click(settings, "darkThemeOption");
        // Changing the theme recreates the activity; the controller then returns the new instance.
        assertTrue(activity.isDestroyed());
        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        TypedValue background = new TypedValue();
        recreated.getTheme().resolveAttribute(R.attr.recyclerViewBackgroundColor, background, true);
        // After the switch, the theme resolves the list background to light_background. The
        // settings screen is restored in the container of the new instance.
        assertEquals(recreated.getColor(R.color.light_background), background.data);
        assertTrue(recreated.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
    }
}
