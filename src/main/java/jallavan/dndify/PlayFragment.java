/*
 * Runs play mode: it hosts a pager of playlist category tabs and ties the activity's shared
 * floating action button to starting and ending fights. It also sends search queries and change
 * notifications on to the tab fragments. onCreate builds the button listener and restores any
 * saved query. onCreateView installs the pager adapter and links the activity's tab layout to it.
 * onStart collects the five fight sub-button views that openFabMenu and closeFabMenu rely on, so
 * the menu only works after onStart has run. Most of the UI state it reads and changes lives on
 * MainActivity, which is cast from the host.
 */
package jallavan.dndify;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jallavan.dndify.model.PlayList;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PlayFragment extends Fragment {

    private MainActivity mainActivity;

    ViewPager mViewPager;

    PlaylistCategoryPagerAdapter mPlaylistCategoryPagerAdapter;

    private View.OnClickListener fabOnClickListener;

    private boolean isPlay;

    public SearchView searchView;
    private String lastQuery = "";

    public boolean fabOpen;
    private List<View> fabViews;

    public static PlayFragment newInstance() {
        return new PlayFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a MainActivity or this cast throws ClassCastException, and every later
        // method reaches activity state through this reference.
        mainActivity = (MainActivity) getActivity();

        setHasOptionsMenu(true);

        // isPlay is passed to each pager adapter this fragment builds, in onCreateView and in
        // resetViewPager.
        isPlay = true;

        // Restore search query
        if(savedInstanceState != null) {
            // getString returns null when the key is absent, so lastQuery can be null here;
            // onCreateOptionsMenu checks for that before using it.
            lastQuery = savedInstanceState.getString("searchQuery");
        }

        // The action depends on state and on how many fight playlists exist. During a fight the
        // tap ends it. With none it shows an alert, and with one it starts that fight directly.
        // With two to five it toggles the sub-button menu, and above five it alerts. For example,
        // with three fight playlists the first tap shows three labelled buttons and the second
        // hides them.
        fabOnClickListener = v -> {
            if(mainActivity.fight) {
                mainActivity.endFight();
            } else {
                List<PlayList> fightPlaylists = mainActivity.getFightPlaylists();
                int fightCount = fightPlaylists.size();
                if(fightCount == 0) {
                    mainActivity.alert("No fight playlist found", "You need at least one fight playlist to use this button.\nGo to 'Edit' and add up to 5 fight playlists.");
                } else if(fightCount == 1) {
                    mainActivity.startFight(fightPlaylists.get(0));
                } else if(fightCount <= 5){
                    if (!fabOpen) {
                        openFabMenu(fightPlaylists, fightCount);
                    } else {
                        closeFabMenu();
                    }
                } else {
                    mainActivity.alert("Too many fight playlists found", "You may only have 5 different fight playlists at once.");
                }
            }
        };

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Save search query
        outState.putString("searchQuery", getSearchViewQuery());
        super.onSaveInstanceState(outState);
    }

    public void closeFabMenu() {
        // Only above API level M is the icon swapped for an animated vector and started. The cast
        // assumes the resource inflates to an AnimatedVectorDrawable. Older versions get a static
        // icon instead.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            mainActivity.getmFab().setImageResource(R.drawable.ic_x_to_sword_anim);
            AnimatedVectorDrawable avd = (AnimatedVectorDrawable) mainActivity.getmFab().getDrawable();
            avd.start();
        } else {
            mainActivity.changeFabImgOnChangeFragment(R.drawable.ic_swords);
        }
        fabOpen = false;
        mainActivity.deactivateOpenFabMenuListener();
        // Hides all five sub-buttons, not only those opened. This needs fabViews from onStart; if
        // called before onStart it throws NullPointerException.
        for(int i = 0; i < fabViews.size(); i++) {
            ((FloatingActionButton) fabViews.get(i).findViewById(R.id.fightfab)).hide();
            (fabViews.get(i).findViewById(R.id.label_container)).setVisibility(View.GONE);
        }
        mainActivity.fabListHolderView.setVisibility(View.INVISIBLE);
    }

    /**
     * fightCount must not exceed the five views in fabViews, which the click listener guarantees
     * by allowing at most 5. Sub-buttons at index fightCount and beyond are left untouched.
     */
    private void openFabMenu(List<PlayList> fightPlaylists, int fightCount) {
        fabOpen = true;
        mainActivity.fabListHolderView.setVisibility(View.VISIBLE);
        mainActivity.activateOpenFabMenuListener();
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            mainActivity.getmFab().setImageResource(R.drawable.ic_sword_to_x_anim);
            AnimatedVectorDrawable avd = (AnimatedVectorDrawable) mainActivity.getmFab().getDrawable();
            avd.start();
        } else {
            mainActivity.changeFabImgOnChangeFragment(R.drawable.ic_clear_black_24dp);
        }
        for(int i = 0; i < fightCount; i++) {
            FloatingActionButton item = fabViews.get(i).findViewById(R.id.fightfab);
            // A fight playlist whose URL fails isValidUrl gets the theme's broken colour, so it
            // stands out in the menu; otherwise it gets the accent colour.
            if(!fightPlaylists.get(i).isValidUrl()) {
                TypedValue value = new TypedValue();
                mainActivity.getTheme().resolveAttribute(R.attr.playlistItemColorBroken, value, true);
                item.setBackgroundTintList(ColorStateList.valueOf(value.data));
            } else {
                TypedValue value = new TypedValue();
                mainActivity.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
                item.setBackgroundTintList(ColorStateList.valueOf(value.data));
            }

            // The lambda needs an effectively final copy of the index. Sub-button i starts fight
            // playlist i and then closes the menu.
            int finalI = i;
            item.setOnClickListener(v -> {
                mainActivity.startFight(fightPlaylists.get(finalI));
                closeFabMenu();
            });
            item.show();

            TextView fabText = fabViews.get(i).findViewById(R.id.fabText);
            CardView fabTextContainer = fabViews.get(i).findViewById(R.id.label_container);
            fabText.setText(fightPlaylists.get(i).getName());
            fabTextContainer.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the pager layout.
        View rootView = inflater
                .inflate(R.layout.view_pager, container, false);


        // ViewPager and its adapters use support library
        // fragments, so use getChildFragmentManager.
        mViewPager = rootView.findViewById(R.id.pager);
        // Built with the child fragment manager, so the tab fragments belong to this fragment
        // rather than to the activity.
        mPlaylistCategoryPagerAdapter =
                new PlaylistCategoryPagerAdapter(getChildFragmentManager(), mainActivity, isPlay);
        mViewPager.setAdapter(mPlaylistCategoryPagerAdapter);


        mainActivity.tabLayout.setupWithViewPager(mViewPager);


        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clear items if updating
        menu.clear();

        inflater.inflate(R.menu.play_menu, menu);

        SearchManager searchManager = (SearchManager) mainActivity.getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        // Touching the search view runs the activity's listener for closing an open fight menu.
        searchView.setOnTouchListener(mainActivity.closeFabMenuListener);

        // Without a maximum width the expanded search view would not fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus, because onQueryTextChange has already filtered
                // every tab on each keystroke.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                callSearch(newText);
                return true;
            }

            // Only fragments present in registeredFragments at the moment of the call receive the
            // query.
            public void callSearch(String query) {
                // Pass the query to every registered tab
                for(int i = 0; i < mPlaylistCategoryPagerAdapter.registeredFragments.size(); i++) {
                    ((PlaylistCategoryObjectFragment) mPlaylistCategoryPagerAdapter.registeredFragments.valueAt(i)).searchQuery(query);
                }
            }

        });

        searchView.setSearchableInfo(searchManager.getSearchableInfo(mainActivity.getComponentName()));
        // The saved query is replayed once. setQuery also fires onQueryTextChange, which filters
        // the tabs, and setIconified(false) expands the view. lastQuery is then emptied so that
        // later menu rebuilds do not apply it again.
        if(lastQuery != null && lastQuery.length() > 0) {
            searchView.setQuery(lastQuery, true);
            searchView.setIconified(false);
            lastQuery = "";
        }

        // Show/hide spotify item
        menu.findItem(R.id.change_device_button).setVisible(mainActivity.getPreferences().getBoolean("useSpotify", false));

        mainActivity.setToolbarTitle(getString(R.string.playModeToolbarTitle));
        mainActivity.enableViews(false);
    }

    @Override
    public void onStart() {
        // The button belongs to the activity and is shared, so its icon and listener are reset
        // whenever this fragment starts.
        mainActivity.changeFabImgOnChangeFragment(R.drawable.ic_sword_to_x_anim);
        mainActivity.setFabOnClickListener(fabOnClickListener);

        mainActivity.tabsVisibility(true);
        mainActivity.hideKeyboard();

        // The menu starts closed, and the five views are re-fetched from the activity layout on
        // each start. Index i matches fight playlist i in openFabMenu. The bottom bar below is
        // shown when a playlist is active or a fight is running, provided Spotify is either unused
        // or its remote is connected.
        fabOpen = false;
        fabViews = new ArrayList<>();
        fabViews.add(mainActivity.findViewById(R.id.fab1));
        fabViews.add(mainActivity.findViewById(R.id.fab2));
        fabViews.add(mainActivity.findViewById(R.id.fab3));
        fabViews.add(mainActivity.findViewById(R.id.fab4));
        fabViews.add(mainActivity.findViewById(R.id.fab5));

        // Show bottom appbar
        if((mainActivity.getActivePlaylist() != null || mainActivity.fight) &&
                (mainActivity.mSpotifyAppRemote != null && mainActivity.mSpotifyAppRemote.isConnected() || !mainActivity.getPreferences().getBoolean("useSpotify", false)))
            mainActivity.showBottomAppbar();

        super.onStart();
    }

    @Override
    public void onResume() {
        // Show youtube content again if youtube is the active playlist
        PlayList activePlaylist = mainActivity.getActivePlaylist();
        // YouTube content is shown again only when the active playlist is of type YOUTUBE.
        if (activePlaylist != null && activePlaylist.getType().equals(PlayList.Type.YOUTUBE)) {
            mainActivity.showYoutubeContent(true);
        }
        // This is re-enabled only when isYouTubePlaying is true; onPause calls setYouTubePlaying
        // before disabling it.
        if (mainActivity.isYouTubePlaying()) mainActivity.enableActiveYoutube(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        mainActivity.setYouTubePlaying();
        mainActivity.enableActiveYoutube(false);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The tab that holds the playlist is refreshed, and tab 0 is refreshed as well unless it is
     * that same tab, so tab 0 is never updated twice. Tabs whose fragment is not registered return
     * null and are skipped. Before onCreateView sets the adapter, nothing happens and nothing is
     * logged.
     */
    public void notifyItemChanged(int tabIndex, PlayList playlist) {
        if(mPlaylistCategoryPagerAdapter != null) {
            PlaylistCategoryObjectFragment fragment = (PlaylistCategoryObjectFragment) mPlaylistCategoryPagerAdapter.getRegisteredFragment(tabIndex);
            if(fragment != null) fragment.notifyItemChanged(playlist);

            // Tab 0 is updated as well
            if(tabIndex != 0) {
                PlaylistCategoryObjectFragment allFragment = (PlaylistCategoryObjectFragment) mPlaylistCategoryPagerAdapter.getRegisteredFragment(0);
                if (allFragment != null) allFragment.notifyItemChanged(playlist);
            }
            Timber.v("notifyItemChanged: tabIndex: %d playlist: %s", tabIndex, playlist.getName());
        }
    }

    /**
     * Follows the same rule as notifyItemChanged: the given tab plus tab 0, each only if
     * registered, and nothing at all before the adapter exists.
     */
    public void notifyDataSetChanged(int tabIndex) {
        if(mPlaylistCategoryPagerAdapter != null) {
            PlaylistCategoryObjectFragment fragment = (PlaylistCategoryObjectFragment) mPlaylistCategoryPagerAdapter.getRegisteredFragment(tabIndex);
            if(fragment != null) fragment.notifyDataSetChanged();

            if(tabIndex != 0) {
                PlaylistCategoryObjectFragment allFragment = (PlaylistCategoryObjectFragment) mPlaylistCategoryPagerAdapter.getRegisteredFragment(0);
                if (allFragment != null) allFragment.notifyDataSetChanged();
            }
            Timber.v("notifyDataSetChanged: Fragment: PlayFragment; tabIndex: %d", tabIndex);
        }
    }

    public void resetViewPager() {
        // getChildFragmentManager throws IllegalStateException when the fragment is not attached,
        // so the rebuild is skipped then. It also relies on mViewPager having been set in
        // onCreateView.
        if(this.isAdded()) {
            mPlaylistCategoryPagerAdapter = new PlaylistCategoryPagerAdapter(getChildFragmentManager(), mainActivity, isPlay);
            mViewPager.setAdapter(mPlaylistCategoryPagerAdapter);
            mainActivity.tabLayout.setupWithViewPager(mViewPager);
        }
    }

    /**
     * Returns an empty string before the options menu has built the search view;
     * onSaveInstanceState stores whatever this returns.
     */
    public String getSearchViewQuery() {
        if(searchView != null) {
            return searchView.getQuery().toString();
        }
        return "";
    }

}
