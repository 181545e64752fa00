package app.menu;

/**
 * Handed to a drawer item's click listener when the item is chosen; it carries the item's title.
 */
public class MenuItemEvent {
    /**
     * A string resource id, not the title text itself.
     */
    public final int titleRes;

    public MenuItemEvent(int titleRes) {
        this.titleRes = titleRes;
    }
}
