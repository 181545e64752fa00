/*
 * Hosts a tabbed screen whose page at fragment index 0 is an AppManageFragment with an app list
 * and whose page at index 1 is an ApkFilesFragment that runs a scan. It also wires permissions,
 * interstitial ads, back handling and a shared sort toggle around those pages. onCreate builds the
 * ad and dialog helpers, starts ad SDK setup, builds the tabs and styling, then shows a permission
 * dialog if usage-stats access or storage permission is missing. The three result launchers
 * registered in the constructor each end by reloading one of the two pages. showInterstitial
 * either shows an ad first, with the close callback resuming the same details request, or opens
 * the details at once.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.appmanage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import adhelper.AdManager;

import app.dialog.AppUtils;
import app.dialog.DialogManager;
import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.cleanmaster.batterysaver.batterydoctor.tab.MaterialTab;
import bralarix.cleanmaster.batterysaver.batterydoctor.tab.TabPagerAdapter;

import java.util.List;

import ads.InterstitialAdListener;
import ads.InterstitialAdManager;

import v5.AppInfo;

public class ActivityApplicationManager extends AppCompatActivity {
    public static boolean isRefreshPending = false;
    public static boolean isPermissionChecked = false;
    /**
     * All three launchers are registered in the constructor because registerForActivityResult must
     * be called unconditionally before the activity is created.
     */
    private final ActivityResultLauncher<String> permissionLauncher;
    private final ActivityResultLauncher<Intent> allFilesLauncher;
    public final ActivityResultLauncher<Intent> storageSettingsLauncher;
    private DialogManager dialogManager;
    private AdManager adManager;
    private InterstitialAdManager interstitialAd;
    /**
     * adSlot and adResultLauncher hold the pending details request between showInterstitial and
     * the interstitial's close callback, which replays it.
     */
    private AppInfo adSlot;
    private ActivityResultLauncher<Intent> adResultLauncher;
    private final String TAG = "BD_AppsManager";
    private ViewPager2 viewPager;
    private boolean sortBySize = false;
    private ImageView sortIcon;
    private FrameLayout sortButton;
    private SortListener primarySortListener;
    private SortListener secondarySortListener;
    /**
     * adShowCount counts the interstitial's first load plus each reload and caps reloads at
     * maxAdLoads. requestCount and adRequestCount pace showInterstitial against maxRequestCycle
     * and maxAdLoads.
     */
    private int adShowCount = 0;
    private int requestCount = 0;
    private int adRequestCount = 0;
    private final int maxAdLoads = 3;
    private final int maxRequestCycle = 4;

    /**
     * Holding the method reference in a field passes one fixed listener instance to initializeSdk.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = this::onSdkInitialized;
    
    /**
     * On each tap of the sort button, both registered listeners receive the new flag: true means
     * sort by size, false means alphabetical, going by the icon chosen.
     */
    public interface SortListener {
        void setSortBySize(boolean value);
    }
    
    public ActivityApplicationManager() {
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onPermissionResult
        );

        allFilesLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onAllFilesResult
        );

        storageSettingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onStorageSettingsResult
        );
    }

    /**
     * If storage access is still missing, Android 11+ opens the all-files access screen for this
     * package, and older versions request WRITE_EXTERNAL_STORAGE. Either result then goes to
     * onAllFilesResult or onPermissionResult. The app list is reloaded whether or not access was
     * granted.
     */
    private void onStorageSettingsResult(ActivityResult activityResult) {
        if (!AppUtils.hasStoragePermission(getApplicationContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    Intent intent;
                    intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory("android.intent.category.DEFAULT");
                    // The "package:" URI points the settings screen at this app's own entry rather
                    // than the general list.
                    intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));

                    allFilesLauncher.launch(intent);
                } catch (Exception e) {
                    // If launching the per-app screen throws, the general all-files access screen
                    // without package data is launched as a fallback.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);

                    allFilesLauncher.launch(intent);
                }
            } else {
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // This relies on the fragment manager listing the app page first. A wrong type or a short
        // list throws, and the exception is caught and printed instead of crashing.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        try {
            AppManageFragment fragment1 = (AppManageFragment) fragments.get(0);
            fragment1.loadApps();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when shouldShowAds allows ads. The catch also covers NoClassDefFoundError and
     * VerifyError, so ad classes failing at runtime only log a trace.
     */
    private void loadInterstitialAd() {
        try {
            if (BillingDataSource.PremiumChecker.shouldShowAds(this)) {
                AdConfig adConfig = new AdConfig(this);
                this.interstitialAd = new InterstitialAdManager(this, adConfig, true, true, TAG);
                this.interstitialAd.setListener(new InterstitialAdListener() {
                    @Override
                    public void onAdClosed() {
                        if (adManager != null) {
                            adManager.openAppDetails(adSlot, adResultLauncher);
                        }
                        // With maxAdLoads 3, the first load sets adShowCount to 1, then closes
                        // reload at 1→2 and 2→3; at 3, further closes no longer reload.
                        if (interstitialAd != null && adShowCount < maxAdLoads) {
                            interstitialAd.reloadAds();
                            adShowCount = adShowCount + 1;
                        }
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
                // adManager is assigned in onCreate before initAds runs, so on that path it is
                // non-null here.
                adManager.loadAds();
                adShowCount = adShowCount + 1;
            }
        } catch (Exception | NoClassDefFoundError | VerifyError e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from onCreate and again from onResume, so the bar and icon colours are reapplied when
     * the screen returns to the front.
     */
    private void applyWindowColors() {
        AppUtils.applyStatusBarColor(
                getWindow(),
                getApplicationContext(),
                findViewById(R.id.status_bar_background),
                getResources().getColor(R.color.color_orange_deep_08));

        // setNavigationBarColor exists only from API 21 (Lollipop), hence the version guard.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_orange_deep_01));
        }
        ((ImageView) findViewById(R.id.img_back)).setColorFilter(getResources().getColor(R.color.color_white));
        ((ImageView) findViewById(R.id.img_back_more_info)).setColorFilter(getResources().getColor(R.color.color_white));
        ((ImageView) findViewById(R.id.img_sort)).setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Called by the tab host when a tab is chosen. Together with onPageSelected, which moves the
     * tab host, this keeps the pager and the tabs in step both ways.
     */
    private void selectTab(int tabIndex) {
        viewPager.setCurrentItem(tabIndex);
        sortButton.setVisibility(View.VISIBLE);
    }

    /**
     * The SDK calls this once initialization finishes, and only then is the interstitial loaded.
     */
    private void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        Log.i(TAG, "MAXSdk initMAXSdk Done");
        loadInterstitialAd();
    }

    /**
     * isGranted is ignored: the APK scan at fragment index 1 restarts either way, so it reflects
     * whatever access the app now has.
     */
    private void onPermissionResult(Boolean isGranted) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        try {
            ApkFilesFragment fragment2 = (ApkFilesFragment) fragments.get(1);
            fragment2.startScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result code is ignored, as in onPermissionResult. The scan is simply restarted after
     * returning from the all-files settings screen.
     */
    private void onAllFilesResult(ActivityResult result) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        try {
            ApkFilesFragment fragment2 = (ApkFilesFragment) fragments.get(1);
            fragment2.startScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The permission dialog was cancelled: reloads only the tabs whose access is still missing.
     */
    public void onPermissionDenied() {
        if (!AppUtils.hasUsageStatsAccess(this)) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            try {
                AppManageFragment fragment1 = (AppManageFragment) fragments.get(0);
                fragment1.loadApps();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!AppUtils.hasStoragePermission(this)) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            try {
                ApkFilesFragment fragment2 = (ApkFilesFragment) fragments.get(1);
                fragment2.startScan();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each setter replaces the single listener in its slot. A null slot is skipped by the click
     * handler's null checks.
     */
    public void setPrimarySortListener(SortListener listener) {
        this.primarySortListener = listener;
    }

    public void setSecondarySortListener(SortListener listener) {
        this.secondarySortListener = listener;
    }

    /**
     * Looks these ids up in the layout set in onCreate: headings and values get the bold face,
     * labels the regular one.
     */
    public void applyTextFonts() {
        FontManager fontManager = new FontManager(this);
        fontManager.applyProductSansBold((TextView) findViewById(R.id.title_name));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_title));

        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_version_name));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_storage));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_total_size));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_total_size_values));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_cache_size));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_cache_size_values));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_data_size));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_data_size_values));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_package_size));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_package_size_values));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_type));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_type_2));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_app_type));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_package));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_package_name));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_date));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_date_values));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_app_detail));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_force_stop));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_share));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_uninstall));
    }

    /**
     * Example with maxRequestCycle 4 and maxAdLoads 3. Call 1 tries an ad (counts 0,0→1,1), and
     * calls 2 and 3 open details directly. On call 4, adRequestCount 3 resets to 0 and reloads
     * adManager, while requestCount 3 still opens details directly. On call 5, requestCount 4
     * resets to 0, so an ad is tried again.
     */
    public void showInterstitial(AppInfo appSlot, ActivityResultLauncher<Intent> launcher) {
        adSlot = appSlot;
        adResultLauncher = launcher;
        if (requestCount >= maxRequestCycle) {
            requestCount = 0;
        }
        if (adRequestCount >= maxAdLoads) {
            adRequestCount = 0;
            if (adManager != null) {
                adManager.reloadAds();
            }
        }
        // An ad is tried only at the start of each four-call cycle. If interstitialAd is null or
        // showAd returns false, the else branch opens the details immediately.
        if (requestCount == 0 && interstitialAd != null && interstitialAd.showAd()) {
            // the interstitial's close callback continues with the app details
        } else {
            if (adManager != null) {
                adManager.openAppDetails(adSlot, adResultLauncher);
            }
        }
        // Both counters advance on every call, whether or not an ad was shown.
        requestCount = requestCount + 1;
        adRequestCount = adRequestCount + 1;
    }

    @Override
    public void onBackPressed() {
        if (adManager != null && adManager.handleBackPressed()) {
            return;
        }
        // Back is blocked until stopTask sets backAllowed. Before that, pressing back shows the
        // cancel-progress dialog. The ad manager gets the first chance to consume the press.
        if (this.backAllowed) {
            super.onBackPressed();
            // Replaces the default exit transition with a slide-out and fade as the activity
            // finishes.
            overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
        } else {
            dialogManager.showCancelProgress();
        }
    }
    private boolean backAllowed = false;

    /**
     * The dialog and ad helpers are created before initAds, because loading the interstitial uses
     * adManager. Any exception in the sequence is only logged, which can leave the screen partly
     * set up.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_apps_manager);
        try {
            AdConfig adConfig = new AdConfig(this);
            dialogManager = new DialogManager(this);
            adManager = new AdManager(this, adConfig);
            initAds();
            setupTabs();
            applyWindowColors();
            applyTextFonts();
            boolean usageAccess = AppUtils.hasUsageStatsAccess(this);
            boolean storagePermission = AppUtils.hasStoragePermission(this);
            if (!usageAccess || !storagePermission) {
                // Both current flags are passed so the dialog can tell which of the two accesses
                // still needs asking for. The launchers route its outcomes back into this
                // activity.
                new DialogManager(this).showAppPermission(
                        permissionLauncher, allFilesLauncher, storagePermission,
                        storageSettingsLauncher, usageAccess
                );
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception = " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = null;
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Window colours can change while another screen is in front, so they are set again on
        // every resume.
        super.onResume();
        applyWindowColors();
    }

    /**
     * Stop in the exit dialog. backAllowed must be set before onBackPressed, or the press would
     * just show the dialog again.
     */
    public void stopTask() {
        backAllowed = true;
        onBackPressed();
    }

    /**
     * If the SDK is already initialized, the ad loads at once. Otherwise it sets the mediation
     * provider and initializes, and loading waits for onSdkInitialized. An exception still falls
     * through to an immediate load attempt.
     */
    public void initAds() {
        try {
            if (AppLovinSdk.getInstance(this).isInitialized()) {
                Log.i(TAG, "MAXSdk isSdkInitialized");
                loadInterstitialAd();
            } else {
                Log.i(TAG, "MAXSdk initMAXSdk Start");
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.initializeSdk(this, sdkInitListener);
            }
        } catch (Exception e) {
            Log.i(TAG, "MAXSdk initMAXSdk Exception = " + e.getLocalizedMessage());
            loadInterstitialAd();
        }
    }

    /**
     * Rebuilds the tab host from scratch, with one titled tab per adapter item, then attaches the
     * same adapter to the pager so tab positions and page positions match.
     */
    public void setupTabs() {
        ((FrameLayout) findViewById(R.id.btn_back)).setOnClickListener(clickListener);
        sortButton = findViewById(R.id.btn_sort);
        sortIcon = findViewById(R.id.img_sort);
        sortButton.setOnClickListener(clickListener);
        MaterialTab tabHost = findViewById(R.id.tab_host);
        tabHost.clearAllTabs();
        tabHost.setNewBackgroundResource(R.drawable.bg_tab_widget);
        tabHost.setLayoutId(R.layout.tab_widget_app_manager);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this);
        for (int i = 0; i < tabPagerAdapter.getItemCount(); i++) {
            tabHost.addTabWithTitle(tabPagerAdapter.getTitleRes(i));
        }
        this.viewPager = (ViewPager2) findViewById(R.id.pager);
        this.viewPager.setAdapter(tabPagerAdapter);
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                tabHost.setCurrentTab(position);
            }
        });
        tabHost.setOnTabChangeListener(this::selectTab);
        // Keeps up to two pages on each side of the current one, so neighbouring pages are
        // retained instead of recreated while swiping.
        this.viewPager.setOffscreenPageLimit(2);
    }
    
    /**
     * This field is set during construction, before onCreate calls setupTabs, so the buttons never
     * receive a null listener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_back) {
                ActivityApplicationManager.this.onBackPressed();
            } else if (id == R.id.btn_sort) {
                // Flips the flag, notifies the secondary and primary listeners in that order, then
                // swaps the icon. Example: false becomes true, both listeners get true, and the
                // size icon is shown.
                ActivityApplicationManager.this.sortBySize = !ActivityApplicationManager.this.sortBySize;
                if (ActivityApplicationManager.this.secondarySortListener != null) {
                    ActivityApplicationManager.this.secondarySortListener.setSortBySize(ActivityApplicationManager.this.sortBySize);
                }
                if (ActivityApplicationManager.this.primarySortListener != null) {
                    ActivityApplicationManager.this.primarySortListener.setSortBySize(ActivityApplicationManager.this.sortBySize);
                }
                if (ActivityApplicationManager.this.sortBySize) {
                    ActivityApplicationManager.this.sortIcon.setImageResource(R.drawable.ic_sort_by_size);
                } else {
                    ActivityApplicationManager.this.sortIcon.setImageResource(R.drawable.ic_sort_by_alpha);
                }
            }
        }
    };
}
