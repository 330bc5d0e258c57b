/*
 * Tests of the login screen and of starting from a shared link. With no service chosen or no
 * network, the login screen shows, and pressing login with a ticked service moves to the play
 * screen. A text/plain SEND intent carrying a Spotify URL opens the add form with the URL filled
 * in. setConnected swaps the active network reported by the connectivity service.
 */
package jallavan.dndify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import jallavan.dndify.model.PlayList;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String SHARED_URL = "https://open.spotify.com/playlist/37i9dQZF1DX5hol82XuK24";

    private static Fragment currentScreen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        Launch.idle();
    }

    private static void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi network info whose state and connected flag both follow the argument.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    @Test
    public void loginScreenConnectsTheTickedService() {
        // With neither service chosen, the app stays on the login screen.
        MainActivity activity = Launch.afterTutorial(false, false).get();
        assertTrue(currentScreen(activity) instanceof LoginFragment);

        ((CheckBox) activity.findViewById(R.id.use_spotify_checkbox)).setChecked(true);
        click(activity, R.id.login_button);

        assertTrue(currentScreen(activity) instanceof PlayFragment);
        // Ticking Spotify and logging in creates the Spotify remote.
        assertNotNull(activity.mSpotifyAppRemote);
        assertTrue(activity.isSpotifyUsed());
    }

    @Test
    public void withoutNetworkLoginWarnsUntilConnected() {
        setConnected(false);
        MainActivity activity = Launch.afterTutorial(true, true).get();
        // Offline, the login screen shows even though both services were chosen.
        assertTrue(currentScreen(activity) instanceof LoginFragment);

        click(activity, R.id.login_button);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Connect to the internet and try again.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The alert appears and the login screen stays in place.
        assertTrue(currentScreen(activity) instanceof LoginFragment);

        // Back online with only YouTube ticked: plays without connecting Spotify.
        setConnected(true);
        ((CheckBox) activity.findViewById(R.id.use_spotify_checkbox)).setChecked(false);
        click(activity, R.id.login_button);
        assertTrue(currentScreen(activity) instanceof PlayFragment);
        // Spotify was unticked, so no remote was created.
        assertNull(activity.mSpotifyAppRemote);
    }

    @Test
    public void sharedLinkOpensTheAddFormWithTheUrl() {
        // Only Spotify is chosen, and the activity starts from the SEND intent instead of the
        // launcher intent.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorialDone", true).putBoolean("useSpotify", true).commit();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, SHARED_URL);
        MainActivity activity = Launch.start(send).get();

        assertTrue(currentScreen(activity) instanceof AddPlaylistFragment);
        TextInputLayout url = activity.findViewById(R.id.input_layout_url);
        assertEquals(SHARED_URL, url.getEditText().getText().toString());

        ((TextInputLayout) activity.findViewById(R.id.input_layout_name)).getEditText().setText("Tavern tunes");
        ((Spinner) activity.findViewById(R.id.category_spinner)).setSelection(1);
        click(activity, R.id.fab);
        assertTrue(currentScreen(activity) instanceof PlayFragment);
        // Saving consumes the pending link.
        assertNull(activity.sharedText);
        boolean saved = false;
        // Scans every stored entry, and |= keeps true once a match with both name and URL is
        // found.
        for (PlayList p : activity.getPlaylistFileHandler().readPlaylistsFromFile(activity.getPlaylistFileHandler().getDefaultFile()))
            saved |= p.getName().equals("Tavern tunes") && p.getUrl().equals(SHARED_URL);
        assertTrue(saved);

        // Once the edit screen was opened and left, a link added from the play screen leaves it alone.
        EditTest.open(activity, R.id.nav_edit);
        activity.onBackPressed();
        // Setting sharedText and calling addPlaylist does what a link arriving while the play
        // screen shows would do.
        activity.sharedText = SHARED_URL;
        activity.addPlaylist();
        Launch.idle();
        ((TextInputLayout) activity.findViewById(R.id.input_layout_name)).getEditText().setText("Inn tunes");
        ((Spinner) activity.findViewById(R.id.category_spinner)).setSelection(1);
        click(activity, R.id.fab);
        // One second of looper time runs the delayed work queued after the save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(currentScreen(activity) instanceof PlayFragment);
        // The new playlist shows exactly once, and the edit screen's pager stays on its first
        // page.
        assertEquals(1, PlayTest.playAll(activity).shownDataset.stream().filter(p -> p.getName().equals("Inn tunes")).count());
        assertEquals(0, activity.getEditFragment().mViewPager.getCurrentItem());
    }
}
