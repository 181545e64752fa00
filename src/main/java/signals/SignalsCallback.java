/*
 * Receives a collection's result: the signals string on success, or an error message.
 */
package signals;

public interface SignalsCallback {
    void onSignalsCollected(String signals);

    void onSignalsCollectionFailed(String errorMessage);
}
