package bralarix.cleanmaster.batterysaver.batterydoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.db.BatteryDoctorDatabase;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;

/**
 * Settings of the toolbar notification that BatteryDoctorService draws: its style
 * (COLUMN_NOTIFICATION_TYPE), small icon (COLUMN_NOTIFICATION_ICON_TYPE: battery or RAM percent)
 * and background (COLUMN_NOTIFICATION_THEME_TYPE: none, light, dark). Each change is stored and
 * the service is asked to redraw the toolbar.
 */
public class ActivityNotificationToolbar extends AppCompatActivity {

    private BatteryDoctorDatabase settingsStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_toolbar);
        settingsStore = new BatteryDoctorDatabase(this);
        findViewById(R.id.btn_toolbar_back).setOnClickListener(v -> finish());

        // Stored indices follow the order of the button ids passed, so reordering them changes
        // what saved values mean.
        bindChoice(R.id.rg_toolbar_style, "COLUMN_NOTIFICATION_TYPE", R.id.rb_toolbar_style_1, R.id.rb_toolbar_style_2);
        bindChoice(R.id.rg_toolbar_icon, "COLUMN_NOTIFICATION_ICON_TYPE", R.id.rb_toolbar_icon_battery, R.id.rb_toolbar_icon_ram);
        bindChoice(R.id.rg_toolbar_theme, "COLUMN_NOTIFICATION_THEME_TYPE",
                R.id.rb_toolbar_theme_default, R.id.rb_toolbar_theme_light, R.id.rb_toolbar_theme_dark);
    }

    /**
     * The stored value is the index of the checked button.
     */
    private void bindChoice(int groupId, String key, int... buttonIds) {
        RadioGroup group = findViewById(groupId);
        // Out-of-range stored values are clamped: 5 with three buttons checks the third, -1 checks
        // the first.
        group.check(buttonIds[Math.min(Math.max(settingsStore.getInt(key), 0), buttonIds.length - 1)]);
        // The listener is attached after the initial check, so restoring the saved choice neither
        // stores nor broadcasts.
        group.setOnCheckedChangeListener((g, checkedId) -> {
            for (int i = 0; i < buttonIds.length; i++) {
                if (buttonIds[i] == checkedId) {
                    settingsStore.updateIntSetting(key, i);
                }
            }
            // The broadcast goes out after the new index is stored, so a redraw reads the new
            // choice.
            Intent intentUpdate = new Intent("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
            intentUpdate.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
            sendBroadcast(intentUpdate);
        });
    }

    @Override
    protected void onDestroy() {
        settingsStore.close();
        super.onDestroy();
    }
}
