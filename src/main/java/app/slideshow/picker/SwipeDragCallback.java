package app.slideshow.picker;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * SwipeDragCallback handling ItemTouchHelper's drag and swipe events.
 */
public class SwipeDragCallback extends ItemTouchHelper.Callback {

    /**
     * Touch events listener.
     */
    public final ItemTouchListener listener;
    /**
     * Swipe enabled/disabled
     */
    public boolean swipeEnabled;
    /**
     * Long press to drag enabled/disabled
     */
    public boolean longPressEnabled;

    /**
     * Instantiates a new Swipe drag callback.
     *
     * @param listener         the listener
     * @param swipeEnabled     the swipe enabled
     * @param longPressEnabled the long press drag enabled
     */
    public SwipeDragCallback(ItemTouchListener listener, boolean swipeEnabled, boolean longPressEnabled) {
        this.listener = listener;
        this.swipeEnabled = swipeEnabled;
        this.longPressEnabled = longPressEnabled;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores the alpha that onChildDraw lowers while swiping.
        viewHolder.itemView.setAlpha(1f);
        // Tells the holder that the drag or swipe has ended, after the default cleanup.
        if (viewHolder instanceof TouchStateListener) {
            ((TouchStateListener) viewHolder).onClear();
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int dragFlags;
        int swipeFlags;
        // Grids drag in all four directions and never swipe. A zero swipeFlags disables swiping
        // whatever swipeEnabled says.
        if (layoutManager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.START | ItemTouchHelper.END;
            swipeFlags = 0;
        } else if (layoutManager != null && layoutManager.canScrollHorizontally()) {
            dragFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        } else {
            // Vertical lists, and a missing layout manager, drag vertically and swipe sideways.
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressEnabled;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades in proportion to the offset along the swipe. For example, dX 270 on a
            // 1080-wide item gives alpha 0.75, and a full-width offset gives 0. A swipe moves
            // along one axis, so the other offset is 0.
            final float alpha = 1 - Math.abs(dX) / (float) viewHolder.itemView.getWidth()
                    - Math.abs(dY) / (float) viewHolder.itemView.getHeight();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
            viewHolder.itemView.setTranslationY(dY);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Items are never moved across view types.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The listener decides whether the move happened. Returning true lets the drag continue
        // from the new position.
        return listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a drag or swipe start is forwarded. When the state goes idle, the holder is
        // notified through clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof TouchStateListener) {
                ((TouchStateListener) viewHolder).onSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Passes the position at swipe time. The listener is expected to remove or restore the
        // item.
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    /**
     * The interface Item touch listener.
     */
    public interface ItemTouchListener {
        /**
         * Callback invoked when item is swiped.
         *
         * @param index the index
         */
        void onItemSwiped(int index);

        /**
         * Callback invoked when item is dragged to a new position.
         *
         * @param fromIndex original index
         * @param toIndex   new index
         * @return true if moved succesfully
         */
        boolean onItemMove(int fromIndex, int toIndex);
    }

    /**
     * The interface Touch state listener. To be implemented by RecyclerView.ViewHolder
     */
    public interface TouchStateListener {
        /**
         * Callback invoked when selected.
         */
        void onSelected();

        /**
         * Callback invoked when cleared.
         */
        void onClear();
    }
}
