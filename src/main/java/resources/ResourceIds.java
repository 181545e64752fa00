/*
 * Holds one integer constant, assigned once in a static initializer when the class loads.
 */
package resources;

public final class ResourceIds {
    public static final int RESOURCE_ID;

    static {
        RESOURCE_ID = 2131231111;
    }
}
