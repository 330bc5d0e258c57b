/*
 * Tests of fight mode, started from the main FAB. With one to five fight playlists, the FAB opens
 * a menu of that many buttons, except that exactly one starts the fight at once. With none or more
 * than five, it shows an alert instead. Choosing a button plays that playlist's Spotify URI and
 * sets fight. Tapping the FAB again ends the fight, resuming the active playlist or stopping
 * playback. tap advances the looper one second after each click, and playing reads the player
 * state back through a subscription.
 */
package jallavan.dndify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import com.spotify.protocol.types.PlayerState;

import jallavan.dndify.model.PlayList;

@RunWith(RobolectricTestRunner.class)
public class FightTest {
    /**
     * Containers of the five menu entries in menu order. Each one holds a fightfab button and a
     * fabText label.
     */
    private static final int[] MENU = {R.id.fab1, R.id.fab2, R.id.fab3, R.id.fab4, R.id.fab5};

    private static void tap(View view) {
        view.performClick();
        // One second of looper time lets the delayed and animated work triggered by the click
        // finish before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tapFab(MainActivity activity) {
        tap(activity.getmFab());
    }

    private static View menuButton(MainActivity activity, int i) {
        return activity.findViewById(MENU[i]).findViewById(R.id.fightfab);
    }

    /** The URI the Spotify stand-in was last told to play, or null when paused. */
    static String playing(MainActivity activity) {
        // A one-element array lets the lambda hand back the state. The callback must run inside
        // setEventCallback for last[0] to be set before it is read.
        PlayerState[] last = new PlayerState[1];
        activity.mSpotifyAppRemote.getPlayerApi().subscribeToPlayerState().setEventCallback(s -> last[0] = s);
        return last[0].isPaused ? null : last[0].track.name;
    }

    private static String spotifyUri(PlayList playlist) {
        // The expected value is in the same form playing() returns: the Spotify URI parsed from
        // the playlist's URL.
        return UrlParser.parseSpotifyUrl(playlist.getUrl());
    }

    @Test
    public void menuShowsEachFightPlaylistAndStartsTheChosenOne() {
        MainActivity activity = Launch.afterTutorial(true, true).get();
        tapFab(activity);
        assertEquals(View.VISIBLE, activity.fabListHolderView.getVisibility());
        // The default data has three fight playlists, so only the first three buttons show, and
        // the last two labels are empty.
        String[] names = {"Boss", "Standard", "Tough", "", ""};
        for (int i = 0; i < MENU.length; i++) {
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, menuButton(activity, i).getVisibility());
            assertEquals(names[i], ((TextView) activity.findViewById(MENU[i]).findViewById(R.id.fabText)).getText().toString());
        }

        // Button index 1 must start fight playlist 1, "Standard" in the list above.
        tap(menuButton(activity, 1));
        assertTrue(activity.fight);
        assertEquals(spotifyUri(activity.getFightPlaylists().get(1)), playing(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_app_bar).getVisibility());
        assertFalse(activity.getPlayFragment().fabOpen);
        assertEquals(View.INVISIBLE, activity.fabListHolderView.getVisibility());
    }

    @Test
    public void fightButtonFollowsTheNumberOfFightPlaylists() {
        MainActivity activity = Launch.afterTutorial(true, false).get();
        // With zero fight playlists, the FAB shows an alert and no fight starts.
        setFightPlaylists(activity, 0);
        tapFab(activity);
        assertAlert("No fight playlist found");
        assertFalse(activity.fight);

        setFightPlaylists(activity, 5);
        tapFab(activity);
        // Five playlists fill the menu exactly, and the second tap closes it without starting a
        // fight.
        assertEquals(View.VISIBLE, menuButton(activity, 4).getVisibility());
        tapFab(activity);
        assertFalse(activity.getPlayFragment().fabOpen);

        // Six is more than the five menu buttons can hold, so an alert shows and the menu stays
        // closed.
        setFightPlaylists(activity, 6);
        tapFab(activity);
        assertAlert("Too many fight playlists found");
        assertFalse(activity.fight);
        assertFalse(activity.getPlayFragment().fabOpen);

        // Exactly one fight playlist skips the menu and starts the fight directly.
        setFightPlaylists(activity, 1);
        tapFab(activity);
        assertTrue(activity.fight);
        assertFalse(activity.getPlayFragment().fabOpen);
        assertEquals(spotifyUri(activity.getFightPlaylists().get(0)), playing(activity));
    }

    /** The first count used playlists become the only fight playlists. */
    static void setFightPlaylists(MainActivity activity, int count) {
        // Because && short-circuits, unused playlists are cleared without consuming count. For
        // count 2, the first used playlist sees 2 > 0, the second 1 > 0 and the rest 0 > 0, so
        // only two are flagged.
        for (PlayList playlist : activity.fullDataset)
            playlist.setFightPlaylist(activity.isPlaylistUsed(playlist, false) && count-- > 0);
    }

    @Test
    public void endingFightPlaysTheActivePlaylistAgainAndTouchOutsideClosesMenu() {
        MainActivity activity = Launch.afterTutorial(true, false).get();
        PlayList cavern = PlayTest.find(activity, "Cavern", PlayList.Type.SPOTIFY);
        PlayTest.row(PlayTest.playAll(activity), cavern).performClick();
        Launch.idle();

        tapFab(activity);
        long now = SystemClock.uptimeMillis();
        // A down event at (5, 5) on the menu holder counts as a touch outside the buttons. The
        // holder must consume it and close the menu.
        assertTrue(activity.fabListHolderView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.getPlayFragment().fabOpen);
        assertEquals(View.INVISIBLE, activity.fabListHolderView.getVisibility());

        tapFab(activity);
        tap(menuButton(activity, 2));
        assertTrue(activity.fight);
        assertEquals(spotifyUri(activity.getFightPlaylists().get(2)), playing(activity));
        // Cavern stays marked active throughout the fight.
        assertTrue(cavern.isActive());

        tapFab(activity);
        assertFalse(activity.fight);
        // Ending the fight plays the active playlist, Cavern, again.
        assertEquals(spotifyUri(cavern), playing(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_app_bar).getVisibility());

        // With nothing active, ending the fight stops playback and hides the bottom bar.
        PlayTest.row(PlayTest.playAll(activity), cavern).performClick();
        tapFab(activity);
        tap(menuButton(activity, 0));
        tapFab(activity);
        assertFalse(activity.fight);
        assertNull(playing(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_app_bar).getVisibility());
    }

    static void assertAlert(String title) {
        // Checks the most recent dialog and dismisses it, so it is not left open over the later
        // steps of the test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.dismiss();
    }
}
