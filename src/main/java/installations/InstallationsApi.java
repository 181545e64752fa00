/*
 * Declares two asynchronous calls: one returns a token, with an optional forced refresh, and one
 * returns an ID.
 */
package installations;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

public interface InstallationsApi {

    @NonNull
    Task<com.google.firebase.installations.g_2> getToken(boolean forceRefresh);

    @NonNull
    Task<String> getId();
}
