/*
 * Runs one junk-cleaning session from start to finish. It scans storage, lists what was found,
 * cleans it with animations, then shows a results view, with an optional full-screen ad before
 * that view. The public field cleanState moves from 0 to 4 and decides how the back button and
 * dialogs behave. onCreate checks usage and storage access, and either schedules startScan or
 * opens a permission dialog whose launchers also end in startScan. The scan callback builds a
 * JunkCleanManager, which owns the found items and does the cleaning. The activity gets progress
 * back through public hooks such as onBytesCleaned, animateCleanComplete and onCleanFinished.
 * Storage totals are kept as byte counts in doubles and drive a two-layer progress bar.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.clean;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.os.StatFs;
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
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.material.appbar.AppBarLayout;
import com.safedk.android.utils.Logger;

import app.dialog.DialogManager;
import app.dialog.FontManager;
import app.dialog.SizeFormatter;
import app.dialog.AppUtils;

import bralarix.cleanmaster.batterysaver.batterydoctor.ActivityBatteryDoctor;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;

import java.util.ArrayList;

import app.junk.JunkScanner;

import app.db.BatteryDoctorDatabase;

import app.battery.results.BatteryResultsView;

import ads.InterstitialAdManager;
import ads.InterstitialAdListener;

/**
 * Several public methods here dereference junkCleanManager or views without a null check. Call
 * them only after onCreate has bound the views and, for the manager, after a scan has completed.
 */
