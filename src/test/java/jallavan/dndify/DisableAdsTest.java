/*
 * Robolectric tests of the remove-ads screen. Each test stores a nextAdTime preference, launches
 * past the tutorial with only Spotify chosen and opens the screen from the drawer. The countdown
 * is driven by advancing the main looper's clock, and the rewarded ad through its deliverLoad and
 * deliverReward hooks. Billing is driven by feeding purchase updates straight into the activity's
 * BillingManager. The helpers parse the timer text as hours, minutes and seconds and compare it
 * with the time left computed from getNextAdTime.
 */
package jallavan.dndify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import jallavan.dndify.billing.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class DisableAdsTest {

    /** Starts the app with the given ad-free time left and opens the remove-ads screen. */
    private static MainActivity openRemoveAds(long nextAdTime) {
        // commit() writes synchronously, so the value is stored before the activity is built and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("nextAdTime", nextAdTime).commit();
        MainActivity activity = Launch.afterTutorial(true, false).get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_remove_ads, 0);
        // Idling runs the fragment change that the menu action queued, so the fragment check below
        // sees the new screen.
        Launch.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DisableAdsFragment);
        return activity;
    }

    private static String timer(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.timer_text_view)).getText().toString();
    }

    /**
     * Converts "HH:MM:SS" to seconds. For example, "01:02:03" gives 3600 + 120 + 3 = 3723. The
     * length check fails, with the timer text as its message, when the timer shows anything else,
     * such as the infinity sign.
     */
    private static long shownSeconds(MainActivity activity) {
        String[] hms = timer(activity).split(":");
        assertEquals(timer(activity), 3, hms.length);
        return Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
    }

    /** The app reads the real clock, so the timer may be a second or two ahead of now. */
    private static long assertShowsTimeLeft(MainActivity activity) {
        // Integer division truncates, so 3722.6 s left counts as 3722. The shown value may then be
        // that number or up to 2 above it.
        long left = (activity.getNextAdTime() - System.currentTimeMillis()) / 1000, shown = shownSeconds(activity);
        assertTrue(shown + " shown, " + left + " left", shown >= left && shown <= left + 2);
        return shown;
    }

    private static void advance(long seconds) {
        // Moves the main looper's clock forward and runs the tasks posted within that span, which
        // is what makes the on-screen countdown tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void deliver(MainActivity activity, int responseCode, int purchaseState) throws Exception {
        // Builds a Purchase from its JSON form with a fixed token and signature. Only the purchase
        // state differs between callers.
        Purchase purchase = new Purchase("{\"productId\":\"remove_ads\",\"purchaseState\":" + purchaseState
                + ",\"purchaseToken\":\"t\",\"acknowledged\":true}", "sig");
        // Calls the purchase listener directly, as if the billing client had reported this result
        // code with this one purchase.
        activity.getBillingManager().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(responseCode).build(),
                Collections.singletonList(purchase));
        Launch.idle();
    }

    @Test
    public void timerShowsTheAdFreeTimeLeftAndCountsDown() {
        // One hour, two minutes and three seconds ahead, so the timer starts at about 01:02:03.
        MainActivity activity = openRemoveAds(System.currentTimeMillis() + (3600 + 120 + 3) * 1000L);
        long shown = assertShowsTimeLeft(activity);
        advance(10);
        // Ten seconds of looper time lower the shown value by exactly 10.
        assertEquals(shown - 10, shownSeconds(activity));

        // A second launch within the same test, with the ad-free time already past: the timer
        // shows zero rather than a negative value.
        activity = openRemoveAds(0);
        assertEquals("00:00:00", timer(activity));
    }

    @Test
    public void rewardedAdUnlocksOnceLoadedAndItsRewardExtendsTheTime() {
        long end = System.currentTimeMillis() + 600_000;
        MainActivity activity = openRemoveAds(end);
        View watch = activity.findViewById(R.id.temp_disable_ads_button);
        // The watch-ad button stays disabled until an ad has loaded.
        assertFalse(watch.isEnabled());

        activity.getRewardedVideoAd().deliverLoad();
        assertTrue(watch.isEnabled());
        watch.performClick();
        // Using the loaded ad disables the button again.
        assertFalse(watch.isEnabled());

        // The reward amount counts as minutes: 30 adds 30 × 60,000 = 1,800,000 ms to the previous
        // end time.
        activity.getRewardedVideoAd().deliverReward(() -> 30);
        Launch.idle();
        assertEquals(end + 30 * 60_000L, activity.getNextAdTime());
        long shown = assertShowsTimeLeft(activity);
        // The countdown continues from the extended end time.
        advance(5);
        assertEquals(shown - 5, shownSeconds(activity));
    }

    @Test
    public void removeAdsReconnectsWhileBillingIsUnavailable() {
        MainActivity activity = openRemoveAds(0);
        View remove = activity.findViewById(R.id.disable_ads_button);
        // The button starts disabled here. performClick still runs the click listener on a
        // disabled view, which is how the test reaches the reconnect branch.
        assertFalse(remove.isEnabled());
        // As if billing dropped after the screen showed.
        remove.performClick();
        Launch.idle();
        // The toast shows that this click path asks billing to reconnect rather than starting a
        // purchase. The button stays disabled afterwards.
        assertEquals("Reconnecting to Google Play", ShadowToast.getTextOfLatestToast());
        assertFalse(remove.isEnabled());
    }

    @Test
    public void onlyACompletedRemoveAdsPurchaseRemovesAds() throws Exception {
        MainActivity activity = openRemoveAds(System.currentTimeMillis() + 60_000);
        BillingManager billing = activity.getBillingManager();
        View thankYou = activity.findViewById(R.id.thank_you);

        deliver(activity, BillingClient.BillingResponseCode.OK, 4); // pending
        deliver(activity, BillingClient.BillingResponseCode.USER_CANCELED, 1);
        // Neither the pending purchase nor the USER_CANCELED result turned ads off or showed the
        // thank-you text.
        assertTrue(billing.adsEnabled());
        assertEquals(View.GONE, thankYou.getVisibility());

        // This OK result with the other purchase state is the one that counts as a completed
        // purchase.
        deliver(activity, BillingClient.BillingResponseCode.OK, 1);
        assertFalse(billing.adsEnabled());
        assertEquals(View.VISIBLE, thankYou.getVisibility());
        // Once ads are removed, the timer shows the infinity sign instead of a countdown.
        assertEquals("\u221e", timer(activity));
        assertFalse(activity.findViewById(R.id.disable_ads_button).isEnabled());
        View watch = activity.findViewById(R.id.temp_disable_ads_button);
        activity.getRewardedVideoAd().deliverLoad();
        // Even a freshly loaded rewarded ad leaves the watch button disabled after removal.
        assertFalse(watch.isEnabled());
        // The countdown keeps the removed state.
        advance(2);
        assertEquals("\u221e", timer(activity));
    }
}
