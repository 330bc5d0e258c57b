/*
 * Receives drag moves and dismissals, by adapter position, from the touch callback.
 */
package jallavan.dndify;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    boolean onItemDismiss(int position);
}
