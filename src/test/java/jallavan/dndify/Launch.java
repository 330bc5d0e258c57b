/*
 * Test launcher shared by the other tests. afterTutorial writes tutorialDone and the chosen
 * services into the default preferences. start then builds MainActivity from the package's
 * launcher intent, drives it through setup(), and drains the main looper so work posted during
 * startup has run.
 */
package jallavan.dndify;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity from its launcher intent as the app's host would, after the tutorial has
 * been done with the given services chosen.
 */
final class Launch {
    private Launch() {
    }

    static ActivityController<MainActivity> afterTutorial(boolean useSpotify, boolean useYoutube) {
        // commit() stores the flags synchronously, before the activity is built and reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorialDone", true).putBoolean("useSpotify", useSpotify)
                .putBoolean("useYoutube", useYoutube).commit();
        return start(launcherIntent());
    }

    static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
