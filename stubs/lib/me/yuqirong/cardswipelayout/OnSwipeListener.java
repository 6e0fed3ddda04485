// Stand-in for the CardSwipeLayout library (not served by any registry): what a card swipe reports.
package me.yuqirong.cardswipelayout;

import android.support.v7.widget.RecyclerView;

public interface OnSwipeListener<T> {

    /** While the top card is dragged: ratio from -1 (far left) to 1 (far right), direction LEFT or RIGHT of ItemTouchHelper, 0 when centred. */
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    /** The top card was swiped away; t is the item taken out of the list. */
    void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int direction);

    /** The last card was swiped away. */
    void onSwipedClear();
}
