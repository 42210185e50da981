/*
 * One-method callback through which a row hands over its own view holder to be dragged.
 */
package dragdrop;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts dragging a list row, e.g. when its drag handle is touched.
 */
public interface DragStarter {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
