/*
 * Drives the tutorial under Robolectric by pressing its floating button and ticking its service
 * boxes, then reads the outcome from the result intent, the finishing flag, toasts and the default
 * shared preferences. The tests pin down that paging and finishing need at least one service
 * ticked, that the choice of preferred service is offered only while both are ticked, and that
 * without the welcome slide there are four slides instead of five.
 */
package jallavan.dndify.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jallavan.dndify.R;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private static TutorialActivity start(Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible; idling
        // then runs whatever those steps posted.
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idled after each click so posted work such as page changes and toasts is done before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** What a swipe first hands the pager: false while paging is locked. */
    private static boolean swipeAccepted(ViewPager pager) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (10, 10) is sent; the pager's return value for it tells whether
        // it would take the swipe.
        return pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void choosingYouTubeAndPagingToTheEndFinishesWithTheChoice() {
        TutorialActivity activity = start(new Intent());
        ((CheckBox) activity.findViewById(R.id.use_youtube_checkbox)).setChecked(true);
        // Five presses from the first of five slides: four move forward and the fifth, on the last
        // slide, finishes.
        for (int i = 0; i < 5; i++) click(activity, R.id.tutorial_fab);

        assertTrue(activity.isFinishing());
        assertTrue(preferences().getBoolean("tutorialDone", false));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(result.getBooleanExtra("useSpotify", true));
        assertTrue(result.getBooleanExtra("useYoutube", false));
        // Never asked: YouTube alone is not reported as preferring Spotify.
        assertFalse(result.getBooleanExtra("preferSpotify", true));
    }

    @Test
    public void serviceChoiceGatesPagingAndPreferredContent() {
        TutorialActivity activity = start(new Intent());
        ViewPager pager = activity.findViewById(R.id.tutorial_view_pager);
        CheckBox spotify = activity.findViewById(R.id.use_spotify_checkbox);
        CheckBox youtube = activity.findViewById(R.id.use_youtube_checkbox);
        View prefGroup = activity.findViewById(R.id.pref_group);

        // With nothing ticked the swipe is refused and the button stays on slide 0, showing a
        // toast and an error on the Spotify box.
        assertFalse(swipeAccepted(pager));
        click(activity, R.id.tutorial_fab);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Select YouTube or Spotify", ShadowToast.getTextOfLatestToast());
        assertEquals("Select at least one.", spotify.getError().toString());
        assertFalse(activity.isFinishing());

        spotify.setChecked(true);
        assertTrue(swipeAccepted(pager));
        // One service alone keeps the preference group hidden.
        assertEquals(View.GONE, prefGroup.getVisibility());
        youtube.setChecked(true);
        assertEquals(View.VISIBLE, prefGroup.getVisibility());
        click(activity, R.id.pref_youtube);
        // Each preference button writes preferSpotify at once, before the tutorial ends.
        assertFalse(preferences().getBoolean("preferSpotify", true));
        click(activity, R.id.pref_spotify);
        assertTrue(preferences().getBoolean("preferSpotify", false));
        spotify.setChecked(false);
        assertEquals(View.GONE, prefGroup.getVisibility());
        youtube.setChecked(false);
        assertFalse(swipeAccepted(pager));

        // Both chosen again and YouTube preferred: the result carries all three.
        spotify.setChecked(true);
        youtube.setChecked(true);
        click(activity, R.id.pref_youtube);
        for (int i = 0; i < 5; i++) click(activity, R.id.tutorial_fab);
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("useSpotify", false));
        assertTrue(result.getBooleanExtra("useYoutube", false));
        assertFalse(result.getBooleanExtra("preferSpotify", true));
    }

    @Test
    public void withoutTheWelcomeSlideItHasOneSlideFewer() {
        // Committed before the activity starts, so Spotify comes up chosen and paging is open
        // without any tick.
        preferences().edit().putBoolean("useSpotify", true).commit();
        TutorialActivity activity = start(new Intent().putExtra("showTutorialWelcomeSlide", false));
        ViewPager pager = activity.findViewById(R.id.tutorial_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(swipeAccepted(pager));
        // Four slides: three presses reach the last, index 3, and the fourth finishes; with only
        // Spotify chosen, preferSpotify comes back true.
        for (int i = 0; i < 3; i++) click(activity, R.id.tutorial_fab);
        assertEquals(3, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        click(activity, R.id.tutorial_fab);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("preferSpotify", false));

        // Both services switched off in the settings: there is no box to tick, only the warning.
        preferences().edit().putBoolean("useSpotify", false).commit();
        // A second activity is started so that it reads the changed preference.
        activity = start(new Intent().putExtra("showTutorialWelcomeSlide", false));
        click(activity, R.id.tutorial_fab);
        assertEquals("Select YouTube or Spotify", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
