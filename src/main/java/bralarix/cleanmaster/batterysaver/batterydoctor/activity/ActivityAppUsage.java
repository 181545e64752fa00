/*
 * Shows how much each app has been used, with a last-24-hours tab and a last-7-days tab.
 * Usage-stats access is checked first: with access, an ad SDK start-up and two background loaders
 * run together. Without it, a permission dialog is shown and its result is handled in
 * `onPermissionResult`. The today loader fills and shows the list; the week loader only marks its
 * data ready. Tab clicks hide the list and schedule `refreshList`, which either shows an
 * interstitial, with the list shown from the ad's close callback, or calls `showList` directly.
 * The sort button cycles three orders over `displayedList`, the list the adapter was built with.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import app.dialog.AppUtils;
import app.dialog.DialogManager;
import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import adapter.UsageListAdapter;

import ads.InterstitialAdListener;
import ads.InterstitialAdManager;

import model.AppUsageItem;

import usage.UsageStatsLoader;

public class ActivityAppUsage extends AppCompatActivity {
    /**
     * Sort modes that the sort button cycles through as 0, 1, 2, 0.
     */
    private final int sortModeCount = 3;
    private final int sortModeDefault = 0;
    private final int sortModeName = 1;
    private final int sortModeRecent = 2;
    private InterstitialAdManager adManager;
    private RecyclerView appUsageList;
    private UsageListAdapter adapter;
    /**
     * Gates for the tab and sort buttons. They start false and are set by the loaders. A tab
     * switch clears both, and `showList` sets both again, so clicks are ignored while a switch is
     * pending.
     */
    private boolean todayLoaded;
    private boolean weekLoaded;
    private FrameLayout last24hButton;
    private FrameLayout last7dayButton;
    private TextView last24hLabel;
    private TextView last7dayLabel;
    private LottieAnimationView loadingAnim;
    /**
     * The loaders fill `todayList` and `weekList`. `displayedList` is handed to the adapter in
     * `bindViews` and is only cleared and refilled until `onDestroy`.
     */
    private ArrayList<AppUsageItem> todayList = new ArrayList<>();
    private ArrayList<AppUsageItem> weekList = new ArrayList<>();
    private ArrayList<AppUsageItem> displayedList = new ArrayList<>();
    private boolean showToday = true;
    private AdConfig adHelper;
    /**
     * Counts refreshes for the ad rotation in `refreshList`; `onCreate` may start it at 2 instead
     * of 0.
     */
    private int adCounter = 0;
    private String logTag = "BD_AppUsage";
    private FrameLayout renewScanButton;
    private ImageView sortIcon;
    private int sortMode = sortModeDefault;
    private View bottomButtonView;


    /**
     * Passed to the SDK's initialize call so that ads are set up only once the SDK reports it is
     * ready.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener =
            this::onSdkInitialized;
    View.OnClickListener clickListener = this::onButtonClick;
    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity starts, as the Activity Result API requires. Results arrive in
     * `onPermissionResult`.
     */
    public final ActivityResultLauncher<Intent> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onPermissionResult
            );


    /**
     * Orders by `totalTime`, largest first, because the arguments are swapped. Example: 50 vs 120
     * gives `Long.compare(120, 50)` = 1, so the 120 item sorts ahead.
     */
    private static int compareItems(AppUsageItem item1, AppUsageItem item12) {
        return Long.compare(item12.totalTime, item1.totalTime);
    }


    private static String getItemName(AppUsageItem item) {
        return item.appName;
    }

    /**
     * Ascending by `appName` using `String.compareTo`, which compares UTF-16 code units, so
     * upper-case names sort before lower-case ones.
     */
    private static int compareItemNames(AppUsageItem item1, AppUsageItem item12) {
        return item1.appName.compareTo(item12.appName);
    }

    /**
     * Most recently used first: `lastTimeUsed` with the arguments swapped, as in `compareItems`.
     */
    private static int compareByTimestamp(AppUsageItem item1, AppUsageItem item12) {
        return Long.compare(item12.lastTimeUsed, item1.lastTimeUsed);
    }

    private void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {

        Log.i(logTag, "MAXSdk initMAXSdk Done");
        initAds();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    /**
     * Routes every click to one handler by view id. Back, the two tabs, renew-scan and sort each
     * have a branch.
     */
    private void onButtonClick(View v) {
        int id = v.getId();
        if (id != R.id.btn_back) {
            if (id == R.id.btn_last_24h) {
                // A tab does nothing until data is loaded, or if it is already the active tab.
                if (!todayLoaded) {
                    return;
                }
                if (showToday) {
                    return;
                }
                showToday = true;
                last24hButton.setBackgroundResource(R.drawable.bg_button_battery_optimize);
                last7dayButton.setBackgroundResource(R.drawable.bg_btn_tab_dim);

                last24hButton.requestLayout();
                last7dayButton.requestLayout();

                last24hLabel.setTextColor(getResources().getColor(R.color.color_white));
                last7dayLabel.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
                // Clearing both flags blocks further tab and sort clicks until `showList` runs
                // after the one-second delay.
                todayLoaded = false;
                weekLoaded = false;
                loadingAnim.setVisibility(View.VISIBLE);
                appUsageList.setVisibility(View.GONE);
                new android.os.Handler().postDelayed(ActivityAppUsage.this::refreshList, 1000);
            } else if (id == R.id.btn_last_7day) {
                if (!weekLoaded) {
                    return;
                }
                if (!showToday) {
                    return;
                }
                showToday = false;
                last24hButton.setBackgroundResource(R.drawable.bg_btn_tab_dim);
                last7dayButton.setBackgroundResource(R.drawable.bg_button_battery_optimize);
                last24hLabel.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
                last7dayLabel.setTextColor(getResources().getColor(R.color.color_white));
                last24hButton.requestLayout();
                last7dayButton.requestLayout();
                todayLoaded = false;
                weekLoaded = false;
                loadingAnim.setVisibility(View.VISIBLE);
                appUsageList.setVisibility(View.GONE);
                new Handler().postDelayed(this::refreshList, 1000);
            } else if (id == R.id.btn_renew_scan) {
                renewScanButton.setVisibility(View.GONE);
                loadingAnim.setVisibility(View.VISIBLE);
                // The renew button returns the user to the permission dialog; the outcome again
                // lands in `onPermissionResult`.
                requestUsagePermission();
            } else if (id == R.id.btn_sort) {
                // Sorting waits for both loaders, since either tab may be shown next.
                if (!todayLoaded || !weekLoaded) {
                    return;
                } else if (sortMode == sortModeDefault) {
                    sortMode = sortModeName;
                    sortIcon.setImageResource(R.drawable.ic_sort_by_alpha);
                } else if (sortMode == sortModeName) {
                    sortMode = sortModeRecent;
                    sortIcon.setImageResource(R.drawable.ic_sort_by_history);
                } else if (sortMode == sortModeRecent) {
                    sortMode = sortModeDefault;
                    sortIcon.setImageResource(R.drawable.ic_sort_by_size);
                }
                // Only the currently shown list is re-sorted; the other is sorted when `showList`
                // copies it in.
                sortList();
                this.adapter.notifyDataSetChanged();
            }
        } else {
            onBackPressed();
        }

    }

    /**
     * Access is checked again here rather than trusting the result code. On refusal, the renew
     * button is offered and the loader is hidden.
     */
    private void onPermissionResult(ActivityResult activityResult) {
        boolean granted = AppUtils.hasUsageStatsAccessSince22(this);

        if (granted) {
            loadUsageData();
        } else {
            renewScanButton.setVisibility(View.VISIBLE);
            loadingAnim.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Interstitials are set up only when the premium check allows ads.
     */
    private void initAds() {
        if (BillingDataSource.PremiumChecker.shouldShowAds(this)) {
            try {
                // If construction throws, `adManager` stays null and `refreshList` always falls
                // back to `showList`.
                adManager = new InterstitialAdManager(this, adHelper, true, true, logTag);

                adManager.setListener(new InterstitialAdListener() {
                    @Override
                    public void onAdClosed() {
                        // Completes a refresh that `refreshList` left pending when it returned
                        // after showing the ad.
                        showList();

                    }

                    @Override
                    public void onAdOpened() {

                    }
                });
            } catch (Exception ex) {
                Log.i(logTag, "Exception = " + ex.getMessage());
            }

        }

    }


    /**
     * Inner, non-static task so that it can write the activity's lists and views. It runs through
     * `executeOnExecutor` in `loadUsageData`.
     */
    @SuppressLint("StaticFieldLeak")
    public class TodayUsageLoader extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                todayLoaded = false;
                UsageStatsLoader loader = new UsageStatsLoader(getApplicationContext(), true);
                // Results are appended to `todayList`. Exceptions are only printed, so
                // `onPostExecute` still runs with whatever was loaded, possibly nothing.
                todayList.addAll(loader.loadUsage(-1));
                loader.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The activity may have been closed while loading; touching its views then is skipped.
            if (isFinishing() || isDestroyed()) {
                return;
            } else {
                try {
                    todayLoaded = true;
                    displayedList.clear();
                    // Today's data is shown first because `showToday` starts true. The bottom
                    // buttons, hidden in `bindViews`, fade in only now.
                    displayedList.addAll(todayList);
                    sortList();
                    loadingAnim.setVisibility(View.GONE);
                    appUsageList.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                    bottomButtonView.setVisibility(View.VISIBLE);
                    bottomButtonView.startAnimation(anim);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }



        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Same pattern as `TodayUsageLoader`, but it only fills `weekList` and sets `weekLoaded`. The
     * data is displayed later by `showList` when the 7-day tab is chosen.
     */
    @SuppressLint("StaticFieldLeak")
    public class WeekUsageLoader extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                weekLoaded = false;
                UsageStatsLoader loader = new UsageStatsLoader(getApplicationContext(), true);
                weekList.addAll(loader.loadUsage(-7));
                loader.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isFinishing() || isDestroyed()) {
                return;
            } else {
                weekLoaded = true;
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Shows the permission dialog wired to `permissionLauncher`, so its outcome reaches
     * `onPermissionResult`.
     */
    private void requestUsagePermission() {
        DialogManager manager = new DialogManager(this);
        manager.showAppPermission(null, null, true, permissionLauncher, false);

    }

    /**
     * Rebuilds the visible list from the tab chosen by `showToday`, re-sorts it and scrolls to the
     * top. Setting both flags re-enables the tabs and sort button.
     */
    private void showList() {
        try {
            displayedList.clear();
            if (showToday) {
                displayedList.addAll(todayList);
            } else {
                displayedList.addAll(weekList);
            }
            sortList();
            appUsageList.setVisibility(View.VISIBLE);
            appUsageList.scrollToPosition(0);
            adapter.notifyDataSetChanged();
            todayLoaded = true;
            weekLoaded = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Runs one second after a tab switch, or is skipped if the activity is finishing or destroyed
     * by then.
     */
    private void refreshList() {


        if (isFinishing() || isDestroyed()) {
            return;
        } else {
            try {
                loadingAnim.setVisibility(View.GONE);
                // An interstitial is tried on every third refresh
                if (adCounter >= 3) {
                    adCounter = 0;
                }
                // Example with the counter starting at 0: the first refresh tries an ad, and if it
                // shows, the counter becomes 1 and the list waits for `onAdClosed`. Refreshes two
                // and three show the list and move it to 2 and then 3. The fourth resets to 0 and
                // tries again. If no ad is shown, the list is shown and the counter still
                // advances.
                if (adCounter == 0) {
                    if (adManager != null) {
                        if (adManager.showAd()) {
                            adCounter++;
                            return;
                        }
                    }
                }
                showList();
                adCounter++;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

    /**
     * Sorts `displayedList` in place by the current mode; callers notify the adapter afterwards.
     */
    private void sortList() {
        if (this.sortMode == sortModeDefault) {
            Collections.sort(this.displayedList, (item1, item2) -> compareItems(item1, item2));
        } else if (this.sortMode == sortModeName) {
            // Both branches give the same ascending natural order of `appName`;
            // `Comparator.comparing` needs API 24.
            if (Build.VERSION.SDK_INT >= 24) {
                Collections.sort(this.displayedList, Comparator.comparing(item -> getItemName(item)));
            } else {
                Collections.sort(this.displayedList, (item1, item2) -> compareItemNames(item1, item2));
            }
        } else if (this.sortMode == sortModeRecent) {
            Collections.sort(this.displayedList, (item1, item2) -> compareByTimestamp(item1, item2));
        }
    }

    public void setupStatusBar() {
        AppUtils.applyStatusBarColor(
                getWindow(),                // Activity window
                getApplicationContext(),    // Context
                findViewById(R.id.status_bar_background), // Status bar background view
                getResources().getColor(R.color.color_very_peri)  // Status bar color
        );


        // `setNavigationBarColor` exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(this.getResources().getColor(R.color.color_very_peri_01));
        }

        ImageView menuIcon = findViewById(R.id.img_back);
        menuIcon.setColorFilter(getResources().getColor(R.color.color_white));
    }


    /**
     * Gives the same screen state as a refused permission in `onPermissionResult`.
     */
    public void showPermissionPrompt() {
        renewScanButton.setVisibility(View.VISIBLE);
        loadingAnim.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage);
        adHelper = new AdConfig(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With the extra false the counter starts at 2, so the first refresh shows the list
            // and the second tries an ad. With no extras at all it stays 0.
            if (extras.getBoolean("EXTRA_SHOW_ADS_FIRST", true)) {
                adCounter = 0;
            } else {
                adCounter = 2;
            }
        }
        // Views and the adapter must be bound before loading starts, because the loaders'
        // `onPostExecute` uses them.
        bindViews();
        setupTitles();
        setupStatusBar();
        boolean granted = AppUtils.hasUsageStatsAccessSince22(this);

        if (granted) {
            loadUsageData();
        } else {
            // otherwise ask user to enable it
            requestUsagePermission();
        }
    }

    /**
     * The thread-pool executor lets both loaders run at once instead of one after the other.
     */
    private void loadUsageData() {
        initSdk();
        new TodayUsageLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new WeekUsageLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * `initAds` is reached on each path: directly when the SDK is already initialized, through
     * `sdkInitListener` after initialization, or after an exception.
     */
    private void initSdk() {
        try {
            if (AppLovinSdk.getInstance(this).isInitialized()) {
                Log.i(logTag, "MAXSdk isSdkInitialized");
                initAds();
            } else {
                Log.i(logTag, "MAXSdk initMAXSdk Start");
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.initializeSdk(this, sdkInitListener);
            }
        } catch (Exception ex) {
            Log.i(logTag, "MAXSdk initMAXSdk Exception = " + ex.getLocalizedMessage());
            initAds();
        }
    }

    /**
     * The lists are emptied and nulled here. Pending posts and loaders guard with
     * `isFinishing`/`isDestroyed` before they touch them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.todayList != null) {
            this.todayList.clear();
        }
        this.todayList = null;
        if (this.weekList != null) {
            this.weekList.clear();
        }
        this.weekList = null;

        if (this.displayedList != null) {
            this.displayedList.clear();
        }
        this.displayedList = null;
        if (this.adManager != null) {
            adManager.destroy();
        }
        this.adManager = null;
        Runtime.getRuntime().gc();
    }

    public void setupTitles() {
        FontManager fontHelper = new FontManager(getApplicationContext());
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.title_name));
        fontHelper.applyProductSansBold(findViewById(R.id.tv_last_24h));
        fontHelper.applyProductSansBold(findViewById(R.id.tv_last_7day));
    }

    /**
     * Looks up and wires all clickable views to `clickListener`, hides the bottom buttons until
     * today's data arrives, and builds the adapter over `displayedList`.
     */
    public void bindViews() {
        FrameLayout backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        bottomButtonView=findViewById(R.id.view_bottom_button);

        bottomButtonView.setVisibility(View.GONE);

        loadingAnim = findViewById(R.id.lottie_loading);


        last24hLabel = findViewById(R.id.tv_last_24h);
        last7dayLabel = findViewById(R.id.tv_last_7day);
        last24hButton = findViewById(R.id.btn_last_24h);
        last7dayButton = findViewById(R.id.btn_last_7day);
        FrameLayout sortButton = findViewById(R.id.btn_sort);
        sortIcon = findViewById(R.id.img_sort_by);
        sortButton.setOnClickListener(clickListener);
        renewScanButton = findViewById(R.id.btn_renew_scan);
        last24hButton.setOnClickListener(clickListener);
        last7dayButton.setOnClickListener(clickListener);
        renewScanButton.setOnClickListener(clickListener);


        appUsageList = findViewById(R.id.recycler_view_app_usage);

        LinearLayoutManager llm = new LinearLayoutManager(this);


        adapter = new UsageListAdapter(this, displayedList);

        appUsageList.setLayoutManager(llm);
        appUsageList.setAdapter(adapter);


    }


}
