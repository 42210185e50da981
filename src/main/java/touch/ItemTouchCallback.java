/*
 * Connects ItemTouchHelper to the adapter and to the rows. Every row may be dragged vertically and
 * swiped horizontally, and each move or swipe reaches the adapter as adapter positions. Holders
 * that implement ItemTouchHolder are told when a drag or swipe picks them up and when it ends.
 */
package touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dragdrop.ItemTouchAdapter;
import dragdrop.ItemTouchHolder;

/**
 * Drags rows up and down and swipes them away, passing each move and swipe to the adapter and the
 * pick-up and release to the row.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag directions come first and swipe directions second; START and END follow the layout
        // direction, so a swipe works either way in both left-to-right and right-to-left layouts.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Positions are read at the moment of each move, so dragging row 2 over row 3 reports (2,
        // 3); the adapter must reorder and notify, or the next move sees stale positions.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells the helper the move happened, so it keeps dragging the row from its
        // new slot.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // IDLE arrives when a gesture ends and carries no holder, so only the start of a drag or
        // swipe notifies the row.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHolder) {
            ((ItemTouchHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs once the gesture and its animation finish, which is when the row is let
        // go.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHolder) {
            ((ItemTouchHolder) viewHolder).onItemClear();
        }
    }
}