public class ActivityAdvancedCleaning extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Built in onCreate and handed to the JunkScanner, which reports into it while scanning. Its
     * onScanFinished is called once the scan result arrives.
     */
    private CleanCacheViewHolder junkListAdapter;
    private RecyclerView junkRecyclerView;

    private LinearLayout cleaningView;
    private LottieAnimationView scanLottie;
    private View scanJunkView;
    private FrameLayout cancelCleanButton;
    private FontManager fontManager;
    private JunkScanner junkScanner;
    /**
     * Stays null until onScanCompleted runs. onFilesCleaned, updateTaskRange, resumeCleaning,
     * confirmCleanFiles and stopCleaning use it without a null check.
     */
    private JunkCleanManager junkCleanManager;
    private BatteryResultsView resultsView;
    private CardView scanningCard;
    private RoundCornerProgressBar storageProgress;
    private TextView storageTotalText;
    private TextView storageFreeText;
    private TextView completeInfoText;
    private TextView junkSizeText;
    private TextView deleteInfoText;
    private TextView sizeUnitText;
    private TextView scanningText;
    private LottieAnimationView cleanBgLottie;
    private LottieAnimationView broomLottie;
    private LottieAnimationView doneLottie;
    private LinearLayout cleanJunkButton;
    private FrameLayout cleaningAnimContainer;
    private AdConfig adConfig;
    private InterstitialAdManager interstitialAdManager;
    private BatteryDoctorDatabase database;
    private DialogManager dialogManager;
    // 0 scanning, 1 junk listed, 2 cleaning, 3 finishing clean, 4 results shown
    public int cleanState;
    /**
     * freeSpace and totalSpace are recomputed in bytes by updateStorageInfo. junkSize starts as
     * the scan total and shrinks as onBytesCleaned reports progress.
     */
    public double freeSpace;
    public double totalSpace;
    public double junkSize;
    /**
     * When true, onDestroy kills the whole process. It is cleared only when back leaves the
     * results screen for the main screen, so the process survives that hand-off.
     */
    private boolean killWhenFinish;
    /**
     * Set by a back press during cleaning (state 2). While set, the next back press only clears
     * it, and animateCleanComplete does nothing.
     */
    private boolean cancelRequested;
    private final String TAG;
    View.OnClickListener onClickListener;
    /**
     * Comes from the launching intent. It is passed to the results view and gates the
     * back-to-main-screen path in state 4.
     */
    private boolean canCallback;
    private final AppLovinSdk.SdkInitializationListener sdkInitializationListener;
    private final ActivityResultLauncher<Intent> cleanResultLauncher;
    private final ActivityResultLauncher<String> storagePermissionLauncher;
    private final ActivityResultLauncher<Intent> manageStorageLauncher;
    public final ActivityResultLauncher<Intent> usageAccessLauncher;

    /**
     * Registers all four result launchers in the constructor. AndroidX requires registration
     * before the activity is started, and launching later from callbacks depends on it. Each
     * callback forwards to a private handler here.
     */
    public ActivityAdvancedCleaning() {
        TAG = "BS_AdvancedCleaning";
        freeSpace = 0.0d;
        totalSpace = 0.0d;
        junkSize = 0.0d;
        killWhenFinish = true;
        cancelRequested = false;
        cleanState = 0;
        canCallback = true;
        sdkInitializationListener = configuration -> ActivityAdvancedCleaning.this.onSdkInitialized(configuration);
        onClickListener = view -> ActivityAdvancedCleaning.this.onViewClicked(view);
        ActivityResultContracts.StartActivityForResult startActivityForResult = new ActivityResultContracts.StartActivityForResult();
        ActivityResultCallback<ActivityResult> cleanResultCallback = result -> ActivityAdvancedCleaning.this.onCleanResult(result);
        cleanResultLauncher = registerForActivityResult(startActivityForResult, cleanResultCallback);
        ActivityResultContracts.RequestPermission requestPermission = new ActivityResultContracts.RequestPermission();
        ActivityResultCallback<Boolean> storagePermissionCallback = isGranted -> ActivityAdvancedCleaning.this.onStoragePermissionResult(isGranted);
        storagePermissionLauncher = registerForActivityResult(requestPermission, storagePermissionCallback);
        ActivityResultContracts.StartActivityForResult manageStorageForResult = new ActivityResultContracts.StartActivityForResult();
        ActivityResultCallback<ActivityResult> manageStorageCallback = result -> ActivityAdvancedCleaning.this.onManageStorageResult(result);
        manageStorageLauncher = registerForActivityResult(manageStorageForResult, manageStorageCallback);
        ActivityResultContracts.StartActivityForResult usageAccessForResult = new ActivityResultContracts.StartActivityForResult();
        ActivityResultCallback<ActivityResult> usageAccessCallback = result -> ActivityAdvancedCleaning.this.onUsageAccessResult(result);
        usageAccessLauncher = registerForActivityResult(usageAccessForResult, usageAccessCallback);
    }

    /**
     * If the ad SDK is already initialized, the interstitial loads at once; otherwise it loads
     * from onSdkInitialized once init completes. Any exception still falls back to loading, so a
     * failed init does not block the ad attempt.
     */
    private void initMaxSdk() {
        try {
            if (AppLovinSdk.getInstance(this).isInitialized()) {
                Log.i(TAG, "MAXSdk isSdkInitialized");
                loadInterstitialAd();
            } else {
                Log.i(TAG, "MAXSdk initMAXSdk Start");
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.initializeSdk(this, sdkInitializationListener);
            }
        } catch (Exception e) {
            Log.i(TAG, "MAXSdk initMAXSdk Exception = " + e.getLocalizedMessage());
            loadInterstitialAd();
        }
    }

    private void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        Log.i(TAG, "MAXSdk initMAXSdk Done");
        loadInterstitialAd();
    }

    /**
     * Only three button ids are handled; clicks from any other view are ignored. The cancel button
     * goes through onBackPressed, so it follows the same state rules as the system back key.
     */
    private void onViewClicked(View v) {
        int buttonId = v.getId();
        if (buttonId != R.id.btn_back) {
            if (buttonId != R.id.btn_cancel_clean) {
                if (buttonId != R.id.btn_clean_junk) {
                    return;
                } else {
                    new DialogManager(this).showJunkWarning();
                }
            } else {
                onBackPressed();
            }
        } else if (canCallback && cleanState == 4) {
            killWhenFinish = false;
            Intent intent = new Intent(getApplicationContext(), ActivityBatteryDoctor.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityLogged(this, intent);
            overridePendingTransition(R.anim.animation_slide_in_left, R.anim.anim_fade_out);
            finish();
        } else {
            onBackPressed();
        }
    }

    /**
     * The launched activity's result is ignored. Only the manager is told to refresh, and only if
     * a scan has already created it.
     */
    private void onCleanResult(ActivityResult result) {
        if (junkCleanManager != null) {
            junkCleanManager.refreshAfterResult();
        }
    }

    private void onManageStorageResult(ActivityResult result) {
        startScan();
    }

    private void onStoragePermissionResult(Boolean isGranted) {
        startScan();
    }

    /**
     * After the usage-access screen returns, storage access is checked next. If it is already held
     * the scan starts; otherwise the matching storage request opens, and its callback starts the
     * scan whether or not it was granted.
     */
    private void onUsageAccessResult(final ActivityResult result) {
        if (!AppUtils.hasStoragePermission(getApplicationContext())) {
            // From API 30 onward, broad file access is the all-files-access setting screen, not a
            // runtime permission. Older versions ask for WRITE_EXTERNAL_STORAGE through the
            // runtime permission launcher.
            if (Build.VERSION.SDK_INT >= 30) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                    manageStorageLauncher.launch(intent);
                } catch (Exception e) {
                    Intent fallbackIntent = new Intent();
                    fallbackIntent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    manageStorageLauncher.launch(fallbackIntent);
                }
            } else {
                storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            startScan();
        }
    }

    /**
     * Free and total bytes are blocks times block size, taken from the data partition. For
     * example, 1,000,000 available blocks of 4096 bytes give 4,096,000,000 bytes free. The
     * products are computed as long and then stored in the double fields.
     */
    private void updateStorageInfo() {
        StatFs internalStat = new StatFs(Environment.getDataDirectory().getAbsolutePath());

        long availableBlocks = internalStat.getAvailableBlocksLong();
        long blockSize = internalStat.getBlockSizeLong();
        freeSpace = availableBlocks * blockSize;

        long totalBlocks = internalStat.getBlockCountLong();
        totalSpace = totalBlocks * blockSize;

        // A separate, non-emulated external volume is added to both totals. When external storage
        // is emulated it sits on the data partition, and adding it would count the same space
        // twice.
        if (!Environment.isExternalStorageEmulated()) {
            StatFs externalStatFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            totalSpace = totalSpace + externalStatFs.getBlockCountLong() * externalStatFs.getBlockSizeLong();
            freeSpace = freeSpace + externalStatFs.getAvailableBlocksLong() * externalStatFs.getBlockSizeLong();
        }

        storageTotalText.setText(SizeFormatter.formatSizeWithUnit(totalSpace));
        storageFreeText.setText(SizeFormatter.formatSizeWithUnit(freeSpace));
        // Redraws the bar with the current junkSize, so onBytesCleaned shrinks the junk part as
        // cleaning proceeds.
        updateProgress();
    }

    /**
     * The last step of both completion paths. After the fade, either an interstitial is shown, and
     * its close listener sets state 4, or the results are shown right away.
     */
    private void hideCleaningView() {
        Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Results are shown here unless an interstitial was shown; then they follow when it closes
                if (!BillingDataSource.PremiumChecker.shouldShowAds(getApplicationContext())
                        || interstitialAdManager == null || !interstitialAdManager.showAd()) {
                    cleanState = 4;
                    resultsView.showResults(getCleanedSummary());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The view is set GONE before the fade starts. The fade still plays, and the listener
        // fires when it ends, even though the view no longer takes layout space.
        cleaningView.setVisibility(View.GONE);
        cleaningView.startAnimation(fadeOutAnim);
    }

    /**
     * Builds the interstitial manager only when there is network and the user should see ads.
     * Otherwise interstitialAdManager stays null, and hideCleaningView shows the results directly.
     */
    private void loadInterstitialAd() {
        try {
            if (!AppUtils.isNetworkConnected(this)
                    || !BillingDataSource.PremiumChecker.shouldShowAds(this))
                return;
            interstitialAdManager = new InterstitialAdManager(this, adConfig, false, true, TAG);
            interstitialAdManager.setListener(new InterstitialAdListener() {
                @Override
                public void onAdOpened() {}

                @Override
                public void onAdClosed() {
                    // Sets the same final state and summary as the no-ad path in hideCleaningView,
                    // so both routes end in state 4.
                    cleanState = 4;
                    resultsView.showResults(getCleanedSummary());
                }
            });
            // The results view loads its own ad from the same config, separate from the
            // interstitial.
            resultsView.loadAd(adConfig, false, true);
        } catch (Exception | NoClassDefFoundError | VerifyError runtimeException) {
            runtimeException.printStackTrace();
        }
    }

    /**
     * Receives the scan result: a grand total in bytes, plus, per category, a raw list and its
     * byte total. The lists go unchanged into a new JunkCleanManager, which replaces any earlier
     * one. The UI switch to the list is delayed by 500 ms.
     */
    private void onScanCompleted(double totalFreed, ArrayList appCacheItems, double appCacheFreed,
                    ArrayList apkItems, double apkFreed, ArrayList downloadItems,
                    double downloadFreed, ArrayList adItems, double adFreed,
                    ArrayList bigFileItems, double bigFileFreed, ArrayList cacheFolderItems,
                    double cacheFolderFreed) {
        try {
            junkSize = totalFreed;
            junkCleanManager = new JunkCleanManager(this, cleanResultLauncher, appCacheItems, appCacheFreed, apkItems,
                    apkFreed, downloadItems, downloadFreed, adItems, adFreed, bigFileItems, bigFileFreed,
                    cacheFolderItems, cacheFolderFreed);
            new Handler().postDelayed(() -> finishScanAnimation(), 500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades out the scan animation and slides the clean button in. It then waits another 500 ms
     * before showJunkList swaps the scanning card for the list.
     */
    private void finishScanAnimation() {
        junkListAdapter.onScanFinished();
        Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out_300);
        scanLottie.setVisibility(View.GONE);
        scanLottie.startAnimation(fadeOutAnim);

        Animation btnAnim = AnimationUtils.loadAnimation(this, R.anim.anim_button_move_up_fade_in);

        cleanJunkButton.setVisibility(View.VISIBLE);
        cleanJunkButton.startAnimation(btnAnim);

        new Handler().postDelayed(() -> showJunkList(), 500L);
    }

    /**
     * Enters state 1. Only from this point on does a back press ask about leaving the list instead
     * of stopping the scan.
     */
    private void showJunkList() {
        junkRecyclerView.setVisibility(View.VISIBLE);
        scanningCard.setVisibility(View.GONE);
        scanLottie.pauseAnimation();

        // The toolbar is made scroll-away only now, and the list gets the app-bar scrolling
        // behavior. While the scanning card is shown, neither scrolls.
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        toolbar.requestLayout();

        CoordinatorLayout.LayoutParams lp2 = (CoordinatorLayout.LayoutParams) junkRecyclerView.getLayoutParams();
        lp2.setBehavior(new AppBarLayout.ScrollingViewBehavior(junkRecyclerView.getContext(), null));
        junkRecyclerView.requestLayout();

        cleanState = 1;
        updateProgress();
    }

    /**
     * The secondary bar shows used space, and the primary bar shows used space minus junk. The
     * junk share is the gap between the two. For example, total 64 GB, free 16 GB and junk 2 GB
     * give used 100 − 25 = 75, junk 3.125, primary (int)71.875 = 71 and secondary 75.
     */
    private void updateProgress() {
        double freePercent = freeSpace * 100.0;
        double usedPercent = 100.0 - freePercent / totalSpace;
        double trashPercent = junkSize * 100.0 / totalSpace;

        // The casts truncate toward zero, so shares under one percent do not show as a separate
        // band.
        int junkLength = (int) (usedPercent - trashPercent);
        int usedLength = (int) usedPercent;

        storageProgress.setProgress(junkLength);
        storageProgress.setSecondaryProgress(usedLength);
    }

    /**
     * Plays the completion sequence from a freshly shown cleaning overlay: it slides the overlay
     * in, shows the done animation, then calls hideCleaningView after 1800 ms. It also clears any
     * pending cancel and disables the clean button so the clean cannot be started twice.
     */
    public void onCleanFinished() {
        cancelRequested = false;
        cleanState = 3;
        final boolean _isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        cleanJunkButton.setClickable(false);

        // In landscape the overlay is a horizontal row, so hidden items are GONE and release their
        // space. In portrait they are INVISIBLE so the vertical layout does not shift.
        if (_isLandscape)
            cancelCleanButton.setVisibility(View.GONE);
        else
            cancelCleanButton.setVisibility(View.INVISIBLE);

        if (_isLandscape)
            deleteInfoText.setVisibility(View.GONE);
        else
            deleteInfoText.setVisibility(View.INVISIBLE);

        broomLottie.setVisibility(View.INVISIBLE);
        cleanBgLottie.setVisibility(View.INVISIBLE);

        completeInfoText.setText(getString(R.string.pc_cleaned));

        Animation showAnimation = AnimationUtils.makeInChildBottomAnimation(getApplicationContext());
        showAnimation.setDuration(300);

        cleaningView.setVisibility(View.VISIBLE);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                cleanBgLottie.playAnimation();
                // Re-applies orientation sizing at the moment the overlay appears, because the
                // orientation may have changed since the views were set up.
                updateCleaningLayout();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scanJunkView.setVisibility(View.GONE);
                doneLottie.setVisibility(View.VISIBLE);
                doneLottie.setSpeed(1.25f);
                doneLottie.playAnimation();

                Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.anim_fade_in);
                completeInfoText.startAnimation(fadeInAnimation);

                // Leaves 1800 ms for the done animation and the completion text before the overlay
                // fades into the results.
                new Handler().postDelayed(() -> hideCleaningView(),
                        1800);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cleaningView.startAnimation(showAnimation);
    }

    /**
     * The completion path used when the cleaning overlay is already on screen. It fades out the
     * broom, the background and the texts, and the broom's fade-end listener swaps in the done
     * animation and schedules hideCleaningView.
     */
    public void animateCleanComplete() {
        try {
            // Resets the stored junk-found value to zero whenever this method runs, even when a
            // pending cancel returns early below.
            if (database != null)
                database.updateFloatSetting("COLUMN_JUNK_FOUND_NOTIFY", 0.0f);

            // While the user is still deciding in the cancel dialog, completion waits.
            // resumeCleaning or stopCleaning calls this method again once the flag is cleared.
            if (cancelRequested)
                return;

            cleanState = 3;

            boolean _isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            Animation a1 = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
            Animation a2 = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
            Animation a3 = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
            Animation a4 = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
            Animation a5 = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);

            // Only the broom fade has a listener, so the rest of the sequence follows that one
            // animation. The other four fades use the same resource and run alongside it.
            a1.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    doneLottie.setVisibility(View.VISIBLE);
                    doneLottie.setSpeed(1.25f);
                    doneLottie.playAnimation();

                    completeInfoText.setText(getString(R.string.pc_cleaned));

                    Animation a6 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                    completeInfoText.startAnimation(a6);

                    if (_isLandscape)
                        cancelCleanButton.setVisibility(View.GONE);
                    else
                        cancelCleanButton.setVisibility(View.INVISIBLE);

                    if (_isLandscape)
                        deleteInfoText.setVisibility(View.GONE);
                    else
                        deleteInfoText.setVisibility(View.INVISIBLE);

                    new Handler().postDelayed(() ->
                            hideCleaningView(), 1800);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            broomLottie.setVisibility(View.INVISIBLE);
            broomLottie.startAnimation(a1);

            cleanBgLottie.setVisibility(View.INVISIBLE);
            cleanBgLottie.startAnimation(a2);

            completeInfoText.startAnimation(a3);
            deleteInfoText.startAnimation(a4);
            cancelCleanButton.startAnimation(a5);
        } catch (Exception e) {
            e.printStackTrace();
            if (!isFinishing() && !isDestroyed()) {
                hideCleaningView();
            }
        }
    }

    /**
     * Continue in the cancel dialog while cleaning: drops the pending cancel; the completion
     * animation only starts once the manager reports that everything is finished.
     */
    public void resumeCleaning() {
        cancelRequested = false;

        if (junkCleanManager.isFinished()) {
            animateCleanComplete();
        }
    }

    /**
     * Many paths lead here: the delayed start, each permission callback and a denied permission
     * dialog. The null check makes sure only the first one starts a scanner; a released scanner is
     * not restarted because the field is only cleared in onDestroy.
     */
    public void startScan() {
        if (junkScanner != null)
            return;

        junkScanner = new JunkScanner(this, junkListAdapter);
        junkScanner.scan((totalFreed, appCacheItems, appCacheFreed,
                          apkItems, apkFreed, downloadItems,
                          downloadFreed, adItems, adFreed,
                          bigFileItems, bigFileFreed, cacheFolderItems,
                          cacheFolderFreed) ->
                ActivityAdvancedCleaning.this.onScanCompleted(totalFreed, appCacheItems, appCacheFreed,
                        apkItems, apkFreed, downloadItems,
                        downloadFreed, adItems, adFreed,
                        bigFileItems, bigFileFreed, cacheFolderItems,
                        cacheFolderFreed));
    }

    /**
     * Exposes cleanState (0 scanning, 1 list, 2 cleaning, 3 finishing, 4 results) to other
     * classes.
     */
    public int getCleanStep() {
        return cleanState;
    }

    /**
     * Binds every view field and sets the starting visibility: the scan view is shown, and the
     * cleaning overlay and list are hidden. It must run before initTypefaces, updateStorageInfo
     * and any animation method, all of which use these fields.
     */
    public void initViews() {
        try {
            // A toolbar setup failure is logged and ignored, so the rest of the views still bind.
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final FrameLayout backButton = findViewById(R.id.btn_back);
        cleanJunkButton = findViewById(R.id.btn_clean_junk);

        scanLottie = findViewById(R.id.view_lottie_scan);
        scanLottie.playAnimation();

        backButton.setOnClickListener(onClickListener);
        cleanJunkButton.setOnClickListener(onClickListener);

        scanJunkView = findViewById(R.id.sub_view_scan_junk_file);
        cleaningView = findViewById(R.id.view_cleaning);
        scanJunkView.setVisibility(View.VISIBLE);
        cleaningView.setVisibility(View.GONE);

        cleanBgLottie = findViewById(R.id.animation_bg_clean_junk);
        broomLottie = findViewById(R.id.animation_clean_junk_broom);
        doneLottie = findViewById(R.id.animation_clean_junk_done);

        storageProgress = findViewById(R.id.pgb_storage);
        junkSizeText = findViewById(R.id.tv_junk_scan_size_found);
        storageFreeText = findViewById(R.id.tv_storage_current_free);
        storageTotalText = findViewById(R.id.tv_storage_total_info);
        sizeUnitText = findViewById(R.id.tv_size_unit);
        scanningText = findViewById(R.id.tv_scanning);

        completeInfoText = findViewById(R.id.tv_clean_junk_complete_info);
        deleteInfoText = findViewById(R.id.tv_clean_junk_delete_info);
        cleaningAnimContainer = findViewById(R.id.view_cleaning_anim);

        cancelCleanButton = findViewById(R.id.btn_cancel_clean);
        cancelCleanButton.setOnClickListener(onClickListener);

        scanningCard = findViewById(R.id.sub_view_scanning_junk_file);
        junkRecyclerView = findViewById(R.id.expandable_recycler_view);
        junkRecyclerView.setVisibility(View.GONE);

        // Sizes the cleaning overlay for the current orientation now, so it is ready when it first
        // appears.
        updateCleaningLayout();
    }

    /**
     * Forwards to the manager, which must already exist from a completed scan.
     */
    public void onFilesCleaned() {
        junkCleanManager.removeSelected();
    }

    /**
     * Fills the clean-now string with a number and a unit chosen by SizeFormatter from the same
     * byte count.
     */
    public void showScanningSize(double bytes) {
        scanningText.setText(String.format(getString(R.string.clean_now_with_size), SizeFormatter.formatSizeValue(bytes), SizeFormatter.getSizeUnit(bytes)));
    }

    /**
     * Reads the freed total from the manager. Before any scan, the summary reports zero.
     */
    public String getCleanedSummary() {
        double totalCleaned;

        if (junkCleanManager != null) {
            totalCleaned = junkCleanManager.getTotalFreed();
        } else {
            totalCleaned = 0.0;
        }
        return String.format(getString(R.string.cleared_cache_summary_text), SizeFormatter.formatSizeValue(totalCleaned), SizeFormatter.getSizeUnit(totalCleaned));
    }

    /**
     * Must run after initViews: it styles fields bound there and also creates the fontManager that
     * onCreate then passes to the list adapter and results view.
     */
    public void initTypefaces() {
        fontManager = new FontManager(getApplicationContext());

        TextView tv = findViewById(R.id.title_name);
        fontManager.applyProductSansBold(tv);

        fontManager.applyProductSansRegular(junkSizeText);

        tv = findViewById(R.id.tv_junk_free_able);
        fontManager.applyProductSansRegular(tv);

        fontManager.applyProductSansBold(sizeUnitText);
        fontManager.applyProductSansRegular(storageFreeText);
        fontManager.applyProductSansRegular(storageTotalText);

        tv = findViewById(R.id.tv_total_info);
        fontManager.applyProductSansRegular(tv);

        tv = findViewById(R.id.tv_free_info);
        fontManager.applyProductSansRegular(tv);

        fontManager.applyProductSansRegular(scanningText);

        fontManager.applyProductSansRegular(completeInfoText);
        fontManager.applyProductSansRegular(deleteInfoText);

        tv = findViewById(R.id.tv_cancel_clean);
        fontManager.applyProductSansBold(tv);
    }

    /**
     * Forwards a group and child position to the manager's detail view. A scan must have completed
     * first.
     */
    public void updateTaskRange(final int _group, final int _child) {
        junkCleanManager.openDetail(_group, _child);
    }

    /**
     * Tints the status bar background view, the navigation bar, the back icon and the junk-info
     * card background.
     */
    public void applyStatusBarColors() {
        AppUtils.applyStatusBarColor(getWindow(),
                getApplicationContext(),
                findViewById(R.id.status_bar_background),
                getResources().getColor(R.color.color_violet));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_violet_01));
        }

        ImageView imgBtnBack = findViewById(R.id.img_btn_back);

        imgBtnBack.setColorFilter(getResources()
                .getColor(R.color.color_white));

        // The same variable is reused for a second image view, the card background.
        imgBtnBack = findViewById(R.id.img_bg_card_junk_info);
        imgBtnBack.setColorFilter(getResources()
                .getColor(R.color.color_orange_1));
    }

    /**
     * Disables the clean button, then slides the cleaning overlay up. Cleaning itself starts only
     * when the slide ends, after the listener has set state 2.
     */
    public void confirmCleanFiles() {
        cleanJunkButton.setClickable(false);
        Animation showAnimation = AnimationUtils.makeInChildBottomAnimation(getApplicationContext());
        showAnimation.setDuration(300);
        cleaningView.setVisibility(View.VISIBLE);
        cleaningView.startAnimation(showAnimation);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                cleanBgLottie.playAnimation();
                updateCleaningLayout();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                broomLottie.playAnimation();
                scanJunkView.setVisibility(View.GONE);
                // State 2 is set only here. A back press during the 300 ms slide, while still in
                // state 1, does not mark a pending cancel.
                cleanState = 2;
                junkCleanManager.startClean();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Subtracts each reported chunk from the remaining junk and refreshes the text and bar. For
     * example, 500 MB remaining minus 120 MB cleaned shows 380 MB. Storage is re-read from disk so
     * the free space reflects the deletion.
     */
    public void onBytesCleaned(double bytesCleaned) {
        junkSize -= bytesCleaned;

        junkSizeText.setText(SizeFormatter.formatSizeValue(junkSize));
        sizeUnitText.setText(SizeFormatter.getSizeUnit(junkSize));

        updateStorageInfo();
    }

    /**
     * Every finish, including the error path in onCreate, uses the same slide-out transition.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.animation_slide_out_left,
                R.anim.animation_fade_out);
    }

    /**
     * Back behaves differently in each state. In state 3 it does nothing. In state 4 it closes
     * normally. In states 0 to 2 it opens the cancel-progress dialog, and state 2 also marks a
     * pending cancel.
     */
    @Override
    public void onBackPressed() {
        // A second back press while a cancel is pending only clears the flag and does not open
        // another dialog.
        if (cancelRequested) {
            cancelRequested = false;
            return;
        }

        if (cleanState == 3)
            return;

        if (cleanState == 2) {
            // Back while cleaning marks a pending cancel
            cancelRequested = true;
        }

        if (cleanState == 4) {
            super.onBackPressed();
        } else {
            dialogManager.showCancelProgress();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateCleaningLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_advanced_clean);
            cleanState = 0;
            // Both extras are optional. Without extras, killWhenFinish stays true and canCallback
            // stays true. With extras but no kill flag, getBoolean returns false. The optimize,
            // RAM and cooler screens send the kill flag as "EXTRA_KILL".
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                killWhenFinish = extras.getBoolean("EXTRA_KILL_WHEN_FINISH", extras.getBoolean("EXTRA_KILL"));
                canCallback = extras.getBoolean("EXTRA_IS_CAN_CALLBACK", true);
            }

            database = new BatteryDoctorDatabase(getApplicationContext());

            adConfig = new AdConfig(this);
            dialogManager = new DialogManager(this);

            initViews();
            applyStatusBarColors();
            initTypefaces();

            // Created after initTypefaces so the fontManager passed in is not null.
            junkListAdapter = new CleanCacheViewHolder(this, fontManager);
            resultsView = new BatteryResultsView(this, fontManager, 1, canCallback);

            // The ad SDK is started before the scan so the interstitial has time to load while the
            // user waits.
            initMaxSdk();
            // Storage is read once now, so the bar shows used space before the scan finds any
            // junk.
            updateStorageInfo();

            boolean hasUsageAccess = AppUtils.hasUsageStatsAccess(this);
            boolean hasStorageAccess = AppUtils.hasStoragePermission(this);

            // With both kinds of access the scan starts after a 1 s delay. Otherwise one dialog
            // receives all three launchers and the current state of each kind of access, so it can
            // ask only for what is missing.
            if (hasUsageAccess && hasStorageAccess) {
                new Handler().postDelayed(this :: startScan, 1000);
            } else {
                new DialogManager(this).showAppPermission(storagePermissionLauncher, manageStorageLauncher, hasStorageAccess, usageAccessLauncher, hasUsageAccess);
            }

        } catch (Exception ex) {
            Log.i(TAG, ex.getLocalizedMessage());
            finish();
        }
    }

    /**
     * Lays the overlay out side by side in landscape and stacked in portrait. The animation box
     * becomes a square: screen height in landscape, or a fixed dimension in portrait.
     */
    private void updateCleaningLayout() {
        final boolean _isLandscape = this.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cleaningView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        cleaningView.setLayoutParams(params);

        if (_isLandscape)
            cleaningView.setOrientation(LinearLayout.HORIZONTAL);
        else
            cleaningView.setOrientation(LinearLayout.VERTICAL);

        final int size;
        if (_isLandscape)
            size = AppUtils.getScreenHeight(this);
        else
            size = getResources()
                    .getDimensionPixelSize(R.dimen.view_animation_cleaning_junk_width);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cleaningAnimContainer.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        cleaningAnimContainer.setLayoutParams(layoutParams);

        // Any dialog the manager has open is dismissed on each layout pass, including rotation.
        if (junkCleanManager != null)
            junkCleanManager.dismissDialog();
    }

    /**
     * Releases the scanner, database, ads and manager inside one try block, so an exception skips
     * the rest of the releases but not super.onDestroy.
     */
    @Override
    public void onDestroy() {
        try {
            if (junkScanner != null)
                junkScanner.release();
            junkScanner = null;

            if (database != null) {
                database.close();
                database = null;
            }

            if (resultsView != null)
                resultsView.destroyAd();

            if (junkCleanManager != null)
                junkCleanManager.release();

            if (interstitialAdManager != null)
                interstitialAdManager.destroy();
            interstitialAdManager = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();

        Runtime.getRuntime().gc();
        // Unless the results screen handed off to the main screen, the whole app process is ended
        // here.
        if (killWhenFinish) {
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles permission results delivered through the older request path, and starts the scan
     * whatever was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startScan();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears the pending cancel and then either lets a clean that has already finished complete,
     * or tells the manager to cancel the running clean.
     */
    public void stopCleaning() {
        cancelRequested = false;
        if (junkCleanManager.isFinished()) {
            animateCleanComplete();
        } else {
            junkCleanManager.cancel();
        }
    }

    /**
     * Clears the pending cancel and stops a running scan. If no scanner exists yet, this does
     * nothing.
     */
    public void stopScanning() {
        cancelRequested = false;
        if (junkScanner != null)
            junkScanner.cancelScan();
    }

    /**
     * Stop in the cancel dialog while the junk list is shown (state 1): leaves the screen.
     */
    public void stopAnalyzing() {
        finish();
    }

    /**
     * The permission dialog was cancelled: the scan runs with the access it has.
     */
    public void onPermissionDenied() {
        startScan();
    }

    /**
     * Logs the call, skips a null intent, and then starts the activity from the given context.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
