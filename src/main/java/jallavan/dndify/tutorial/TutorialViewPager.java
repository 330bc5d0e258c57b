/*
 * A ViewPager with an on-by-default flag that blocks swipe paging.
 */
package jallavan.dndify.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; paging from code still works.
 */
public class TutorialViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public TutorialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the flag is off, both touch methods return false without calling super, so the
        // pager neither takes gestures from its children nor turns pages; setCurrentItem still
        // works.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
