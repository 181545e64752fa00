package applock.ui;

/**
 * Receives a tapped app row's group index and its index within that group.
 */
public interface OnLockClickListener {
    void onLockClick(int groupPos, int childPos);
}
