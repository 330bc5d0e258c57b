/*
 * Checks the first launch from the launcher intent: the activity starts the tutorial for a result
 * and shows no screen until the tutorial answers. After a RESULT_OK with only YouTube chosen, the
 * play screen appears and the loading screen hides. The tabs are then All plus one per category
 * returned by getCategories(true).
 */
package jallavan.dndify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jallavan.dndify.tutorial.TutorialActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Object currentScreen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void freshInstallRunsTutorialThenPlaysChosenServices() {
        MainActivity activity = Launch.start(Launch.launcherIntent()).get();
        Intent tutorial = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // No fragment yet, because the play screen waits for the tutorial result.
        assertNull(currentScreen(activity));

        Intent result = new Intent().putExtra("useSpotify", false).putExtra("useYoutube", true).putExtra("preferSpotify", false);
        // The extras are the activity's input: useSpotify false, useYoutube true and preferSpotify
        // false.
        shadowOf(activity).receiveResult(tutorial, Activity.RESULT_OK, result);
        Launch.idle();

        assertTrue(currentScreen(activity) instanceof PlayFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_screen).getVisibility());
        assertTrue(activity.isYouTubeUsed());
        // "All" plus every category that has a YouTube playlist.
        assertEquals(activity.getCategories(true).size() + 1, activity.tabLayout.getTabCount());
        assertEquals("All", activity.tabLayout.getTabAt(0).getText().toString());
    }
}
