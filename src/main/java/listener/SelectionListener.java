package listener;

/**
 * Told of a click on a flat list row; returns true when the row ends up selected.
 */
public interface SelectionListener {
    /**
     * flatPos indexes group headers and visible child rows in one sequence.
     */
    boolean onItemClick(int flatPos);
}
