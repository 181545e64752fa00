package listener;

/**
 * Told of the flat rows that appear or vanish when a group expands or collapses.
 */
public interface ItemRangeListener {
    /**
     * start is a flat row index; count rows follow it.
     */
    void onItemsInserted(int start, int count);

    void onItemsRemoved(int start, int count);
}
