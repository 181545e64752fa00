package bralarix.cleanmaster.batterysaver.batterydoctor.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.db.BatteryDoctorDatabase;
import app.dialog.DialogManager;

/**
 * Hosts a permission prompt started from outside a screen: the write-settings prompt, or with
 * PERMISSION_LOCK_SCREEN the overlay prompt. DialogManager finishes this activity with the prompt.
 */
public class ActivityRequestPermission extends AppCompatActivity {

    private BatteryDoctorDatabase settingsStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogManager dialogManager = new DialogManager(this);
        if (getIntent().getBooleanExtra("PERMISSION_LOCK_SCREEN", false)) {
            // The store is opened only on this branch, which is why onDestroy checks it for null.
            settingsStore = new BatteryDoctorDatabase(this);
            // NEW_VALUE_15 is the overlay prompt's "don't show again".
            if (settingsStore.getBoolean("NEW_VALUE_15")) {
                // With "don't show again" set, the activity closes without a prompt.
                finish();
                return;
            }
            dialogManager.showOverlayPermission(false, settingsStore);
        } else {
            // The write-settings prompt gets no store.
            dialogManager.showWriteSettingRequest(null);
        }
    }

    @Override
    protected void onDestroy() {
        if (settingsStore != null) {
            settingsStore.close();
        }
        super.onDestroy();
    }
}
