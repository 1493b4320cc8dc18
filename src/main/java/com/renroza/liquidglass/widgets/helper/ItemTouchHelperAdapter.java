package com.renroza.liquidglass.widgets.helper;

/**
 * An adapter whose rows can be dragged to a new place (and swiped away) through
 * {@link ItemTouchHelperCallback}.
 */
public interface ItemTouchHelperAdapter {

    /** Moves the row at fromPosition to toPosition; true when the move was made. */
    boolean onItemMove(int fromPosition, int toPosition);

    /** Called when the row at position was swiped away. */
    void onItemDismiss(int position);
}
