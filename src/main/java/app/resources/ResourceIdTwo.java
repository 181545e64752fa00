package app.resources;

/**
 * Lớp đại diện cho một ID tài nguyên.
 */
public final class ResourceIdTwo {
    /**
     * Fixed value used as a resource id.
     */
    public static final int resId = 2131231710;
}
