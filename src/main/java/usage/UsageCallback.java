/*
 * Receives the byte total computed by the size-counting tasks.
 */
package usage;

public interface UsageCallback {
    void onResult(long totalBytes);
}
