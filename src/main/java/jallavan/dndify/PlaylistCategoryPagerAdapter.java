/*
 * Supplies the ViewPager pages for the playlist category tabs: page 0 is "All" and each later page
 * is one category from MainActivity, in the TreeSet's sorted order. The constructor flag picks the
 * play or edit category set and is passed to each page, inverted, as IsEditPageView. Pages created
 * by instantiateItem are kept in registeredFragments by position and dropped in destroyItem, so
 * getRegisteredFragment returns only pages that currently exist, or null.
 */
package jallavan.dndify;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.TreeSet;

import timber.log.Timber;

public class PlaylistCategoryPagerAdapter extends FragmentStatePagerAdapter {
    SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private MainActivity mainActivity;
    private boolean isPlayFragment;

    public PlaylistCategoryPagerAdapter(FragmentManager fm, MainActivity mainActivity, boolean isPlayFragment) {
        super(fm);
        this.mainActivity = mainActivity;
        this.isPlayFragment = isPlayFragment;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new PlaylistCategoryObjectFragment();
        Bundle args = new Bundle();
        // The page title doubles as the tab name that the fragment filters by.
        args.putString("TabName", (String) getPageTitle(i));
        args.putBoolean("IsEditPageView", !isPlayFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // One more than the number of categories, for the leading All page.
        return mainActivity.getCategories(isPlayFragment).size() + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(position == 0){
            return "All";
        } else{
            TreeSet<String> categories = mainActivity.getCategories(isPlayFragment);
            // Position 2 maps to arr[1], the second category in sorted order; a position past the
            // end falls through to the logged placeholder title.
            String[] arr = categories.toArray(new String[categories.size()]);
            if(position - 1 < arr.length){
                return arr[position - 1];
            }
        }
        Timber.e(new ArrayIndexOutOfBoundsException(), "Out of bounds!");
        return "Out of bounds";
    }

    /**
     * Skipping the superclass call drops any saved page states, so pages are built fresh by
     * getItem after recreation.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Do Nothing
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

}
