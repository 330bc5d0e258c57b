/*
 * Robolectric tests of Spotify playback through the remote object the activity holds in
 * mSpotifyAppRemote. Tapping a row plays its playlist, and the row's now-playing text shows which
 * URI reached the player. The player API's shuffle flag shows whether the playlist's shuffle
 * setting was passed on. The device menu entry is checked with a connected remote, with a
 * disconnected one, and for being hidden after a launch whose first flag is false.
 */
package jallavan.dndify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.spotify.android.appremote.api.SpotifyAppRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jallavan.dndify.model.PlayList;

@RunWith(RobolectricTestRunner.class)
public class SpotifyTest {

    private static String tapAndReadNowPlaying(MainActivity activity, PlayList playlist) {
        PlaylistCategoryPagerAdapter pages = activity.getPlayFragment().mPlaylistCategoryPagerAdapter;
        // The row is looked up twice because the click rebinds it, and only the second lookup sees
        // the updated now-playing text.
        YouTubeTest.row(pages, playlist).performClick();
        Launch.idle();
        return ((TextView) YouTubeTest.row(pages, playlist).findViewById(R.id.artistAndSongName)).getText().toString();
    }

    @Test
    public void playsSpotifyPlaylistAndShowsWhatPlays() {
        MainActivity activity = Launch.afterTutorial(true, false).get();
        PlayList town = YouTubeTest.find(activity, "Town", PlayList.Type.SPOTIFY);
        // The stand-in names the URI it plays as the track, by the artist "Spotify".
        assertEquals("Spotify - spotify:user:playlistkeeper:playlist:1O8TsjAjsGgRpola80YWxY", tapAndReadNowPlaying(activity, town));
        assertTrue(activity.mSpotifyAppRemote.getPlayerApi().isShuffle());
    }

    @Test
    public void webLinkPlaysAsUriWithItsShuffleFlag() {
        MainActivity activity = Launch.afterTutorial(true, false).get();
        PlayList town = YouTubeTest.find(activity, "Town", PlayList.Type.SPOTIFY);
        tapAndReadNowPlaying(activity, town);
        PlayList magical = YouTubeTest.find(activity, "Magical", PlayList.Type.SPOTIFY);
        // Shuffle is turned off on this playlist before the tap, so the player must then report
        // shuffle off.
        magical.setShuffle(false);
        // The text shows that the spotify: URI form reached the player.
        assertEquals("Spotify - spotify:playlist:1tKiRVM7ZjkstBRwZOj2Lx", tapAndReadNowPlaying(activity, magical));
        assertFalse(activity.mSpotifyAppRemote.getPlayerApi().isShuffle());
        // Starting Magical deactivates Town, which was playing before.
        assertFalse(town.isActive());
    }

    @Test
    public void playOnThisDeviceSwitchesOrReconnectsAndNeedsSpotify() {
        MainActivity activity = Launch.afterTutorial(true, false).get();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.change_device_button).isVisible());
        menu.performIdentifierAction(R.id.change_device_button, 0);
        // With a connected remote, the entry only reports that playback is on this device.
        assertEquals("Spotify plays on this device", ShadowToast.getTextOfLatestToast());

        SpotifyAppRemote lost = activity.mSpotifyAppRemote;
        // With the remote disconnected, the entry must connect a new one without showing a second
        // toast.
        SpotifyAppRemote.disconnect(lost);
        menu.performIdentifierAction(R.id.change_device_button, 0);
        assertNotSame(lost, activity.mSpotifyAppRemote);
        assertTrue(activity.mSpotifyAppRemote.isConnected());
        assertEquals(1, ShadowToast.shownToastCount());

        activity = Launch.afterTutorial(false, true).get();
        menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.change_device_button).isVisible());
    }
}
