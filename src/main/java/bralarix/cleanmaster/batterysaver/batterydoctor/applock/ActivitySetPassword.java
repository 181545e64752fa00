/*
 * Walks the user through setting the app-lock pattern and a security question, in one of three
 * modes chosen by intent extras. In create mode the user draws a new pattern, repeats it in a
 * confirm view, then picks a question and answer, and submitSecurityAnswer saves all three, turns
 * on the lock service flag and opens ActivityAppsLockHome. Edit mode first requires the stored
 * pattern in an old-pattern view, then follows the same steps but does not open the home screen.
 * Reset mode starts with the security question; once the stored question and answer match, the
 * user draws and confirms a new pattern, and only that pattern is saved. Progress is tracked in
 * shared boolean flags that the pattern callbacks, the Next and Cancel buttons and resetSetupState
 * read and change.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.applock;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.Spinner;
import com.safedk.android.utils.Logger;

import app.dialog.AppUtils;
import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.PatternsUnlockView;

import toast.ToastBuilder;
import toast.Toaster;

import app.db.BatteryDoctorDatabase;

import applock.ui.StringSpinnerAdapter;

public class ActivitySetPassword extends AppCompatActivity {
    public EditText answerInput;
    public PatternsUnlockView oldPatternView;
    public PatternsUnlockView newPatternView;
    public PatternsUnlockView confirmPatternView;
    public Spinner questionSpinner;
    public TextView titleText;
    public TextView noticeText;
    public FrameLayout backButton;
    public FrameLayout cancelResetButton;
    public FrameLayout nextButton;
    // While true the cancel button closes the screen instead of restarting the setup
    public boolean cancelExits = true;
    /**
     * Set when the confirm view matches patternPassword, which opens the next step. It is cleared
     * again on leaving the pattern step or on a reset.
     */
    public boolean patternConfirmed = false;
    /**
     * True once create or edit mode has moved from the patterns to the question layout. From then
     * on, Next submits the answer.
     */
    public boolean questionStep = false;
    /**
     * Read from the FLAG_RESET_PASSWORD extra and fixed for the life of the screen.
     */
    public boolean resetMode = false;
    /**
     * Read from the FLAG_EDIT_PASSWORD extra. If both extras are true, bindViews applies the reset
     * layout and then the edit layout over it.
     */
    public boolean editMode = false;
    /**
     * Set when the old pattern matches. The old view's cleared callback reads it to decide whether
     * to move on to the new-pattern view.
     */
    public boolean oldPatternMatched = false;
    public TextView cancelResetText;
    public TextView nextText;
    private String confirmPattern;
    private FontManager fontHelper;
    private BatteryDoctorDatabase settings;
    /**
     * In edit mode this holds the stored pattern during the old-pattern check and is emptied on a
     * match. After that it holds the newly drawn pattern, which is the value that gets saved.
     */
    private String patternPassword;
    private LinearLayout questionLayout;
    private LinearLayout contentLayout;

    /**
     * An empty answer is rejected with a toast before anything else. In reset mode the selected
     * question text and the typed answer are both checked against storage by exact string
     * equality, so a different question with the right answer still fails. In the other modes the
     * pattern, question and answer are saved and the screen closes.
     */
    private void submitSecurityAnswer() {
        if (answerInput.getText().toString().length() == 0) {
            Toaster.show(ToastBuilder.create(ActivitySetPassword.this)
                    .setMessage(R.string.new_answer_is_not_empty)
                    .setButtonText(R.string.bd_close)
                    .setTypeface(fontHelper.getProductSansRegular())
                    .setBackgroundColor(Color.parseColor("#FF8A80"))
                    .setDuration(ToastBuilder.Duration.LENGTH_SHORT));
            return;
        }
        if (resetMode) {
            String storedQuestion = settings.getString("KEY_QUESTION");
            // The question is stored and compared as the visible text of the spinner item, not as
            // its position.
            String currentQuestion = questionSpinner.getSelectedItem().toString();
            boolean isQuestionMatch = storedQuestion.equals(currentQuestion);
            boolean isAnswerMatch = settings.getString("KEY_ANSWER").equals(answerInput.getText().toString());

            if (isQuestionMatch && isAnswerMatch) {
                // On a match, the screen switches to the new-pattern step with Next dimmed. On a
                // mismatch, only the answer box is cleared.
                questionLayout.setVisibility(View.GONE);
                newPatternView.setVisibility(View.VISIBLE);
                confirmPatternView.setVisibility(View.GONE);
                titleText.setText(R.string.pc_pattern_change_head);
                noticeText.setText(R.string.pc_lock_pattern_prompt);
                nextButton.setBackgroundResource(R.drawable.btn_dim);
                nextButton.requestLayout();
                nextText.setTextColor(getResources().getColor(R.color.color_text_item_setting));
            } else {
                answerInput.setText("");
                Toaster.show(ToastBuilder.create(ActivitySetPassword.this)
                        .setMessage(R.string.new_question_or_answer_do_not_match)
                        .setButtonText(R.string.bd_close)
                        .setTypeface(fontHelper.getProductSansRegular())
                        .setBackgroundColor(Color.parseColor("#FF8A80"))
                        .setDuration(ToastBuilder.Duration.LENGTH_SHORT));
            }
        } else {
            settings.updateStringSetting("KEY_PASSWORD", patternPassword);
            settings.updateStringSetting("KEY_QUESTION", questionSpinner.getSelectedItem().toString());
            settings.updateStringSetting("KEY_ANSWER", answerInput.getText().toString());

            // Only a first-time setup switches the lock service flag on and opens the lock home
            // screen. An edit just saves and returns.
            if (!editMode) {
                settings.updateBooleanSetting("KEY_APP_LOCKER_SERVICE", true);
                safeStartActivity(ActivitySetPassword.this, new Intent(ActivitySetPassword.this, ActivityAppsLockHome.class));
            }
            finish();
        }
    }

    /**
     * Needs fontHelper and the text views already set, so it runs after bindViews.
     */
    private void applyTextFonts() {
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.title_name));
        fontHelper.applyProductSansRegular(titleText);
        fontHelper.applyProductSansBold(cancelResetText);
        fontHelper.applyProductSansBold(nextText);
        fontHelper.applyProductSansRegular(noticeText);
    }

    /**
     * Next does different things by mode and flags. In reset mode it saves just the pattern once
     * patternConfirmed is set, and otherwise checks the question. In the other modes a confirmed
     * pattern advances to the question step, and in the question step Next submits. Before a
     * pattern is confirmed, Next does nothing in create or edit mode.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_cancel_reset:
                    if (cancelExits) {
                        finish();
                    } else {
                        resetSetupState();
                    }
                    break;
                case R.id.btn_next:
                    if (resetMode) {
                        if (patternConfirmed) {
                            // The security answer was already checked earlier in reset mode, so
                            // only the new pattern is written here.
                            settings.updateStringSetting("KEY_PASSWORD", patternPassword);
                            finish();
                        } else {
                            submitSecurityAnswer();
                        }
                    } else if (patternConfirmed) {
                        questionStep = true;
                        // Cleared so that a second Next press falls through to the questionStep
                        // branch and submits, instead of re-entering this branch.
                        patternConfirmed = false;

                        titleText.setText(R.string.new_set_a_security_question);
                        noticeText.setText(R.string.new_set_a_security_question_detail);

                        confirmPatternView.setVisibility(View.GONE);
                        questionLayout.setVisibility(View.VISIBLE);

                        nextText.setText(R.string.sm_done);
                    } else if (questionStep) {
                        submitSecurityAnswer();
                    }
            }
        }
    };

    /**
     * Looks up the views, applies the starting layout for the mode and wires the pattern views as
     * a chain: old (edit mode only), then new, then confirm. resetMode and editMode must already
     * be read from the intent, and settings must exist because edit mode reads the stored pattern
     * here.
     */
    private void bindViews() {
        backButton = findViewById(R.id.btn_back);
        cancelResetButton = findViewById(R.id.btn_cancel_reset);
        nextButton = findViewById(R.id.btn_next);
        contentLayout = findViewById(R.id.view_content);
        answerInput = findViewById(R.id.edt_answer);
        oldPatternView = findViewById(R.id.lv_old_pass);
        newPatternView = findViewById(R.id.lv_new_pass);
        confirmPatternView = findViewById(R.id.lv_new_pass_again);
        questionSpinner = findViewById(R.id.spinner_question);
        titleText = findViewById(R.id.tv_create_new);
        noticeText = findViewById(R.id.tv_create_notice);
        questionLayout = findViewById(R.id.ll_security_question);
        cancelResetText = findViewById(R.id.tv_cancel_reset);
        nextText = findViewById(R.id.tv_next);

        backButton.setOnClickListener(clickListener);
        cancelResetButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        if (resetMode) {
            oldPatternView.setVisibility(View.GONE);
            newPatternView.setVisibility(View.GONE);
            confirmPatternView.setVisibility(View.GONE);
            questionLayout.setVisibility(View.VISIBLE);
            titleText.setText(R.string.bd_lk_pwd_reset_btn);
            noticeText.setText(R.string.new_please_select_and_answer_your_security_questions);
            nextButton.setBackgroundResource(R.drawable.bg_btn_bottom);
            nextButton.requestLayout();
            nextText.setTextColor(getResources().getColor(R.color.color_white));
        }

        if (editMode) {
            oldPatternView.setVisibility(View.VISIBLE);
            newPatternView.setVisibility(View.GONE);
            confirmPatternView.setVisibility(View.GONE);
            questionLayout.setVisibility(View.GONE);
            // The stored pattern is loaded into patternPassword so the old view can compare
            // against it.
            patternPassword = settings.getString("KEY_PASSWORD");
            titleText.setText(R.string.new_enter_old_password);
            noticeText.setVisibility(View.INVISIBLE);
        }

        oldPatternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternComplete(@NonNull int[] coordinates) {
                // The drawn dots are turned into a string by AppUtils.joinInts and compared with
                // the stored string.
                String enteredPattern = AppUtils.joinInts(coordinates);
                if (patternPassword.equals(enteredPattern)) {
                    // Emptied so the new-pattern step starts from a blank value. oldPatternMatched
                    // then lets the cleared callback advance.
                    patternPassword = "";
                    oldPatternMatched = true;
                    oldPatternView.clearPattern(true, false, true, 0L);
                } else {
                    oldPatternView.clearPattern(true, true, true, 0L);
                    titleText.setText(R.string.pc_pattern_change_not_match);
                }
            }

            @Override
            public void onPatternProgress(@NonNull int[] coordinates) {
                // Shows the release prompt as soon as the first dot is touched.
                if (coordinates.length == 1) {
                    titleText.setText(R.string.pc_release_finger);
                }
            }

            @Override
            public void onPatternCleared() {
                // The step change happens here rather than in onPatternComplete, so the view
                // switches only once the old pattern has been cleared.
                if (oldPatternMatched) {
                    oldPatternView.setVisibility(View.GONE);
                    newPatternView.setVisibility(View.VISIBLE);
                    titleText.setText(R.string.pc_pattern_change_head);
                    noticeText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setText(R.string.new_enter_old_password);
                }
            }
        });

        newPatternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternComplete(@NonNull int[] coordinates) {
                // Patterns of fewer than 3 dots are rejected and nothing is stored. For example, a
                // 2-dot pattern leaves patternPassword unchanged and shows the at-least-3-dots
                // prompt.
                if (coordinates.length < 3) {
                    newPatternView.clearPattern(false, false, false, 0L);
                    titleText.setText(R.string.pc_at_least_3dots);
                } else {
                    patternPassword = AppUtils.joinInts(coordinates);
                    newPatternView.clearPattern(true, false, true, 0L);
                    titleText.setText(R.string.pc_pattern_save);
                    // From now on, Cancel restarts the setup through resetSetupState instead of
                    // closing the screen.
                    cancelExits = false;
                    cancelResetText.setText(R.string.pc_reset);
                }
            }

            @Override
            public void onPatternProgress(@NonNull int[] coordinates) {
                if (coordinates.length == 1) {
                    titleText.setText(R.string.pc_release_finger);
                }
            }

            @Override
            public void onPatternCleared() {
                // This is the only place where the confirm view is made visible.
                titleText.setText(R.string.pc_pattern_change_confirm);
                newPatternView.setVisibility(View.GONE);
                confirmPatternView.setVisibility(View.VISIBLE);
            }
        });

        confirmPatternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternComplete(@NonNull int[] coordinates) {
                confirmPattern = AppUtils.joinInts(coordinates);
                // The confirm pattern must give the same joined string as the new one. A match
                // brightens Next and sets patternConfirmed. A mismatch clears the view for another
                // try and keeps patternPassword.
                if (patternPassword.equals(confirmPattern)) {
                    nextButton.setBackgroundResource(R.drawable.bg_btn_bottom);
                    nextButton.requestLayout();
                    nextText.setTextColor(getResources().getColor(R.color.color_white));
                    titleText.setText(R.string.pc_new_unlock_pattern);
                    confirmPatternView.clearPattern(true, false, false, 0L);
                    patternConfirmed = true;
                } else {
                    confirmPatternView.clearPattern(true, true, true, 0L);
                    titleText.setText(R.string.pc_pattern_change_not_match);
                }
            }

            @Override
            public void onPatternProgress(@NonNull int[] coordinates) {
                if (coordinates.length == 1) {
                    titleText.setText(R.string.pc_release_finger);
                }
            }

            // Left empty because, after confirmation, the flow continues through the Next button
            // and not through clearing.
            @Override
            public void onPatternCleared() {

            }
        });

        // Question choices come from a string array, and the displayed text is what gets saved and
        // later compared.
        StringSpinnerAdapter securityQuestionAdapter = new StringSpinnerAdapter(
                getApplicationContext(),
                R.layout.item_security_question_row_spn,
                getResources().getStringArray(R.array.security_question_arrays)
        );
        questionSpinner.setAdapter(securityQuestionAdapter);

        // Pressing Done on the keyboard calls submitSecurityAnswer directly, without waiting for
        // Next. Returning false lets the default Done handling run as well.
        answerInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitSecurityAnswer();
            }
            return false;
        });

        applyContentOrientation();
    }

    private void applyStatusBarStyle() {
        AppUtils.applyStatusBarColor(
                getWindow(),
                getApplicationContext(),
                findViewById(R.id.status_bar_background),
                getResources().getColor(R.color.color_very_peri)
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_very_peri_01));
        }

        ((ImageView) findViewById(R.id.img_back)).setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Lays the content out side by side in landscape and stacked in portrait, and centres the
     * question block. The cast requires questionLayout to sit inside a platform FrameLayout.
     */
    private void applyContentOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
        }
        android.widget.FrameLayout.LayoutParams layoutParams =
                (android.widget.FrameLayout.LayoutParams) questionLayout.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        questionLayout.setLayoutParams(layoutParams);
    }

    /**
     * Runs only when the activity handles configuration changes itself instead of being recreated,
     * and reapplies the orientation layout.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyContentOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_lock_set_password);
        // Both flags default to false, so starting the screen without extras means create mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            resetMode = extras.getBoolean("FLAG_RESET_PASSWORD", false);
            editMode = extras.getBoolean("FLAG_EDIT_PASSWORD", false);
        }
        settings = new BatteryDoctorDatabase(this);
        fontHelper = new FontManager(this);
        // Must come after reading the extras and creating settings and fontHelper, because
        // bindViews and applyTextFonts use them.
        bindViews();
        applyStatusBarStyle();
        applyTextFonts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Clears both pattern views and returns to the new-pattern step. In reset mode the passed
     * question check is kept, and only patternConfirmed and the views are reset. In the other
     * modes, Cancel goes back to closing the screen, the question step is left, and the answer and
     * spinner are cleared to the first question. patternPassword is not cleared here; it is
     * replaced when a new pattern of 3 or more dots is drawn.
     */
    public void resetSetupState() {
        newPatternView.clearPattern(false, false, false, 0L);
        confirmPatternView.clearPattern(false, false, false, 0L);

        if (resetMode) {
            patternConfirmed = false;
            questionLayout.setVisibility(View.GONE);
            newPatternView.setVisibility(View.VISIBLE);
            confirmPatternView.setVisibility(View.GONE);
            titleText.setText(R.string.pc_pattern_change_head);
            noticeText.setText(R.string.pc_lock_pattern_prompt);
            nextButton.setBackgroundResource(R.drawable.btn_dim);
            nextButton.requestLayout();
            nextText.setTextColor(getResources().getColor(R.color.color_text_item_setting));
        } else {
            cancelExits = true;
            patternConfirmed = false;
            questionStep = false;

            nextButton.setBackgroundResource(R.drawable.btn_dim);
            nextButton.requestLayout();
            cancelResetText.setText(R.string.sm_btn_cancel);
            titleText.setText(R.string.pc_pattern_change_head);
            nextText.setText(R.string.pc_button_confirm);

            newPatternView.setVisibility(View.VISIBLE);
            confirmPatternView.setVisibility(View.GONE);
            questionLayout.setVisibility(View.GONE);
            nextText.setTextColor(getResources().getColor(R.color.color_text_item_setting));

            answerInput.setText("");
            questionSpinner.setSelection(0);
        }
    }

    /**
     * Static version of the settings screen's listener helper. It logs a fixed debug line, ignores
     * a null intent and otherwise starts the activity.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }
}
