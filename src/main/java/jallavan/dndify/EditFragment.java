/*
 * Runs the edit-mode screen: a ViewPager of category pages, built by PlaylistCategoryPagerAdapter
 * and bound to the activity's tab layout, plus a search view in the toolbar. Text typed into the
 * search view is pushed to every page the adapter has registered. The query is saved in the
 * instance state bundle and put back into the search view once the options menu is built. Callers
 * report a playlist change, an insert or a full refresh with a tab index. Each of these refreshes
 * that page, and also page 0 when the index is different.
 */
package jallavan.dndify;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import jallavan.dndify.model.PlayList;

import timber.log.Timber;

public class EditFragment extends Fragment {

    public ViewPager mViewPager;
    private MainActivity mainActivity;
    public PlaylistCategoryPagerAdapter mPlaylistCategoryPagerAdapter;
    /**
     * Always false on this screen; it is handed to the pager adapter, which uses it to build the
     * pages.
     */
    private boolean isPlay;
    public SearchView searchView;
    /**
     * A query restored from saved state waits here until the search view exists, and it is reset
     * to empty once applied. A null value from the bundle is tolerated because the menu code
     * checks for null.
     */
    private String lastQuery = "";

    private View.OnClickListener fabOnClickListener;
    private SearchView.OnQueryTextListener onQueryTextListener;

    public static EditFragment newInstance(){
        return new EditFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) getActivity();
        this.setHasOptionsMenu(true);

        isPlay = false;
        // The adapter is created once per fragment instance, before any view exists, so the notify
        // methods below can test it for null. It uses the child fragment manager, so the pages are
        // nested fragments of this one.
        mPlaylistCategoryPagerAdapter = new PlaylistCategoryPagerAdapter(getChildFragmentManager(), mainActivity, isPlay);
        if (savedInstanceState != null){
            lastQuery = savedInstanceState.getString("searchQuery");
        }

        fabOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.addPlaylist();
            }
        };

        onQueryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filtering has already happened on every text change, so a submit only takes
                // focus away from the search field.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                callSearch(s);
                return true;
            }

            // Only pages currently held in registeredFragments receive the query. Every registered
            // fragment is cast to PlaylistCategoryObjectFragment, so any other type would throw.
            public void callSearch(String query) {
                PlaylistCategoryObjectFragment playlistCategoryObjectFragment;
                for (int i = 0; i < mPlaylistCategoryPagerAdapter.registeredFragments.size(); i ++){
                    playlistCategoryObjectFragment = (PlaylistCategoryObjectFragment) mPlaylistCategoryPagerAdapter.registeredFragments.valueAt(i);
                    playlistCategoryObjectFragment.searchQuery(query);
                    playlistCategoryObjectFragment.notifyDataSetChanged();
                }
            }
        };

        super.onCreate(savedInstanceState);
    }

    /**
     * Keys in registeredFragments are page positions. Each one is passed to getPageTitle, so every
     * registered page gets its current title as its tab name and then redraws.
     */
    public void updateChangedTabs(){
        if (mPlaylistCategoryPagerAdapter != null) {
            int key;
            PlaylistCategoryObjectFragment playlistCategoryObjectFragment;
            for (int i = 0; i < mPlaylistCategoryPagerAdapter.registeredFragments.size(); i++) {
                key = mPlaylistCategoryPagerAdapter.registeredFragments.keyAt(i);
                playlistCategoryObjectFragment = (PlaylistCategoryObjectFragment) mPlaylistCategoryPagerAdapter.registeredFragments.valueAt(i);
                String categoryName = mPlaylistCategoryPagerAdapter.getPageTitle(key).toString();
                playlistCategoryObjectFragment.setTabName(categoryName);
                playlistCategoryObjectFragment.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Saves an empty string when the menu has not yet created the search view.
        savedInstanceState.putString("searchQuery", getSearchViewQuery());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // Inflate the view pager layout.
        View rootView = inflater.inflate(R.layout.view_pager, container, false);

        mViewPager = rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mPlaylistCategoryPagerAdapter);
        // Tabs in the activity now follow this pager and its adapter's page titles.
        mainActivity.tabLayout.setupWithViewPager(mViewPager);

        // Return the rootView
        return rootView;
    }

    @Override
    public void onStart() {
        // The fab, tabs, keyboard and bottom bar belong to the activity and are shared.
        // EditPlaylistFragment changes the fab and hides the tabs, so this method restores them
        // each time the screen starts.
        mainActivity.changeFabImgOnChangeFragment(R.drawable.ic_add_black_24dp);
        mainActivity.tabsVisibility(true);
        mainActivity.setFabOnClickListener(fabOnClickListener);
        mainActivity.hideKeyboard();
        mainActivity.hideBottomAppbar();
        super.onStart();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items already in the menu, so only the edit menu shows.
        menu.clear();
        inflater.inflate(R.menu.edit_menu, menu);

        //noinspection ConstantConditions
        SearchManager searchManager = (SearchManager) mainActivity.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // With no width limit, the expanded search view can fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(onQueryTextListener);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(mainActivity.getComponentName()));

        if (lastQuery != null && lastQuery.length() > 0) {
            // Setting the query fires onQueryTextChange, which filters the pages again, and then
            // submits it. Clearing lastQuery afterwards means later menu rebuilds do not apply it
            // again.
            searchView.setQuery(lastQuery, true);
            searchView.setIconified(false);
            lastQuery = "";
        }

        mainActivity.setToolbarTitle(getString(R.string.editModeToolbarTitle));
        mainActivity.enableViews(true);
    }

    /**
     * Refreshes the row in the page at tabIndex, and in page 0 when tabIndex is not 0. Pages that
     * are not registered come back null and are skipped.
     */
    public void notifyItemChanged(int tabIndex, PlayList playlist){
        if (mPlaylistCategoryPagerAdapter != null){
            PlaylistCategoryObjectFragment playlistCategoryObjectFragment;

            playlistCategoryObjectFragment = (PlaylistCategoryObjectFragment) mPlaylistCategoryPagerAdapter.getRegisteredFragment(tabIndex);
            if (playlistCategoryObjectFragment != null){
                playlistCategoryObjectFragment.notifyItemChanged(playlist);
            }
            if (tabIndex != 0){
                playlistCategoryObjectFragment = (PlaylistCategoryObjectFragment) mPlaylistCategoryPagerAdapter.getRegisteredFragment(0);
                if (playlistCategoryObjectFragment != null){
                    playlistCategoryObjectFragment.notifyItemChanged(playlist);
                }
            }

            Timber.v("notifyItemChanged: tabIndex: %d playlist: %s", tabIndex, playlist.getName());
        }
    }

    /**
     * Each page gets its shownDataset rebuilt from the activity, using the page's own query, its
     * tab name and the inverse of its edit-page flag. The insert position is the playlist's index
     * in that new list.
     */
    public void notifyItemInserted(int tabIndex, PlayList playlist){
        if (mPlaylistCategoryPagerAdapter != null){
            PlaylistCategoryObjectFragment playlistCategoryObjectFragment;

            playlistCategoryObjectFragment = (PlaylistCategoryObjectFragment) mPlaylistCategoryPagerAdapter.getRegisteredFragment(tabIndex);
            if (playlistCategoryObjectFragment != null){
                playlistCategoryObjectFragment.shownDataset = mainActivity.getShownDataset(playlistCategoryObjectFragment.getQuery(), playlistCategoryObjectFragment.getTabName(), !playlistCategoryObjectFragment.isEditPageView());
                playlistCategoryObjectFragment.notifyItemInserted(playlistCategoryObjectFragment.shownDataset.indexOf(playlist));
            }

            if (tabIndex != 0){
                playlistCategoryObjectFragment = (PlaylistCategoryObjectFragment) mPlaylistCategoryPagerAdapter.getRegisteredFragment(0);
                if (playlistCategoryObjectFragment != null){
                    playlistCategoryObjectFragment.shownDataset = mainActivity.getShownDataset(playlistCategoryObjectFragment.getQuery(), playlistCategoryObjectFragment.getTabName(), !playlistCategoryObjectFragment.isEditPageView());
                    playlistCategoryObjectFragment.notifyItemInserted(playlistCategoryObjectFragment.shownDataset.indexOf(playlist));
                }
            }

            Timber.v("notifyItemInserted: tabIndex: %d playlist: %s", tabIndex, playlist.getName());
        }
    }

    /**
     * Same page-plus-page-0 pattern, but redraws the whole list instead of one row.
     */
    public void notifyDataSetChanged(int tabIndex){
        if (mPlaylistCategoryPagerAdapter != null) {
            PlaylistCategoryObjectFragment playlistCategoryObjectFragment;

            playlistCategoryObjectFragment = (PlaylistCategoryObjectFragment) mPlaylistCategoryPagerAdapter.getRegisteredFragment(tabIndex);
            if (playlistCategoryObjectFragment != null){
                playlistCategoryObjectFragment.notifyDataSetChanged();
            }
            if (tabIndex != 0){
                playlistCategoryObjectFragment = (PlaylistCategoryObjectFragment) mPlaylistCategoryPagerAdapter.getRegisteredFragment(0);
                if (playlistCategoryObjectFragment != null){
                    playlistCategoryObjectFragment.notifyDataSetChanged();
                }
            }
            Timber.v("notifyDataSetChanged: Fragment: EditFragment; tabIndex: %d", tabIndex);
        }

    }

    /**
     * The 400 ms delay gives the pager time to create the target page; if the page is still not
     * registered when this runs, for example because the screen was left, nothing is scrolled.
     */
    public void scrollTo(final int tabPosition, final PlayList playList) {
                // A no-argument Handler binds to the calling thread's Looper, so this must be
                // called from a Looper thread such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlaylistCategoryObjectFragment playlistCategoryObjectFragment = (PlaylistCategoryObjectFragment) mPlaylistCategoryPagerAdapter.getRegisteredFragment(tabPosition);
                        if (playlistCategoryObjectFragment != null){
                            playlistCategoryObjectFragment.scrollTo(playList);
                        }
                    }
                }, 400);
    }

    /**
     * Gives an empty string until onCreateOptionsMenu has created the search view.
     */
    public String getSearchViewQuery(){
        if (searchView != null){
            return searchView.getQuery().toString();
        }
        return "";
    }

}
