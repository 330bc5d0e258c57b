/*
 * Shows the start screen where the user chooses whether to use Spotify and YouTube, then logs in.
 * The two checkboxes mirror the useSpotify and useYoutube preferences and write each change
 * straight back. Pressing the login button does nothing when no network is available. Otherwise it
 * starts the Spotify connection when useSpotify is set, or goes straight to
 * MainActivity.onLoggedIn. The menu and lifecycle callbacks hide the fab, tabs, home button,
 * drawer toggle, loading screen and bottom bar while this screen shows.
 */
package jallavan.dndify;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class LoginFragment extends Fragment {

    private CheckBox useSpotifyCheckbox, useYoutubeCheckbox;
    private MainActivity mainActivity;

    public LoginFragment() {
        // Required empty public constructor
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Creates the fragment and enables its options menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The host is cast here, and onCreateView relies on it; this works because onCreate runs
        // before onCreateView.
        this.mainActivity = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.hideFab();
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        Button button = v.findViewById(R.id.login_button);
        button.setOnClickListener((l)-> {
            // The preference is read at click time, so a checkbox change made just before the
            // press already counts.
            if (mainActivity.isNetworkAvailable(true)) {
                if (mainActivity.getPreferences().getBoolean("useSpotify", false)) {
                    //Start authentication flow with Spotify
                    mainActivity.connectToSpotify();
                } else {
                    mainActivity.onLoggedIn();
                }
            }
        });

        // If Orientation is landscape, the image is hidden
        int orientation = this.getResources().getConfiguration().orientation;
        // Landscape hides the image with GONE so it takes no space, and any other orientation
        // shows it.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { v.findViewById(R.id.disconnected_image).setVisibility(View.GONE); }
        else { v.findViewById(R.id.disconnected_image).setVisibility(View.VISIBLE); }

        useSpotifyCheckbox = v.findViewById(R.id.use_spotify_checkbox);
        useYoutubeCheckbox = v.findViewById(R.id.use_youtube_checkbox);

        // The boxes are set from the stored values before the listeners are attached, so loading
        // them writes nothing back.
        useSpotifyCheckbox.setChecked(mainActivity.getPreferences().getBoolean("useSpotify", false));
        useYoutubeCheckbox.setChecked(mainActivity.getPreferences().getBoolean("useYoutube", false));

        useSpotifyCheckbox.setOnCheckedChangeListener((l, b)-> mainActivity.getPreferences().edit().putBoolean("useSpotify", useSpotifyCheckbox.isChecked()).apply());

        useYoutubeCheckbox.setOnCheckedChangeListener((l, b)-> mainActivity.getPreferences().edit().putBoolean("useYoutube", useYoutubeCheckbox.isChecked()).apply());

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu_custom, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu_custom, inflater);
        menu_custom.clear();
        inflater.inflate(R.menu.login_menu, menu_custom);
        mainActivity.setToolbarTitle(getString(R.string.login_toolbar_name));
        // Both the up arrow and the home icon are switched off, and the tabs and drawer toggle are
        // hidden as well.
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mainActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        mainActivity.tabsVisibility(false);
        mainActivity.hideDrawerToggle();
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.hideLoadingScreen();
        mainActivity.hideBottomAppBarAnimation();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
