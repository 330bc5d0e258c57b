/*
 * Shows the ad-free state: a countdown to the activity's next ad time, a button that plays a
 * rewarded video, and a button that buys ad removal through the BillingManager. onResume works out
 * the remaining time and which buttons are enabled, and updateTimerText and setAdsRemoved are
 * public so the activity can refresh the screen. Both of these null-check the views because they
 * may be called before onCreateView or after the view is gone.
 */
package jallavan.dndify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import jallavan.dndify.billing.BillingManager;

public class DisableAdsFragment extends Fragment {

    private TextView timerTextView, thankYouTextView;
    private LinearLayout timer;
    private Button tempDisableAdsButton, removeAdsButton;
    private MainActivity mainActivity;

    private View.OnClickListener tempDisableAdsButtonOnClickListener, removeAdsButtonOnClickListener;

    public void updateTimerText(long timeLeftInMillis) {
        // The remaining time is split into hours, minutes and seconds: 3,723,000 ms gives 3723 s,
        // so "01:02:03". Hours are not wrapped, so 90,000,000 ms shows "25:00:00".
        int seconds = (int) (timeLeftInMillis / 1000) % 60 ;
        int minutes = (int) ((timeLeftInMillis / (1000*60)) % 60);
        int hours   = (int) (timeLeftInMillis / (1000*60*60));
        if(timerTextView!=null) {
            if(mainActivity.getBillingManager().adsEnabled()) {
                // A negative value means the next ad time has already passed, so the display stops
                // at zero.
                if (timeLeftInMillis < 0) {
                    timerTextView.setText("00:00:00");
                } else {
                    timerTextView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                }
            }
            else {
                // Once ads are no longer enabled, the countdown is replaced by the purchased
                // state.
                setAdsRemoved();
            }
        }
    }


    public static DisableAdsFragment newInstance() {
        return new DisableAdsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mainActivity  = (MainActivity) getActivity();

        // The button is disabled after any tap, even when no video was loaded; onResume enables it
        // again from the ad's loaded state.
        tempDisableAdsButtonOnClickListener = view -> {
            if(mainActivity.getRewardedVideoAd().isLoaded()) {
                mainActivity.getRewardedVideoAd().show();
            }
            tempDisableAdsButton.setEnabled(false);
        };

        removeAdsButtonOnClickListener = view -> {
            BillingManager billingManager = mainActivity.getBillingManager();
            // Without a connection or product details, the purchase cannot start, so the client
            // reconnects and the button stays disabled until onResume finds the service connected.
            if(!billingManager.isServiceConnected() || billingManager.getRemoveAdsDetails()==null) {
                removeAdsButton.setEnabled(false);
                billingManager.connectBillingClient();
                mainActivity.makeToast("Reconnecting to Google Play");
            }
            else {
                billingManager.initPurchase(billingManager.getRemoveAdsDetails());
            }
        };
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_disable_ads, container,false);
        timer = rootView.findViewById(R.id.timer_with_intro);
        timerTextView = rootView.findViewById(R.id.timer_text_view);
        tempDisableAdsButton = rootView.findViewById(R.id.temp_disable_ads_button);
        removeAdsButton = rootView.findViewById(R.id.disable_ads_button);
        thankYouTextView = rootView.findViewById(R.id.thank_you);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.import_menu, menu);
        mainActivity.setToolbarTitle(getString(R.string.removeAdsToolbarTitle));
        mainActivity.enableViews(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        tempDisableAdsButton.setOnClickListener(tempDisableAdsButtonOnClickListener);
        removeAdsButton.setOnClickListener(removeAdsButtonOnClickListener);
        mainActivity.hideFab();
        mainActivity.tabsVisibility(false);
        mainActivity.hideBottomAppbar();
        super.onStart();
    }

    @Override
    public void onResume() {
        // This is negative once the next ad time is in the past, which updateTimerText shows as
        // all zeros.
        long miliseconds = mainActivity.getNextAdTime() - System.currentTimeMillis();

        if(mainActivity.getBillingManager().adsEnabled())
            removeAdsButton.setEnabled(mainActivity.getBillingManager().isServiceConnected());
        else {
            setAdsRemoved();
        }
        // The rewarded ad may not exist yet; in that case the button keeps its current enabled
        // state.
        if(mainActivity.getRewardedVideoAd()!=null)
            tempDisableAdsButton.setEnabled(mainActivity.getRewardedVideoAd().isLoaded());
        updateTimerText(miliseconds);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public Button getTempDisableAdsButton() { return tempDisableAdsButton; }

    /**
     * Shows the HTML entity in place of the countdown, disables both buttons and reveals the
     * thank-you text; each view is checked because it may not be created yet.
     */
    public void setAdsRemoved() {
        if (timerTextView != null) {
            timerTextView.setText(HtmlCompat.fromHtml("&#x221e;", HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        if(removeAdsButton!=null) removeAdsButton.setEnabled(false);
        if(tempDisableAdsButton!=null) tempDisableAdsButton.setEnabled(false);
        if(thankYouTextView!=null) thankYouTextView.setVisibility(View.VISIBLE);
    }
}
