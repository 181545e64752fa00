/*
 * Builds one radio button per entry of language_names and checks the one whose language_values
 * entry matches the stored setting. It then saves the picked value and closes the screen.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.db.BatteryDoctorDatabase;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;

/**
 * Lets the user pick the app language. The choice is stored as COLUMN_SETTING_LANGUAGE ("N/A" for
 * the system language, else "lang" or "lang country"); the screens apply it when they resume.
 */
public class ActivityLanguage extends AppCompatActivity {

    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private BatteryDoctorDatabase settingsStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        settingsStore = new BatteryDoctorDatabase(this);
        findViewById(R.id.btn_language_back).setOnClickListener(v -> finish());

        // The names and values arrays must be the same length and in the same order, since index i
        // pairs them.
        String[] names = getResources().getStringArray(R.array.language_names);
        String[] values = getResources().getStringArray(R.array.language_values);
        String current = settingsStore.getString("COLUMN_SETTING_LANGUAGE");
        RadioGroup group = findViewById(R.id.rg_language);
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1 so none is 0, and checkedId - 1 maps straight back to the array
            // index: the third button has id 3 and saves values[2].
            button.setId(i + 1);
            button.setText(names[i]);
            group.addView(button);
            // If the stored value matches no entry, for example because it was never set, no
            // button starts checked.
            if (values[i].equals(current)) {
                group.check(button.getId());
            }
        }
        // The listener is attached only after the loop, so checking the current language while
        // building does not save it or close the screen.
        group.setOnCheckedChangeListener((g, checkedId) -> {
            settingsStore.updateStringSetting("COLUMN_SETTING_LANGUAGE", values[checkedId - 1]);
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        settingsStore.close();
        super.onDestroy();
    }
}
