/*
 * Draws a drawable divider between items: getItemOffsets reserves a gap of the divider's height
 * above every item but the first, and onDraw paints the divider into that gap below each visible
 * child except the last.
 */
package jallavan.dndify;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider between items inside a recycler view.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration{

    private Drawable mDivider;

    public DividerItemDecoration(Drawable divider){
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The first adapter item gets no top gap, so no space is reserved above the list.
        if (parent.getChildAdapterPosition(view) == 0) {
            return;
        }

        // The gap equals the drawable's own height, so the drawable must report a positive
        // intrinsic height for anything to show.
        outRect.top = mDivider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stops one child short, so no divider follows the last visible child; with no children,
        // the bound is -1 and nothing is drawn.
        for (int i = 0; i < childCount-1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just below the child's bottom margin, filling the gap reserved
            // above the next item.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
