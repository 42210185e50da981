/*
 * Implemented by view holders that want pick-up and release calls; ItemTouchCallback skips any
 * holder that does not implement it.
 */
package dragdrop;

/**
 * A row told when it is picked up for a drag or swipe and when it is let go.
 */
public interface ItemTouchHolder {
    void onItemSelected();

    void onItemClear();
}
