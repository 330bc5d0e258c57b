/*
 * Feeds the tutorial pager by building a welcome or info fragment for each slide, according to its
 * type. It also keeps a map from position to fragment for the pages currently instantiated. The
 * map lets the activity reach the welcome slide and lets youtubeReady reach live slides to enable
 * their video buttons.
 */
package jallavan.dndify.tutorial;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TutorialViewPagerAdapter extends FragmentStatePagerAdapter {

    List<TutorialSlideObject> tutorialSlideObjects;
    /**
     * Entries exist only between instantiateItem and destroyItem, so a lookup for a page that is
     * not instantiated returns null.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public TutorialViewPagerAdapter(@NonNull FragmentManager fm, List<TutorialSlideObject> tutorialSlideObjects) {
        super(fm);
        this.tutorialSlideObjects = tutorialSlideObjects;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // position indexes the activity's list directly, and getCount bounds it to the list size.
        TutorialSlideObject object = tutorialSlideObjects.get(position);
        if (object.getType() == TutorialSlideObject.Type.WELCOME)
            return TutorialWelcomeSlide.newInstance(
                    object.title,
                    object.description,
                    object.drawableId);
        else
            return TutorialInfoSlide.newInstance(
                    object.title,
                    object.description,
                    object.youtubeId,
                    object.drawableId);
    }

    @Override
    public int getCount() {
        return tutorialSlideObjects.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        // Stored after super returns, since super may hand back a restored fragment, so the map
        // holds the instance actually shown.
        registeredFragments.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public void youtubeReady() {
        for (int i = 0; i < registeredFragments.size(); i++) {
            int id = registeredFragments.keyAt(i);
            // The cast holds for both slide kinds because the welcome slide extends the info
            // slide; its button field stays null, so the call does nothing for it.
            TutorialInfoSlide infoSlide = (TutorialInfoSlide) registeredFragments.get(id);
            infoSlide.enableVideoButton(true);

        }
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
