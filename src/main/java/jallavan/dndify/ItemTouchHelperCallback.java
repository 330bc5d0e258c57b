/*
 * Drives RecyclerView drag and swipe handling for a PlaylistAdapter. Moves and swipes are
 * forwarded to the adapter by adapter position, and view holders that implement
 * ItemTouchHelperViewHolder are told when a gesture starts and ends. Long-press drag and swipe are
 * both turned off, so a gesture begins only when the helper is told from code to start one.
 */
package jallavan.dndify;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper Callback
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public PlaylistAdapter mAdapter;

    public ItemTouchHelperCallback(PlaylistAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    /**
     * Enable or disable swipe to dismiss feature. Returns false to disable
     * @return The value of the swipe feature
     */
    @Override
    public boolean isItemViewSwipeEnabled() { return false; }
    /**
     * Enable or disable drag&drop. Returns false to disable
     * @return The value of the drag&drop feature
     */
    @Override
    public boolean isLongPressDragEnabled() { return false; }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe directions are still declared, but with swiping disabled they take effect only
        // through a swipe started from code; dragging is limited to up and down.
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The adapter's boolean result is ignored and true is returned, so the helper always
        // treats the move as done.
        this.mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        this.mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The holder is notified only when a drag or swipe begins, not when the state returns to
        // idle; the end of the gesture is handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
