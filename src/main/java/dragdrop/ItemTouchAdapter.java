/*
 * Takes moves as a pair of from and to adapter positions, and swipes as the position of the
 * removed row.
 */
package dragdrop;

/**
 * An adapter whose rows can be moved and swiped away.
 */
public interface ItemTouchAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
