/*
 * Connects to Play Billing as soon as it is built and, once setup reports OK, loads the remove-ads
 * product details and replays the in-app purchases the user already owns. Purchases made later
 * arrive through onPurchasesUpdated. Both paths end in handlePurchases, which turns ads off,
 * acknowledges the purchase and refreshes the disable-ads screen if it is showing. The connection
 * flag, the ads flag and the product details are written only from billing callbacks; callers read
 * them through the getters. To buy, a caller passes the details from getRemoveAdsDetails to
 * initPurchase, which can only happen after the details query has succeeded.
 */
package jallavan.dndify.billing;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import jallavan.dndify.DisableAdsFragment;
import jallavan.dndify.MainActivity;
import jallavan.dndify.R;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Talks to Google Play Billing for the one-time remove-ads product. Ads stay enabled until Play
 * reports that product as purchased.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * The same id is used for the details query and for matching purchases, so it has to equal the
     * product id set up in Play.
     */
    public static final String REMOVE_ADS_SKU = "remove_ads";

    private final MainActivity mainActivity;
    private final BillingClient billingClient;
    /**
     * Stays false until setup reports OK and is cleared on disconnect. Nothing here reconnects on
     * its own; a caller has to call connectBillingClient again.
     */
    private boolean serviceConnected;
    /**
     * Starts true so ads show until a purchase is seen. Nothing in this class sets it back to
     * true.
     */
    private boolean adsEnabled = true;
    /**
     * Null until the details query succeeds.
     */
    private SkuDetails removeAdsDetails;

    public BillingManager(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        billingClient = BillingClient.newBuilder(mainActivity).setListener(this).enablePendingPurchases().build();
        // Connects immediately, so a new manager starts loading its state without any further
        // call.
        connectBillingClient();
    }

    public void connectBillingClient() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Any code other than OK leaves the flag false and skips both queries below.
                serviceConnected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                Timber.v("Billing setup finished: %d", billingResult.getResponseCode());
                if (serviceConnected) {
                    queryRemoveAdsDetails();
                    // Replays purchases made earlier, for example on another install, so ads go
                    // off again on every connect. The result code is not checked here.
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> handlePurchases(purchases));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag.
                serviceConnected = false;
            }
        });
    }

    private void queryRemoveAdsDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(REMOVE_ADS_SKU))
                .setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
            // Only one SKU is requested, so the first entry is taken. A failed or empty answer
            // leaves the details null.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty())
                removeAdsDetails = skuDetailsList.get(0);
        });
    }

    public void initPurchase(SkuDetails skuDetails) {
        // Only opens Play's purchase screen. The outcome arrives later through onPurchasesUpdated.
        billingClient.launchBillingFlow(mainActivity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow comes with another code and leaves the ads state unchanged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
            handlePurchases(purchases);
    }

    /**
     * A purchased remove-ads product turns ads off and is acknowledged, so Play keeps it.
     */
    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // A pending purchase is skipped here. A later update that reports it as PURCHASED
            // turns ads off.
            if (purchase.getSkus().contains(REMOVE_ADS_SKU) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Set before the acknowledgment, so ads go off even if that call fails.
                adsEnabled = false;
                if (!purchase.isAcknowledged()) {
                    // The acknowledgment result is only logged.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                            result -> Timber.v("Purchase acknowledged: %d", result.getResponseCode()));
                }
                // Posted to the UI thread because fragment and view access belongs there.
                mainActivity.runOnUiThread(() -> {
                    Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    // Only the disable-ads screen is told. Other screens in the container get no
                    // notice.
                    if (fragment instanceof DisableAdsFragment) ((DisableAdsFragment) fragment).setAdsRemoved();
                });
            }
        }
    }

    public boolean adsEnabled() {
        return adsEnabled;
    }

    public boolean isServiceConnected() {
        return serviceConnected;
    }

    /**
     * Callers must check for null before passing this to initPurchase.
     */
    public SkuDetails getRemoveAdsDetails() {
        return removeAdsDetails;
    }
}
