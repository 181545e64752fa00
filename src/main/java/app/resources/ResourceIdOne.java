package app.resources;

/**
 * Lớp đại diện cho một ID tài nguyên.
 */
public final class ResourceIdOne {
    /**
     * Fixed value used as a resource id.
     */
    public static final int resId = 2130837538;
}
