/*
 * Shows the privacy policy layout, with a back button that closes the screen.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

/**
 * Shows the privacy policy text.
 */
public class ActivityPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        // Back only finishes this activity and returns to the caller.
        findViewById(R.id.btn_policy_back).setOnClickListener(v -> finish());
    }
}
