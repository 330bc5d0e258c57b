/*
 * Runs the settings screen and connects its preferences to MainActivity. onCreate sets click
 * actions for resetting playlists behind a confirmation dialog, showing the change log and, for
 * European users only, resetting consent, and it loads the Spotify-or-YouTube choice from
 * MainActivity. While resumed, the fragment listens for preference changes and applies them at
 * once: keep-screen-on, theme, which services are used and which is preferred. The
 * preferred-content list is shown only while both services are in use.
 */
package jallavan.dndify;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import jallavan.dndify.model.PlayList;

public class SettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private MainActivity mainActivity;
    /**
     * Values are "S" for Spotify and "Y" for YouTube; the choice is mirrored into the
     * preferSpotify flag.
     */
    ListPreference favoriteContentListPreference;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        mainActivity = (MainActivity) getActivity();

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        Preference resetPlaylistsPreference = findPreference(getString(R.string.resetPlaylistsKey));
        // Reset playlists to default option
        resetPlaylistsPreference.setOnPreferenceClickListener((Preference p) -> {
            DialogInterface.OnClickListener resetPlaylistsClick = (dialog, which) -> {
                // Stops the active playlist and any fight before the playlists are replaced.
                PlayList activePlaylist = mainActivity.getActivePlaylist();
                if(activePlaylist != null)
                    mainActivity.deactivatePlaylist(activePlaylist);
                if(mainActivity.fight)
                    mainActivity.endFight();

                mainActivity.defaultPlaylists();

            };
            // Declining does nothing beyond closing the dialog.
            DialogInterface.OnClickListener dismissClick = (dialog, which) -> {};
            mainActivity.questionDialog("Reset playlists", "Do you want to completely replace your current playlists with default playlists?", resetPlaylistsClick, dismissClick);

            return true;
        });

        Preference showChangeLogPreference = findPreference(getString(R.string.showChangeLogKey));
        showChangeLogPreference.setOnPreferenceClickListener((Preference p) -> {
            mainActivity.showChangeLog();
            return true;
        });

        Preference changeConsentPreference = findPreference(getString(R.string.changeConsentKey));
        if(mainActivity.isEuropeanUser()){
            changeConsentPreference.setOnPreferenceClickListener((Preference p) -> {mainActivity.resetConsent(); return true;});
        }
        else {
            // Non-European users never see the consent option.
            changeConsentPreference.setVisible(false);
        }

        favoriteContentListPreference = findPreference("contentPreference");
        // Shows the current preference as MainActivity reports it, not only the stored list value.
        if(mainActivity.isSpotifyPrefered())
            favoriteContentListPreference.setValue("S");
        else
            favoriteContentListPreference.setValue("Y");

        // Choosing between services only makes sense when both are used, so if either is off the
        // list is hidden.
        if(!mainActivity.isSpotifyUsed() || !mainActivity.isYouTubeUsed())
            favoriteContentListPreference.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainActivity.enableViews(true);
        // The settings page shows no floating button or tabs; onStart also hides the bottom bar
        // and the YouTube content.
        mainActivity.hideFab();
        mainActivity.tabsVisibility(false);

        // inflate and return the layout
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        mainActivity.hideBottomAppbar();
        mainActivity.showYoutubeContent(false);


        // The summary reads "X is preferred", with X the label of the chosen entry; it is
        // refreshed again whenever contentPreference changes.
        favoriteContentListPreference.setSummary(String.format("%s is preferred", favoriteContentListPreference.getEntry().toString()));

        super.onStart();
    }

    @Override
    public void onStop(){

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means changes made while the page is off
        // screen are not acted on by this fragment.
        mainActivity.setToolbarTitle("Settings");
        // Listen for preference changes while visible
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop listening for preference changes
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String
            key) {
        if (key.equals("screenOption")) {
            // Keep-screen-on is set on the drawer layout, so it holds while that view is shown.
            DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
            drawerLayout.setKeepScreenOn(sharedPreferences.getBoolean(key,false));
        }
        else if(key.equals("darkThemeOption")){
            ((MainActivity)getActivity()).recreate();
        }
        else if(key.equals("useSpotify")){
            // Turning Spotify on connects at once; the choice list reappears only if YouTube is
            // also on, with an unset YouTube key read as on.
            if(sharedPreferences.getBoolean(key, false)){
                ((MainActivity)getActivity()).connectToSpotify();
                if(sharedPreferences.getBoolean("useYoutube", true))
                    favoriteContentListPreference.setVisible(true);
            }
            else{
                favoriteContentListPreference.setVisible(false);
            }
        }
        else if(key.equals("useYoutube")){
            // Both services must be on for the choice list to show; unset keys count as on here.
            if(sharedPreferences.getBoolean(key, true) && sharedPreferences.getBoolean("useSpotify", true))
                favoriteContentListPreference.setVisible(true);
            else
                favoriteContentListPreference.setVisible(false);
        }
        else if(key.equals("contentPreference")){
            favoriteContentListPreference.setSummary(String.format("%s is preferred", favoriteContentListPreference.getEntry().toString()));
            // Mirrors the choice into preferSpotify, which is true only for "S".
            sharedPreferences.edit().putBoolean("preferSpotify", favoriteContentListPreference.getValue().equals("S")).apply();
        }
    }
}
