/*
 * Wraps FingerprintManager authentication, available from API 23, and relays each system callback
 * to a FingerprintListener. startAuthentication starts a scan only when hardware exists and a
 * fingerprint is enrolled, and keeps the CancellationSignal that cancelAuthentication later uses
 * to stop it.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

@TargetApi(23)
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    private final FingerprintManager fingerprintManager;
    private final FingerprintListener callback;
    private CancellationSignal cancellationSignal;

    public interface FingerprintListener {
        void onAuthenticated();
        void onAuthenticationFailed();
        void onError(int errorCode, CharSequence errString);
        void onAuthenticationHelp(CharSequence helpString);
    }

    public FingerprintHelper(FingerprintManager fingerprintManager, FingerprintListener callback) {
        this.fingerprintManager = fingerprintManager;
        this.callback = callback;
    }


    /**
     * Both checks are needed, because hardware with no enrolled fingerprint cannot authenticate.
     */
    private boolean isFingerprintAvailable() {
        return fingerprintManager.isHardwareDetected() &&
                fingerprintManager.hasEnrolledFingerprints();
    }

    public void startAuthentication() {
        // When unavailable it returns without any listener call, so the caller gets no error and
        // must check availability itself.
        if (!isFingerprintAvailable()) {
            return;
        }

        cancellationSignal = new CancellationSignal();
        // Passes no crypto object, flags 0 and no handler; this object receives the results.
        fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
    }

    public void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Clearing the field makes a second cancel call do nothing.
            cancellationSignal = null;
        }
    }


    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        callback.onError(errMsgId, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        callback.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // The help message id is dropped; only its text reaches the listener.
        callback.onAuthenticationHelp(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onAuthenticated();
    }
}
