/*
 * Robolectric tests that drive the main activity's navigation drawer and back key, then check
 * which fragment sits in the fragment container. Each test starts an activity through Launch and
 * acts through the drawer menu or onBackPressed. It idles the main looper before asserting, so
 * fragment transactions and drawer movement have completed. select, back and settle pair each
 * action with the idling it needs, and settle must follow any step that opens or closes the
 * drawer. The tutorial test also hands the activity a result and checks that playing continues
 * with the chosen services.
 */
package jallavan.dndify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import jallavan.dndify.tutorial.TutorialActivity;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Returns whichever fragment currently occupies the container, or null if none has been added
     * yet.
     */
    private static Fragment currentScreen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Fires the drawer menu item as if tapped, with flag 0. It then idles so the resulting
     * fragment transaction is committed before the caller asserts.
     */
    private static void select(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        Launch.idle();
    }

    private static void back(MainActivity activity) {
        // onBackPressed either closes an open drawer or leaves the current screen. settle follows
        // because closing the drawer is animated.
        activity.onBackPressed();
        settle(activity);
    }

    /** Robolectric draws no frames: a late computeScroll lets the drawer's slide finish. */
    private static void settle(MainActivity activity) {
        // Advancing the main looper clock by one second lets queued and delayed drawer callbacks
        // run before computeScroll is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.drawer_layout).computeScroll();
        // A final idle runs whatever the finished drawer movement posted.
        Launch.idle();
    }

    @Test
    public void eachDrawerEntryOpensItsScreenAndBackReturnsToPlay() {
        MainActivity activity = Launch.afterTutorial(true, true).get();
        // ids and screens are parallel arrays: entry i of ids must open the fragment class at
        // index i. Both must keep the same length and order.
        int[] ids = {R.id.nav_edit, R.id.nav_import, R.id.nav_export, R.id.nav_settings, R.id.nav_remove_ads};
        Class<?>[] screens = {EditFragment.class, ImportFragment.class, ExportFragment.class, SettingsFragment.class, DisableAdsFragment.class};
        for (int i = 0; i < ids.length; i++) {
            select(activity, ids[i]);
            assertEquals(screens[i], currentScreen(activity).getClass());
            // Going back after each entry returns to PlayFragment, so every iteration starts from
            // the play screen and each entry is tested on its own.
            back(activity);
            assertTrue(currentScreen(activity) instanceof PlayFragment);
        }
    }

    @Test
    public void backAndEntriesCloseAnOpenDrawer() {
        MainActivity activity = Launch.afterTutorial(true, false).get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once and back must
        // close it rather than leave the activity.
        drawer.openDrawer(GravityCompat.START, false);
        back(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open must be consumed by the drawer and must not finish the
        // activity.
        assertFalse(activity.isFinishing());
        assertTrue(currentScreen(activity) instanceof PlayFragment);

        drawer.openDrawer(GravityCompat.START, false);
        select(activity, R.id.nav_settings);
        // select only idles. settle is needed here because choosing an entry also closes the open
        // drawer, which must have finished before the drawer is checked.
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(currentScreen(activity) instanceof SettingsFragment);
    }

    @Test
    public void tutorialEntryRunsTheTutorialWithoutWelcomeAndKeepsPlaying() {
        MainActivity activity = Launch.afterTutorial(true, false).get();
        select(activity, R.id.nav_tutorial);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TutorialActivity.class.getName(), started.intent.getComponent().getClassName());
        // The default of true makes this fail if the extra is missing, so the tutorial must be
        // started with the welcome flag explicitly set to false.
        assertFalse(started.intent.getBooleanExtra("showTutorialWelcomeSlide", true));
        assertTrue(currentScreen(activity) instanceof PlayFragment);

        Intent result = new Intent().putExtra("useSpotify", true).putExtra("useYoutube", true).putExtra("preferSpotify", false);
        // Delivers the tutorial's answer as RESULT_OK with YouTube on and preferSpotify false. The
        // activity must then report YouTube used and Spotify not preferred, while keeping the play
        // screen.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        Launch.idle();
        assertTrue(currentScreen(activity) instanceof PlayFragment);
        assertTrue(activity.isYouTubeUsed());
        assertFalse(activity.isSpotifyPrefered());
    }
}
