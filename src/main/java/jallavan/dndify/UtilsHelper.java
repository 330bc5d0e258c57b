/*
 * Runs a task once per preference key: an unset key counts as true, and after the run the key is
 * stored as false.
 */
package jallavan.dndify;

import android.content.SharedPreferences;

public class UtilsHelper {
     static boolean doOnce(SharedPreferences sharedPreferences, String key, Runnable runnable) {
        if( sharedPreferences.getBoolean(key, true)) {
            runnable.run();
            sharedPreferences.edit().putBoolean(key, false).apply();
            return true;
        }
         return false;
    }
}
