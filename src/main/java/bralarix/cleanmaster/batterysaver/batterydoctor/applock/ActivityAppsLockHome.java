/*
 * Runs the app-lock home screen, which has a lock panel that asks for an unlock pattern or
 * fingerprint and a home panel that lists launchable apps in three groups: locked, suggested and
 * other. Tapping an app row locks or unlocks that app through the lock repository. onCreate reads
 * whether to open on the lock panel, starts the lock service if the stored setting asks for it,
 * and builds the views and fingerprint auth. It then loads the app list on a background pool and
 * merges the results into the adapter's lists on the main thread. A correct pattern or fingerprint
 * swaps the lock panel for the home panel and may then prompt for missing usage-access or overlay
 * permission, while onResume puts the lock panel back when the user returns from elsewhere.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.applock;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.safedk.android.utils.Logger;

import app.db.BatteryDoctorDatabase;
import app.dialog.AppUtils;
import app.dialog.DialogManager;
import app.dialog.FingerprintHelper;
import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.service.AppsLockService;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.PatternsUnlockView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.AppGroup;
import model.AppInfo;

import applock.ui.AppGroupAdapter;

import app.locks.LockRepository;

public class ActivityAppsLockHome extends AppCompatActivity {

    private final String logTag = "BS_AppsLockHome";

    public LinearLayout homeView;
    public LinearLayout passwordView;
    private PatternsUnlockView patternView;
    private PatternsUnlockView vibratePatternView;
    private TextView forgotPasswordText;
    public RelativeLayout permissionNotice;

    private ImageView fingerprintImage;
    private RelativeLayout fingerprintLayout;
    private LottieAnimationView fingerprintAnimation;

    public FrameLayout backButton;
    private FrameLayout patternButton;
    private FrameLayout patternContainer;
    public FrameLayout settingButton;
    /**
     * Holds the groups in a fixed order: 0 locked, 1 suggested, 2 other. toggleAppLock indexes
     * into this list with the adapter's group position, so the order must match the order of the
     * adds in setupAppList.
     */
    private final ArrayList<AppGroup> groups = new ArrayList<>();
    private Animation shakeAnimation;
    private BatteryDoctorDatabase settings;
    /**
     * This list and the two below are handed to AppGroup once in setupAppList, so LoadAppsTask
     * fills them in place; assigning new lists would leave the adapter pointing at the old, empty
     * ones.
     */
    private final ArrayList<AppInfo> lockedApps = new ArrayList<>();
    private final ArrayList<AppInfo> suggestedApps = new ArrayList<>();
    private final ArrayList<AppInfo> otherApps = new ArrayList<>();

    private AppGroupAdapter adapter;
    private LockRepository lockRepository;
    //Flag để xác định trạng thái hiện tại.
    private boolean showLockScreen = false;
    /**
     * Set just before the settings screen is launched; onResume reads it and clears it so that
     * coming back from settings does not re-lock the screen.
     */
    public boolean openingSettings = false;
    private DialogManager permissionDialog;
    /**
     * Stays false until the first onResume, so the resume that follows onCreate never calls
     * resetLockState.
     */
    private boolean wasResumed = false;

    /**
     * True only when setupFingerprint found a secure keyguard and enrolled fingerprints; it stays
     * false when the activity opened on the home panel, because setupFingerprint then does
     * nothing.
     */
    private boolean fingerprintAvailable = false;
    /**
     * Set on a lockout error and never cleared in this class, so fingerprint stays off for the
     * rest of this activity instance and only the pattern is offered.
     */
    private boolean fingerprintLockedOut = false;

    /**
     * Registered in a field initializer so registration happens before the activity starts, as the
     * result API requires; its result goes to onPermissionResult, which moves on to the overlay
     * settings screen if that permission is still missing.
     */
    public final ActivityResultLauncher<Intent> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPermissionResult);

    /**
     * Used both by onPermissionResult and by the permission dialog; when it returns, it only
     * refreshes the permission banner.
     */
    private final ActivityResultLauncher<Intent> overlayLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onOverlayResult);

    private FingerprintHelper fingerprintHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_lock_home);

        // FLAG_SHOW_LOCK_SCREEN decides whether this launch opens on the lock panel; with no
        // extras it opens on the home panel.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showLockScreen = extras.getBoolean("FLAG_SHOW_LOCK_SCREEN", false);
        }
        settings = new BatteryDoctorDatabase(this);
        lockRepository = new LockRepository(this);

        // Starts the lock service only when it is enabled in settings and not already running;
        // from API 26 a service started this way has to go through startForegroundService.
        if (settings.getBoolean("KEY_APP_LOCKER_SERVICE")) {
            if (!AppUtils.isServiceRunning(this, AppsLockService.class)) {
                Intent serviceIntent = new Intent(this, AppsLockService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
            }
        }

        // Order matters: initViews creates the adapter that LoadAppsTask later notifies, and it
        // finds the fingerprint, pattern and hint views that setupFingerprint switches between.
        initViews();
        setupFingerprint();
        setupStatusBar();
        applyTitleFonts();
        // Runs on the shared thread pool instead of AsyncTask's default serial executor, so the
        // app scan does not queue behind other tasks.
        new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //Hiển thị màn hình đúng.
        if (showLockScreen) {
            // On the lock path only the banner is updated; the permission dialog is held back
            // until after a successful unlock, in checkPassword or showHomeRunnable.
            updatePermissionNoticeVisibility();
            passwordView.setVisibility(View.VISIBLE);
            homeView.setVisibility(View.GONE);
            settingButton.setVisibility(View.GONE);
        } else {
            passwordView.setVisibility(View.GONE);
            homeView.setVisibility(View.VISIBLE);
            settingButton.setVisibility(View.VISIBLE);
            showPermissionNotice();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A second or later resume that did not come from this screen's settings button means the
        // user came back from elsewhere, so the lock panel is shown again even if it had been
        // unlocked.
        if (wasResumed && !openingSettings) {
            //Quay lại từ ứng dụng khác, hiện lại màn hình khóa.
            resetLockState();
        }
        wasResumed = true;
        openingSettings = false;
        // Refreshed on every resume because the user may have granted or revoked the permissions
        // in system settings meanwhile.
        updatePermissionNoticeVisibility();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows the banner when usage access is missing, or when overlay permission is missing on API
     * 23 and up; below API 23 overlay counts as granted.
     */
    public void updatePermissionNoticeVisibility() {
        boolean usageGranted = AppUtils.isUsageAccessGranted(this);
        boolean overlayGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(this);

        if (permissionNotice != null && (!usageGranted || !overlayGranted)) {
            permissionNotice.setVisibility(View.VISIBLE);
        } else {
            permissionNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the bold font to the title and grant texts and the regular font to the grant body
     * and the hint text.
     */
    private void applyTitleFonts() {

        FontManager fm = new FontManager(this);

        fm.applyProductSansBold((TextView) findViewById(R.id.title_name));
        fm.applyProductSansBold((TextView) findViewById(R.id.tv_grant_title));
        fm.applyProductSansBold((TextView) findViewById(R.id.tv_grant_now));

        fm.applyProductSansRegular((TextView) findViewById(R.id.tv_grant_content));
        fm.applyProductSansRegular((TextView) findViewById(R.id.tv_forgot_password));

    }

    /**
     * Builds the three groups over the shared lists while they are still empty, expands all three
     * and routes each row tap to toggleAppLock.
     */
    private void setupAppList() {
        RecyclerView recyclerView = findViewById(R.id.expandable_recycler_view);

        // Group 0: Locked
        groups.add(new AppGroup("", lockedApps));

        // Group 1: Suggestions
        groups.add(new AppGroup("", suggestedApps));

        // Group 2: Browse All
        groups.add(new AppGroup("", otherApps));

        adapter = new AppGroupAdapter(this, groups);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Expand tất cả group
        adapter.expandGroup(0);
        adapter.expandGroup(1);
        adapter.expandGroup(2);

        // The adapter reports group and child positions, which toggleAppLock resolves against the
        // groups list.
        adapter.setOnChildClickListener((groupPosition, childPosition) -> toggleAppLock(groupPosition, childPosition));
    }

    /**
     * Besides finding views, this wires every button to the shared clickListener, gives both
     * pattern views the same callbacks and lays them out for the current orientation.
     */
    private void initViews() {
        setupAppList();

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);

        patternContainer = findViewById(R.id.view_pattern_lock);
        fingerprintLayout = findViewById(R.id.view_fingerprint_lock);
        fingerprintImage = findViewById(R.id.img_fingerprint);
        fingerprintAnimation = findViewById(R.id.fingerprint_animation);

        //Chuyển từ fingerprint sang pattern lock
        patternButton = findViewById(R.id.btn_pattern_view);
        patternButton.setOnClickListener(clickListener);

        homeView = findViewById(R.id.view_app_lock_home);
        passwordView = findViewById(R.id.view_app_lock_pass);
        patternView = findViewById(R.id.lock_view);
        vibratePatternView = findViewById(R.id.lock_view_vibrate);
        forgotPasswordText = findViewById(R.id.tv_forgot_password);

        backButton = findViewById(R.id.btn_back);
        settingButton = findViewById(R.id.btn_setting);
        permissionNotice = findViewById(R.id.view_permission_notice);

        backButton.setOnClickListener(clickListener);
        settingButton.setOnClickListener(clickListener);
        permissionNotice.setOnClickListener(clickListener);
        forgotPasswordText.setOnClickListener(clickListener);

        // Anti-peeping is applied to both pattern views because either one may be the visible one,
        // depending on KEY_VIBRATE.
        if (settings.getBoolean("KEY_ANTI_PEEPING")) {
            patternView.setAntiPeeping(true);
            vibratePatternView.setAntiPeeping(true);
        }
        // A finished pattern is joined into a string of node indexes and checked against the
        // stored password; clearing the pattern puts back the hint text that a failed attempt
        // replaced.
        patternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternProgress(@NonNull int[] full1D) {
            }

            @Override
            public void onPatternComplete(@NonNull int[] full1D) {
                checkPassword(AppUtils.joinInts(full1D));
            }

            @Override
            public void onPatternCleared() {
                forgotPasswordText.setText(R.string.pc_lock_find_password);
                forgotPasswordText.setTextColor(getResources().getColor(R.color.color_patterns_forgot_pass));
            }
        });

        vibratePatternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternProgress(@NonNull int[] full1D) {
            }

            @Override
            public void onPatternComplete(@NonNull int[] full1D) {
                checkPassword(AppUtils.joinInts(full1D));
            }

            @Override
            public void onPatternCleared() {
                forgotPasswordText.setText(R.string.pc_lock_find_password);
                forgotPasswordText.setTextColor(getResources().getColor(R.color.color_patterns_forgot_pass));

            }
        });

        // Only one of the two pattern views is visible, chosen by KEY_VIBRATE; both carry
        // identical callbacks, so either one unlocks the same way.
        if (settings.getBoolean("KEY_VIBRATE")) {
            vibratePatternView.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
        } else {
            patternView.setVisibility(View.VISIBLE);
            vibratePatternView.setVisibility(View.GONE);
        }

        // Applies the current orientation at start, since onConfigurationChanged only covers later
        // changes.
        updateLayoutOrientation();
    }

    /**
     * Flips the row's selected flag and saves it through the repository. The row stays in its
     * group until the next load, so tapping an unlocked app in group 2 marks it selected and locks
     * it, but it only moves to group 0 after a reload; notifyDataSetChanged then redraws every
     * row.
     */
    private void toggleAppLock(int groupPosition, int childPosition) {
        AppInfo app = (AppInfo) groups.get(groupPosition).getItems().get(childPosition);

        if (app.selected) {
            app.selected = false;

            lockRepository.unlockApp(app);
        } else {
            app.selected = true;

            lockRepository.lockApp(app);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Whatever the overlay screen returns, only the banner is refreshed from the live permission
     * state.
     */
    private void onOverlayResult(ActivityResult result) {
        updatePermissionNoticeVisibility();
    }

    /**
     * Called only when the activity handles the configuration change itself, so the views keep
     * their state and just need their layout rules switched.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutOrientation();
    }

    /**
     * The forgot-password link opens the set-password screen in reset mode and also switches this
     * screen to the pattern panel, so the sensor stops listening. Tapping the permission banner
     * runs showPermissionNotice again.
     */
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pattern_view:
                showPatternUnlock();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_forgot_password:
                Intent passwordIntent = new Intent(getApplicationContext(), ActivitySetPassword.class);
                passwordIntent.putExtra("FLAG_RESET_PASSWORD", true);
                passwordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchActivity(this, passwordIntent);
                showPatternUnlock();
                break;
            case R.id.btn_setting:
                // Marks the launch so the next onResume does not treat the return from settings as
                // a return from another app.
                openingSettings = true;
                launchActivity(this, new Intent(getApplicationContext(), ActivityAppsLockSetting.class));
                break;
            case R.id.view_permission_notice:
                showPermissionNotice();
        }
    }

    /**
     * Scans the installed apps off the main thread into its own three lists and only touches the
     * adapter's lists in onPostExecute, which runs on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        // Filled in the background; the lists that the adapter shows change on the main thread only.
        private final ArrayList<AppInfo> locked = new ArrayList<>();
        private final ArrayList<AppInfo> suggested = new ArrayList<>();
        private final ArrayList<AppInfo> other = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            loadInstalledApps(locked, suggested, other);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Appends the results rather than replacing them, then sorts each group by AppInfo's
            // natural ordering before the adapter redraws.
            lockedApps.addAll(locked);
            suggestedApps.addAll(suggested);
            otherApps.addAll(other);
            Collections.sort(lockedApps);
            Collections.sort(suggestedApps);
            Collections.sort(otherApps);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one AppInfo for each activity that answers the launcher intent, so the result holds
     * one entry per launcher activity rather than one per package. It also loads each label and
     * icon and sorts the entry into one of the three lists given.
     */
    private void loadInstalledApps(List<AppInfo> locked, List<AppInfo> suggested, List<AppInfo> other) {
        PackageManager pm = getPackageManager();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo resolveInfo : resolveInfoList) {
            AppInfo app = new AppInfo(
                    AppUtils.getAppLabel(this, resolveInfo.activityInfo.packageName),
                    resolveInfo.activityInfo.packageName,
                    false
            );

            app.icon = AppUtils.getAppIcon(this, app.packageName);

            // The locked check comes first, so an app that is both locked and protected goes to
            // the locked group, already selected.
            if (lockRepository.isAppLocked(app.getPackageName())) {
                app.setSelected(true);
                locked.add(app);
            } else {
                boolean isProtected = AppUtils.isProtectedPackage(app.getPackageName());
                if (isProtected) {
                    suggested.add(app);
                } else {
                    other.add(app);
                }
            }
        }
    }

    /**
     * Runs after the usage-access screen returns. If overlay permission is still missing on API 23
     * and up, the overlay settings screen for this package opens next, so one grant flow covers
     * both permissions.
     */
    private void onPermissionResult(ActivityResult result) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            updatePermissionNoticeVisibility();
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            overlayLauncher.launch(intent);
        }
    }

    /**
     * Static so it can start an activity from any context; a null intent is ignored instead of
     * being passed on.
     */
    public static void launchActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }

    /**
     * Colours the status-bar background and, from API 21, the navigation bar, and tints the back
     * icon white.
     */
    private void setupStatusBar() {
        AppUtils.applyStatusBarColor(getWindow(), getApplicationContext(), findViewById(R.id.status_bar_background), getResources().getColor(R.color.color_very_peri));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_very_peri_01));
        }
        ((ImageView) findViewById(R.id.img_back)).setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Cancels any fingerprint listening first so the sensor stops while the pattern is shown. The
     * fingerprint panel fades out and the pattern panel grows in from the bottom, and the hint
     * text changes to the pattern prompt when that animation starts.
     */
    private void showPatternUnlock() {
        if (fingerprintAvailable && fingerprintHelper != null) {
            fingerprintHelper.cancelAuthentication();
        }
        fingerprintLayout.setVisibility(View.GONE);

        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        fingerprintLayout.setAnimation(fadeOutAnimation);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fingerprintLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Animation enterAnimationAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_bottom);

        patternContainer.setVisibility(View.VISIBLE);
        patternContainer.setAnimation(enterAnimationAnimation);

        enterAnimationAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                forgotPasswordText.setText(R.string.pc_pattern_for_unlock);
                forgotPasswordText.setTextColor(getResources().getColor(R.color.color_patterns_normal));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                patternContainer.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * In landscape the password panel lays out horizontally: the fingerprint panel gets a fixed
     * width, full height and an end margin, and the pattern button moves to the bottom centre. In
     * portrait the fingerprint panel gets full width, a fixed height and a bottom margin, and the
     * button sits at the right edge, vertically centred.
     */
    private void updateLayoutOrientation() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (isLandscape) {
            passwordView.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            passwordView.setOrientation(LinearLayout.VERTICAL);
        }

        RelativeLayout.LayoutParams fingerLayoutParams = (RelativeLayout.LayoutParams) fingerprintLayout.getLayoutParams();

        if (isLandscape) {
            fingerLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.btn_pass_width);
            fingerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            fingerLayoutParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.view_fingerprint_margin_bottom));
            fingerLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.view_fingerprint_margin_bottom);
            fingerLayoutParams.bottomMargin = 0;
        } else {
            fingerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            fingerLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.btn_pass_width);
            fingerLayoutParams.setMarginEnd(0);
            fingerLayoutParams.rightMargin = 0;
            fingerLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.view_fingerprint_margin_bottom);
        }

        fingerprintLayout.setLayoutParams(fingerLayoutParams);

        RelativeLayout.LayoutParams patternButtonParams = (RelativeLayout.LayoutParams) patternButton.getLayoutParams();

        if (isLandscape) {
            // The opposite orientation's rules are removed before the new ones are added, so that
            // after a rotation the two sets of rules never apply at the same time.
            patternButtonParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            patternButtonParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            patternButtonParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            patternButtonParams.setMarginEnd(0);
            patternButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            patternButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            patternButtonParams.rightMargin = 0;
            patternButtonParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.tv_title_margin_right);
        } else {
            patternButtonParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            patternButtonParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            patternButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            patternButtonParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.tv_title_margin_right));
            patternButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            patternButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            patternButtonParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.tv_title_margin_right);
            patternButtonParams.bottomMargin = 0;
        }

        patternButton.setLayoutParams(patternButtonParams);
    }

    /**
     * Compares the joined pattern with the stored KEY_PASSWORD. If no password is stored, equals
     * always returns false and every attempt fails. On success the home panel appears 100 ms
     * later; on failure the hint turns into an error message until onPatternCleared puts it back.
     */
    private void checkPassword(String inputPassword) {
        String password = settings.getString("KEY_PASSWORD");

        if (inputPassword.equals(password)) {
            //Unlock ok, chờ 100ms
            patternView.clearPattern(true, false, true, 300);
            vibratePatternView.clearPattern(true, false, true, 300);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    homeView.setVisibility(View.VISIBLE);
                    passwordView.setVisibility(View.GONE);
                    settingButton.setVisibility(View.VISIBLE);
                    //Permission
                    if (permissionNotice.getVisibility() != View.VISIBLE) {
                        showPermissionNotice();
                    }
                }
            }, 100);

        } else {
            //Unlock fail.
            forgotPasswordText.setText(R.string.pc_locker_invalid_pattern);
            forgotPasswordText.setTextColor(getResources().getColor(R.color.node_color_fail));

            patternView.clearPattern(true, true, true, 300);
            vibratePatternView.clearPattern(true, true, true, 300);
        }
    }

    /**
     * Does the same as the success branch of checkPassword, for the fingerprint path, where it
     * runs 300 ms after a match.
     */
    private final Runnable showHomeRunnable = new Runnable() {
        @Override
        public void run() {
            homeView.setVisibility(View.VISIBLE);
            passwordView.setVisibility(View.GONE);
            settingButton.setVisibility(View.VISIBLE);

            if (permissionNotice.getVisibility() != View.VISIBLE) {
                showPermissionNotice();
            }
        }
    };

    /**
     * Switches back from the error icon to the scanning animation, so the user sees they can try
     * again.
     */
    private final Runnable fingerprintErrorRunnable = new Runnable() {
        @Override
        public void run() {
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
            fingerprintImage.setVisibility(View.INVISIBLE);
            fingerprintAnimation.setVisibility(View.VISIBLE);
            fingerprintAnimation.playAnimation();
        }
    };

    /**
     * Only a lockout error changes state here, by marking fingerprint as locked out and switching
     * to the pattern; every other error is only logged.
     */
    FingerprintHelper.FingerprintListener fingerprintCallback = new FingerprintHelper.FingerprintListener() {

        @Override
        public void onError(int errMsgId, CharSequence errString) {
            Log.i(logTag, "Fingerprint onError = " + errMsgId + " / " + errString);
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                fingerprintLockedOut = true;
                showPatternUnlock();
            }
        }

        // 1. Xác thực Thành công
        @Override
        public void onAuthenticated() {
            Log.i(logTag, "Fingerprint onAuthenticated");
            //Đã nhận diện vân tay đúng
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint_success);

            // Cancels any pending error reset so it cannot replace the success icon during the 300
            // ms before the home panel appears.
            fingerprintImage.removeCallbacks(fingerprintErrorRunnable);
            fingerprintImage.postDelayed(showHomeRunnable, 300);
            fingerprintImage.setVisibility(View.VISIBLE);
            fingerprintAnimation.setVisibility(View.INVISIBLE);
        }

        // 2. Xác thực Thất bại
        @Override
        public void onAuthenticationFailed() {
            Log.i(logTag, "Fingerprint onAuthenticationFailed");

            // Mismatches are ignored when fingerprint was not set up.
            if (fingerprintAvailable) {
                //Đã nhận diện vân tay sai
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
                fingerprintImage.startAnimation(shakeAnimation);

                // The pending reset is removed and posted again, so repeated failures restart the
                // one-second timer; failures at 0 s and 0.6 s reset the icon at 1.6 s.
                fingerprintImage.removeCallbacks(fingerprintErrorRunnable);
                fingerprintImage.postDelayed(fingerprintErrorRunnable, 1000);

                fingerprintImage.setVisibility(View.VISIBLE);
                fingerprintAnimation.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAuthenticationHelp(CharSequence helpString) {
            Log.i(logTag, "Fingerprint onAuthenticationHelp = " + helpString);
        }
    };

    /**
     * Runs only when the activity opened on the lock panel, on API 23 or higher, with fingerprint
     * unlock enabled and a non-empty pattern password stored as the fallback. Otherwise the view
     * setup from initViews stays as it is.
     */
    public void setupFingerprint() {
        if (showLockScreen
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && settings.getBoolean("KEY_USE_FINGERPRINT_UNLOCK")
                && settings.getString("KEY_PASSWORD") != null
                && !settings.getString("KEY_PASSWORD").isEmpty()
        ) {
            try {
                // Starts as true and each check below may clear it: the device needs a secure
                // keyguard and at least one enrolled fingerprint. Any exception, such as a missing
                // system service, also turns it off.
                fingerprintAvailable = true;

                KeyguardManager keyguardManager =
                        getSystemService(KeyguardManager.class);
                FingerprintManager fingerprintManager =
                        getSystemService(FingerprintManager.class);

                if (!keyguardManager.isKeyguardSecure()) {
                    // Không thể bảo mật bằng fingerprint vì thiết bị chưa lock..
                    fingerprintAvailable = false;
                }
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    // Chưa đăng ký vân tay nào..
                    fingerprintAvailable = false;
                }
                if (fingerprintAvailable) {
                    fingerprintHelper = new FingerprintHelper(getSystemService(FingerprintManager.class),
                            fingerprintCallback);
                }
            } catch (Exception e) {
                fingerprintAvailable = false;
                e.printStackTrace();
            }

            // Shows the fingerprint panel only when it can be used; otherwise the pattern panel is
            // shown with the pattern prompt.
            if (fingerprintAvailable && !fingerprintLockedOut && settings.getBoolean("KEY_USE_FINGERPRINT_UNLOCK")) {
                fingerprintLayout.setVisibility(View.VISIBLE);
                patternContainer.setVisibility(View.GONE);

                forgotPasswordText.setText(R.string.new_fingerprint_unlock);
                forgotPasswordText.setTextColor(getResources().getColor(R.color.color_patterns_normal));
            } else {
                fingerprintLayout.setVisibility(View.GONE);
                patternContainer.setVisibility(View.VISIBLE);

                forgotPasswordText.setText(R.string.pc_pattern_for_unlock);
                forgotPasswordText.setTextColor(getResources().getColor(R.color.color_patterns_normal));
            }

            // Listening starts only when a helper was built and no lockout has happened.
            if (fingerprintAvailable && fingerprintHelper != null && !fingerprintLockedOut) {
                fingerprintHelper.startAuthentication();
            }
        }
    }

    //Trạng thái mặc định khi app mở lại
    public void resetLockState() {
        // The settings button becomes INVISIBLE here rather than GONE as in onCreate, so it keeps
        // its place in the layout while hidden. Any open permission dialog is dismissed so it does
        // not cover the lock panel.
        homeView.setVisibility(View.GONE);
        passwordView.setVisibility(View.VISIBLE);
        settingButton.setVisibility(View.INVISIBLE);

        forgotPasswordText.setText(R.string.pc_pattern_for_unlock);
        forgotPasswordText.setTextColor(getResources().getColor(R.color.color_patterns_normal));

        if (permissionDialog != null) {
            permissionDialog.dismissDialogNow();
        }

        // Restores the fingerprint panel with its scanning animation and restarts listening. When
        // the activity opened on the home panel, fingerprintAvailable is false, so coming back
        // from another app offers only the pattern.
        if (fingerprintAvailable && !fingerprintLockedOut && settings.getBoolean("KEY_USE_FINGERPRINT_UNLOCK")) {
            fingerprintLayout.setVisibility(View.VISIBLE);
            fingerprintImage.setVisibility(View.INVISIBLE);
            fingerprintAnimation.setVisibility(View.VISIBLE);
            fingerprintAnimation.playAnimation();

            patternContainer.setVisibility(View.GONE);

            forgotPasswordText.setText(R.string.new_fingerprint_unlock);
            forgotPasswordText.setTextColor(getResources().getColor(R.color.color_patterns_normal));
        } else {
            fingerprintLayout.setVisibility(View.GONE);
            patternContainer.setVisibility(View.VISIBLE);
        }

        if (fingerprintAvailable && fingerprintHelper != null && !fingerprintLockedOut) {
            fingerprintHelper.startAuthentication();
        }
    }

    /**
     * Does nothing when both permissions are granted. Otherwise it creates a new dialog each time
     * and keeps a reference so that resetLockState can dismiss it; the dialog gets both launchers
     * so it can start either grant flow.
     */
    public void showPermissionNotice() {
        boolean usageGranted = AppUtils.isUsageAccessGranted(this);
        boolean overlayGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(this);

        if (!usageGranted || !overlayGranted) {
            permissionDialog = new DialogManager(this);
            permissionDialog.showAppLockPermission(permissionLauncher, usageGranted, overlayLauncher, overlayGranted);
        }
    }

    /**
     * A field initializer runs before onCreate, so this listener is already set when initViews
     * attaches it, even though it is declared last.
     */
    View.OnClickListener clickListener = v -> onButtonClick(v);

}
