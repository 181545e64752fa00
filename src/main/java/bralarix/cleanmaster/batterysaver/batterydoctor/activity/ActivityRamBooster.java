/*
 * Shows a memory-boost screen that, when the last boost is more than a minute old, measures
 * running apps' memory, kills background processes while animating their icons, and then shows a
 * finished view with links to other tools. On API levels above N_MR1 it skips the scan and kills
 * every installed non-system package. Below that, ScanTask fills processList and freedMemory, and
 * BoostTask kills the checked entries. The tasks, the toggle handler and the animations share
 * processList, freedMemory, whiteList and canGoBack. showDoneState stores the finish time that
 * decideInitialState compares against, and onDestroy kills the app process unless killOnExit was
 * cleared.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Debug;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.AudienceNetworkAds;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.adapter.ProcessListAdapter;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdLoader;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.NativeAdView;
import bralarix.cleanmaster.batterysaver.batterydoctor.appmanage.ActivityApplicationManager;
import app.db.BatteryDoctorDatabase;
import bralarix.cleanmaster.batterysaver.batterydoctor.model.AppInfo;
import bralarix.cleanmaster.batterysaver.batterydoctor.clean.ActivityAdvancedCleaning;
import app.dialog.AppUtils;
import app.dialog.FontManager;
import bralarix.cleanmaster.batterysaver.batterydoctor.utils.MemoryComparator;
import app.dialog.SizeFormatter;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.CircularLoadingView;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.WaveAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Moves between three panels held in scanView, boostView and doneView. Each step hides one panel
 * and shows the next, and the panels can overlap while a slide animation runs.
 */
public class ActivityRamBooster extends AppCompatActivity {
    private TextView boostDoneText;
    private TextView boostCompleteText;
    private CircularLoadingView progressView;
    /**
     * Defaults to true and is replaced by the EXTRA_KILL extra when extras are passed. It is
     * cleared before jumping to another tool, so onDestroy leaves the process alive for the next
     * screen.
     */
    private boolean killOnExit = true;
    /**
     * Package names the user unchecked earlier, loaded from prefs. Scan entries whose package
     * matches exactly (case-sensitive equals) start unchecked, so they add nothing to freedMemory
     * and are not killed on the scan path.
     */
    public ArrayList<String> whiteList = new ArrayList<>();
    private LinearLayout scanFinishLayout;
    private LinearLayout boostButton;
    private FrameLayout scanView;
    private FrameLayout boostView;
    private View doneView;
    private ListView listView;
    /**
     * Filled on the scan worker thread and read on the UI thread afterwards. onDestroy nulls it,
     * and the scan loops test for that to stop early. Entry i lines up with the adapter rows and
     * with the memory info array returned by getProcessMemoryInfo.
     */
    public ArrayList<AppInfo> processList = new ArrayList<>();
    /**
     * Created in finishScan. toggleProcessSelection calls notifyDataSetChanged on it, so toggling
     * must not happen before the scan has finished.
     */
    public ProcessListAdapter adapter;
    /**
     * Gate for onBackPressed: false while scanning or boosting. It becomes true in finishScan, in
     * playBoostAnimation, or when the screen opens straight to the done view.
     */
    private boolean canGoBack = false;
    private TextView scanningInfoText;
    private TextView scanFinishText;
    private TextView currentRamText;
    private TextView totalRamText;
    private TextView ramUnitText;
    private TextView scanningText;
    private FrameLayout iconGravities;
    /**
     * Total PSS in kilobytes of all checked entries, as given by Debug.MemoryInfo.getTotalPss, and
     * divided by 1024 wherever megabytes are shown. It stays 0 on the path that skips the scan.
     */
    private long freedMemory = 0;
    /**
     * Four edge positions for flying icons. The index into this array also picks the matching
     * animation in addFlyingIcon, so the order must stay left, right, top, bottom.
     */
    private int[] iconGravityValues = new int[]{
            Gravity.LEFT | Gravity.CENTER,
            Gravity.RIGHT | Gravity.CENTER,
            Gravity.TOP | Gravity.CENTER,
            Gravity.BOTTOM | Gravity.CENTER,
    };

    private View boostInfoParent;
    private View animationParent;
    private LinearLayout optimizeParentLayout;
    private RelativeLayout rocketLayout;
    private RelativeLayout optimizeLayout;
    private RelativeLayout doneAnimLayout;
    private ImageView rocketFireImage;
    private ImageView shadowImage;
    private LottieAnimationView congratsAnim;
    /**
     * Used by both tasks for listing services or processes, reading memory and killing background
     * processes.
     */
    private ActivityManager activityManager;
    private BatteryDoctorDatabase prefs;
    /**
     * Stays null when ads are off or no network is connected; finishTimer then shows the done view
     * itself.
     */
    private AdLoader adLoader;
    /**
     * Placement key shared by the interstitial loader and the native ad view.
     */
    private String placementId = "BS_RamBooster";
    private NativeAdView nativeAdView;


    /**
     * One listener for every button, dispatched by view id. The tool shortcuts start another
     * screen, pass on the current killOnExit through EXTRA_KILL where they send it, and clear it
     * before finish so onDestroy does not kill the process the new screen runs in.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {

                case R.id.btn_back:
                    intent = new Intent();
                    // The RESULT_MODE value of 11 is returned to the caller before leaving.
                    // onBackPressed still ignores the tap while canGoBack is false, though the
                    // result is already set by then.
                    intent.putExtra("RESULT_MODE", 11);
                    ActivityRamBooster.this.setResult(RESULT_OK, intent);
                    onBackPressed();
                    break;

                case R.id.btn_boost:
                    startBoost();
                    break;

                case R.id.btn_clean_junk:
                    intent = new Intent(getApplicationContext(), ActivityAdvancedCleaning.class);
                    intent.putExtra("EXTRA_KILL", killOnExit);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    // Cleared only after putExtra, so the next screen receives the old value while
                    // this one no longer kills the process on destroy.
                    killOnExit = false;
                    finish();
                    break;

                case R.id.btn_cool_down:
                    intent = new Intent(getApplicationContext(), ActivityPhoneCooler.class);
                    intent.putExtra("EXTRA_KILL", killOnExit);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killOnExit = false;
                    finish();
                    break;


                case R.id.btn_app_manager:
                    intent = new Intent(getApplicationContext(), ActivityApplicationManager.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killOnExit = false;
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Broadcasts the platform's close-system-dialogs action, which dismisses open system
        // dialogs and panels before the screen is built.
        sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        AudienceNetworkAds.initialize(this);
        this.setContentView(R.layout.activity_ram_booster);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getBoolean returns false when the key is absent, so any extras that lack
            // EXTRA_KILL turn process killing off.
            killOnExit = bundle.getBoolean("EXTRA_KILL");
        }
        // Holds the ignored-apps list and the last-boost time. It is closed and nulled in
        // onDestroy, after which showDoneState's write fails and is caught.
        prefs = new BatteryDoctorDatabase(getApplicationContext());
        loadNativeAds();
        // bindViews must run before the theme, font, state and orientation steps, because each of
        // them dereferences fields it assigns.
        bindViews();
        applyThemeColors();
        applyFonts();

        decideInitialState();

        adjustLayoutForOrientation();
    }

    /**
     * Chooses between a fresh boost and the finished view, using the time stored by showDoneState.
     * Example: a boost 45 s ago gives 45000, which is not above 60000, so the done view opens
     * directly with canGoBack true and plays the trophy after the slide. After 61 s the scan view
     * opens instead.
     */
    private void decideInitialState() {
        if (System.currentTimeMillis() - prefs.getLong("COLUMN_TIME_DELAY_CLEAN_RAM") > 60000) {
            // vao phan clean luon
            scanView.setVisibility(View.VISIBLE);
            boostView.setVisibility(View.GONE);
            doneView.setVisibility(View.GONE);

            updateMemoryInfo();

            // Above N_MR1 no scan runs and the boost starts at once. BoostTask then walks
            // installed packages rather than processList, so the list and totals stay empty on
            // that path.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                startBoost();
            } else {
                // Runs on the thread pool with an empty String array, which doInBackground casts
                // back to String[].
                new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) new String[0]);
            }
            this.whiteList = prefs.getIgnoredApps();
            TextView appCountText = ((TextView) findViewById(R.id.app_count));
            // Shows 0 until finishScan replaces it with the number of listed apps.
            appCountText.setText(String.format(Locale.getDefault(), "%d", 0));
        } else {
            canGoBack = true;
            scanView.setVisibility(View.GONE);
            boostView.setVisibility(View.GONE);
            Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
            doneView.setVisibility(View.VISIBLE);
            doneView.startAnimation(inAnimation);
            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LottieAnimationView trophy = findViewById(R.id.animation_trophy);
                    trophy.setVisibility(View.VISIBLE);
                    // playAnimation starts the trophy animation; the same
                    // call appears in showDoneState.
                    trophy.playAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Looks up every view the activity uses and wires the shared click listener. The boost button
     * starts unclickable and only finishScan enables it. The looping wave and gear animations
     * behind the boost panel also start here.
     */
    public void bindViews() {
        scanView = findViewById(R.id.view_scan);
        boostView = findViewById(R.id.view_boost);
        doneView = findViewById(R.id.view_done);
        FrameLayout backView = findViewById(R.id.btn_back);
        boostButton = findViewById(R.id.btn_boost);
        boostButton.setClickable(false);

        LinearLayout cleanJunk = findViewById(R.id.btn_clean_junk);
        LinearLayout coolDown = findViewById(R.id.btn_cool_down);
        LinearLayout btnAppManager = findViewById(R.id.btn_app_manager);

        backView.setOnClickListener(clickListener);
        boostButton.setOnClickListener(clickListener);
        cleanJunk.setOnClickListener(clickListener);
        coolDown.setOnClickListener(clickListener);
        btnAppManager.setOnClickListener(clickListener);

        progressView = findViewById(R.id.progress_bar);
        scanFinishLayout = findViewById(R.id.ll_view_ram_scan_finish);
        listView = findViewById(R.id.list_view);
        scanningInfoText = findViewById(R.id.tv_ram_scanning_info);
        scanFinishText = findViewById(R.id.tv_ram_scan_finish);
        currentRamText = findViewById(R.id.tv_ram_current);
        totalRamText = findViewById(R.id.tv_ram_total);
        ramUnitText = findViewById(R.id.tv_ram_unit);
        scanningText = findViewById(R.id.tv_scanning);
        boostCompleteText = findViewById(R.id.tv_boost_complete_info);
        boostDoneText = findViewById(R.id.tv_boost_done_info);

        iconGravities = findViewById(R.id.view_icon_anim);
        optimizeLayout = findViewById(R.id.view_optimize_animation);
        doneAnimLayout = findViewById(R.id.view_done_animation);
        View wave = findViewById(R.id.wave_memory_boost);
        ImageView boostFan = findViewById(R.id.img_memory_boost_fan);
        boostFan.setColorFilter(getResources().getColor(R.color.color_blue_fan));
        // The wave drawable uses half of wave_cool_down_width as its size argument and repeats
        // every 1500 ms with a linear interpolator.
        final WaveAnimation fanWaveAnim = new WaveAnimation(getResources().getColor(R.color.color_blue_wave),
                getResources().getDimensionPixelSize(R.dimen.wave_cool_down_width) / 2,
                0.4f);
        wave.setBackground(fanWaveAnim);
        fanWaveAnim.setAnimationTime(1500);
        fanWaveAnim.setSingleWave(false);
        fanWaveAnim.setWaveInterpolator(new LinearInterpolator());
        fanWaveAnim.startAnimation();

        Animation fanAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_gear);
        boostFan.startAnimation(fanAnim);

        rocketFireImage = findViewById(R.id.img_rocket_fire);
        rocketLayout = findViewById(R.id.view_rocket);
        shadowImage = findViewById(R.id.img_shadow);
        congratsAnim = findViewById(R.id.anim_congratulations);

        optimizeParentLayout = findViewById(R.id.view_parent_optimize_animation);
        animationParent = findViewById(R.id.view_parent_animation);
        boostInfoParent = findViewById(R.id.view_parent_info_boost);

    }

    /**
     * Tints the status bar, the progress ring and the two header icons from color resources; needs
     * progressView bound first.
     */
    public void applyThemeColors() {
        AppUtils.setStatusBarColor(getWindow(), getApplicationContext(), findViewById(R.id.status_bar_background),
                getResources().getColor(R.color.color_main_bg));

        progressView.setColor(this.getResources().getColor(R.color.color_progress_loading));
        ImageView icon = findViewById(R.id.img_icon_increase);
        icon.setColorFilter(this.getResources().getColor(R.color.color_icon_increase));

        ImageView back = findViewById(R.id.img_btn_back);
        back.setColorFilter(this.getResources().getColor(R.color.color_icon_increase));
    }

    /**
     * Applies the bold or regular face to each label. It relies on bindViews having assigned the
     * TextView fields.
     */
    public void applyFonts() {
        FontManager fontApplier = new FontManager(getApplicationContext());
        fontApplier.applyProductSansBold(scanningInfoText);
        fontApplier.applyProductSansBold(scanFinishText);
        fontApplier.applyProductSansBold(currentRamText);
        fontApplier.applyProductSansRegular(totalRamText);
        fontApplier.applyProductSansRegular(ramUnitText);
        fontApplier.applyProductSansBold(scanningText);
        fontApplier.applyProductSansRegular(boostCompleteText);
        fontApplier.applyProductSansRegular(boostDoneText);
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.title_name));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_ram_free_able));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.app_count));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_junk_title));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_junk_des));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_junk_action));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_cool_down_title));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_cool_down_des));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_cool_down_action));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_manager_title));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_pc_app_manager_des));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_manager_action));
    }

    /**
     * Loads ads only when a network is connected and the premium check says ads should show.
     * Otherwise adLoader and nativeAdView stay null, which finishTimer and onDestroy test for.
     */
    private void loadNativeAds() {
        try {
            if (AppUtils.isNetworkConnected(this) && BillingDataSource.PremiumChecker.shouldShowAds(this)) {
                AdConfig adEventListener = new AdConfig(this);
                // The finish timer shows the interstitial when one is loaded; showDoneState then
                // runs when the ad closes, otherwise the timer shows the done view itself.
                adLoader = new AdLoader(this, adEventListener, true, true, false, true, placementId);
                adLoader.setListener(new AdLoader.AdLoadListener() {
                    @Override
                    public void onAdFailed() {

                    }

                    @Override
                    public void onAdClosed() {
                        showDoneState();
                    }
                });
                nativeAdView = findViewById(R.id.card_native_ad);
                nativeAdView.loadNativeAds(placementId, false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError error) {
            // Errors are caught as well as exceptions, so a linkage failure inside the ad library
            // leaves the screen working without ads.
            error.printStackTrace();
        } catch (VerifyError error) {
            error.printStackTrace();
        }
    }

    /**
     * Rebuilds processList with one AppInfo per running app on a worker thread, then reads each
     * entry's memory and adds the checked ones to freedMemory. Progress is a percentage split into
     * equal thirds: listing apps, collecting pids, reading memory.
     */
    @SuppressLint("StaticFieldLeak")
    private class ScanTask extends AsyncTask {
        /**
         * Percentage as a decimal string. setProgressText writes it on the worker thread, and
         * updateProgress parses it on the UI thread.
         */
        String progressText;

        private void setProgressText(String text) {
            progressText = text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return scanProcesses((String[]) params);
        }

        /**
         * Always returns null; the String result only feeds finishScan. An exception outside the
         * inner handlers is printed and the method still returns, so finishScan runs with whatever
         * processList holds.
         */
        protected String scanProcesses(String... params) {
            try {
                // Clearing first makes a re-run start from an empty list.
                if (processList != null) {
                    processList.clear();
                }

                PackageManager packageManager = getPackageManager();
                // Above LOLLIPOP, apps are found through running services grouped by package;
                // older versions use getRunningAppProcesses.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>>
                            serviceHashtable = new Hashtable<>();

                    // Groups services by package name, so an app with several services is handled
                    // once. Its first service supplies the pid and the process name.
                    for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                        String packageName = serviceInfo.service.getPackageName();
                        if (serviceHashtable.get(packageName) == null) {
                            List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
                            list.add(serviceInfo);
                            serviceHashtable.put(packageName, list);
                        } else {
                            serviceHashtable.get(packageName).add(serviceInfo);
                        }
                    }
                    Iterator<String> iterator = serviceHashtable.keySet().iterator();
                    int index = 0;
                    while (iterator.hasNext()) {
                        publishProgress((Object[]) new Void[0]);
                        // First third of the bar, based on the number of service packages.
                        // Example: with 4 packages and index 2, 2/12*100 = 16.67, which rounds to
                        // 17.
                        setProgressText(Math.round((float) index / (serviceHashtable.size() * 3) * 100f) + "");
                        List<ActivityManager.RunningServiceInfo> runningServiceInfoList = serviceHashtable.get(iterator.next());
                        AppInfo appInfo = new AppInfo();
                        appInfo.pid = runningServiceInfoList.get(0).pid;
                        // A process name can carry a ':suffix' for a secondary process. Taking the
                        // part before the first ':' gives the package, e.g.
                        // 'com.example.app:remote' becomes 'com.example.app'.
                        appInfo.packageName = runningServiceInfoList.get(0).process.split(":")[0];
                        appInfo.running = true;
                        appInfo.checked = true;
                        appInfo.icon = getAppIcon(appInfo.packageName);
                        CharSequence appName = null;
                        try {
                            // getApplicationInfo throws NameNotFoundException for an unknown
                            // package. appName then stays null and the check below drops the
                            // entry.
                            appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(runningServiceInfoList.get(0).process.split(":")[0],
                                    PackageManager.GET_META_DATA));
                            appInfo.appName = appName.toString();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Skips this app's own package and any package without a label. The inner
                        // loop also skips a package already added from another service group.
                        if (!appInfo.packageName.equalsIgnoreCase(getPackageName()) &&
                                appName != null) {
                            boolean notFound = true;
                            for (int i = 0; i < processList.size(); i++) {
                                if (appInfo.packageName.equalsIgnoreCase(processList.get(i).packageName)) {
                                    notFound = false;
                                    break;
                                }
                            }
                            if (notFound) {
                                // A package found in whiteList starts unchecked, so it is listed
                                // but neither counted in freedMemory nor killed.
                                for (int i = 0; i < whiteList.size(); i++) {
                                    if (appInfo.packageName.equals(whiteList.get(i))) {
                                        appInfo.checked = false;
                                        break;
                                    }
                                }
                                try {
                                    // A clear FLAG_SYSTEM bit means a user app. A lookup failure
                                    // leaves appType unset rather than dropping the entry.
                                    if ((packageManager.getApplicationInfo(runningServiceInfoList.get(0).process.split(":")[0],
                                            PackageManager.GET_META_DATA).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                        appInfo.appType = getString(R.string.pc_user_app);
                                    } else {
                                        appInfo.appType = getString(R.string.pc_system_app);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // processList becomes null once onDestroy runs, and returning here
                                // stops the scan for a destroyed activity.
                                if (processList == null) {
                                    return null;
                                }
                                processList.add(appInfo);
                            }
                        }

                        try {
                            // Each pause adds 10 ms per item in each of the three loops, so the
                            // scan takes at least about 10 ms times the item count, three times
                            // over.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        index++;
                    }
                    serviceHashtable.clear();
                    try {
                        // pidArray[i] holds the pid of processList entry i. getProcessMemoryInfo
                        // returns results in pid order, so infos[i] belongs to entry i.
                        int[] pidArray = new int[processList.size()];
                        for (int i = 0; i < processList.size(); i++) {
                            publishProgress((Object[]) new Void[0]);
                            if (processList == null) {
                                return null;
                            }
                            // Second third, starting at size/(3*size) = 33%. Example: with 4
                            // entries and i = 1, (4+1)/12*100 = 41.67, which rounds to 42. This
                            // phase and the next divide by processList.size(), not the package
                            // count of the first third.
                            setProgressText(Math.round((float) (processList.size() + i)
                                    / (processList.size() * 3) * 100f) + "");
                            pidArray[i] = processList.get(i).pid;
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(pidArray);
                        for (int i = 0; i < infos.length; i++) {
                            publishProgress((Object[]) new Void[0]);
                            if (processList == null) {
                                return null;
                            }
                            // Final third, running from 67% toward 100%. Every entry's memorySize
                            // is filled for the list and for toggleProcessSelection, but only
                            // checked entries add their kilobytes to freedMemory.
                            setProgressText(Math.round((float) (processList.size() * 2 + i)
                                    / (processList.size() * 3) * 100f) + "");
                            processList.get(i).memorySize = infos[i].getTotalPss();
                            if (processList.get(i).checked) {
                                freedMemory += (long) infos[i].getTotalPss();
                            }
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Throwable th) {
                        // A failure while reading memory keeps the entries already listed and
                        // leaves freedMemory at what was summed so far.
                        th.printStackTrace();
                    }
                } else {
                    // getRunningAppProcesses may return null, in which case processList stays
                    // empty.
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
                    if (runningAppProcessInfoList != null) {
                        for (int i = 0; i < runningAppProcessInfoList.size(); i++) {
                            publishProgress((Object[]) new Void[0]);
                            setProgressText(Math.round((float) i / (runningAppProcessInfoList.size() * 3) * 100f) + "");
                            ActivityManager.RunningAppProcessInfo info = runningAppProcessInfoList.get(i);
                            AppInfo appInfo = new AppInfo();
                            // Here the process name itself is used as the package. A process with
                            // a ':suffix' fails getApplicationInfo and is skipped.
                            appInfo.packageName = info.processName;
                            appInfo.pid = info.pid;
                            appInfo.running = true;
                            appInfo.checked = true;

                            appInfo.icon = getAppIcon(appInfo.packageName);

                            CharSequence appName = null;
                            try {
                                appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(runningAppProcessInfoList.get(i).processName,
                                        PackageManager.GET_META_DATA));
                                appInfo.appName = appName.toString();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // Leaves out the own package and unlabeled processes. whiteList
                            // entries start unchecked, as in the service branch.
                            if (!info.processName.equalsIgnoreCase(getPackageName())
                                    && appName != null) {
                                for (int whiteListIndex = 0; whiteListIndex < whiteList.size(); whiteListIndex++) {
                                    if (appInfo.packageName.equals(whiteList.get(whiteListIndex))) {
                                        appInfo.checked = false;
                                        break;
                                    }
                                }
                                try {
                                    if ((packageManager.getApplicationInfo(appInfo.packageName, PackageManager.GET_META_DATA).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                        appInfo.appType = getString(R.string.pc_user_app);
                                    } else {
                                        appInfo.appType = getString(R.string.pc_system_app);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (processList == null) {
                                    return null;
                                }
                                processList.add(appInfo);
                            }

                            try {
                                Thread.sleep(3);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            int[] pidArray = new int[processList.size()];
                            for (int i = 0; i < processList.size(); i++) {
                                publishProgress((Object[]) new Void[0]);
                                // All three thirds here divide by the running-process count.
                                // Example: with 10 processes and i = 0, 10/30*100 = 33.
                                setProgressText(Math.round((float) (runningAppProcessInfoList.size() + i)
                                        / (runningAppProcessInfoList.size() * 3) * 100f) + "");
                                pidArray[i] = processList.get(i).pid;
                                try {
                                    Thread.sleep(3);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(pidArray);

                            for (int i = 0; i < infos.length; i++) {
                                publishProgress((Object[]) new Void[0]);
                                setProgressText(Math.round((float) (runningAppProcessInfoList.size() * 2 + i)
                                        / (runningAppProcessInfoList.size() * 3) * 100f) + "");
                                processList.get(i).memorySize = infos[i].getTotalPss();
                                if (processList.get(i).checked) {
                                    freedMemory += (long) infos[i].getTotalPss();
                                }
                                try {
                                    Thread.sleep(3);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            finishScan((String) result);
        }

        /**
         * Runs on the UI thread after scanProcesses. The boost button becomes clickable only here,
         * so a boost cannot start while processList is still being filled.
         */
        protected void finishScan(String result) {
            canGoBack = true;
            progressView.setVisibility(View.GONE);

            sortByMemory(processList);

            // Stops if onDestroy already nulled processList. The earlier sortByMemory call
            // tolerates null for the same reason.
            if (processList == null || getApplicationContext() == null) {
                return;
            }
            TextView appCountText = ((TextView) findViewById(R.id.app_count));
            appCountText.setText(String.format(Locale.getDefault(), "%d", processList.size()));
            // The adapter is built over processList after sorting, so rows follow the sorted order
            // and the same positions toggleProcessSelection receives.
            adapter = new ProcessListAdapter(ActivityRamBooster.this,
                    R.layout.child_view_memory_boost, processList);
            listView.setAdapter(adapter);

            updateMemoryText();

            scanningInfoText.setVisibility(View.INVISIBLE);
            // The result panel appears only after the percentage text has slid out, chained
            // through the end callback.
            Animation slideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out);
            scanningInfoText.startAnimation(slideOut);
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scanFinishLayout.setVisibility(View.VISIBLE);
                    Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in);
                    scanFinishLayout.startAnimation(slideIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            boostButton.setClickable(true);
            boostButton.setBackgroundResource(R.drawable.bg_bottom_button);

            super.onPostExecute(result);
        }

        /**
         * Sorts in place with MemoryComparator; a null list, as after onDestroy, is left alone.
         */
        private void sortByMemory(ArrayList<AppInfo> list) {

            if (list == null) {
                return;
            }

            Collections.sort(list, new MemoryComparator());
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Void[]) values);
        }

        /**
         * Shows progressText as a right-aligned percentage, e.g. '7' becomes '  7%'. It returns
         * quietly before the first setProgressText, and a parse failure is only printed.
         */
        protected void updateProgress(Void... values) {
            try {
                if (scanningInfoText != null) {

                    if (progressText == null) {
                        return;
                    }
                    scanningInfoText.setText(
                            String.format(Locale.getDefault(), "%3d%%", Integer.parseInt(progressText)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Disables the boost button so a second tap cannot start another BoostTask. Above N_MR1 it
     * swaps straight to the boost panel. Otherwise the panel slides up over the scan view, the
     * task starts when that animation ends, and only then is the scan view hidden.
     */
    private void startBoost() {
        boostButton.setClickable(false);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            boostView.setVisibility(View.VISIBLE);
            scanView.setVisibility(View.GONE);
            new BoostTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) new Void[0]);
        } else {
            boostView.setVisibility(View.VISIBLE);
            Animation bottomUp = AnimationUtils.makeInChildBottomAnimation(getApplicationContext());
            boostView.startAnimation(bottomUp);
            bottomUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new BoostTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) new Void[0]);
                    scanView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Kills background processes on a worker thread, publishing each app's icon so the UI thread
     * can fly it into the boost animation, then hands off to playBoostAnimation.
     */
    @SuppressLint("StaticFieldLeak")
    public class BoostTask extends AsyncTask {
        String currentProcess;

        @Override
        protected Object doInBackground(Object[] params) {
            return killProcesses((Void[]) params);
        }

        private void setCurrentProcess(String name) {
            currentProcess = name;
        }

        /**
         * Step to finish boost
         */
        protected void finishBoost(Void result) {
            super.onPostExecute(result);
            // Reached from onPostExecute once every kill has been attempted; it starts the rocket
            // and result sequence.
            playBoostAnimation();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            addIcon((Drawable[]) values);
        }

        /**
         * Only the first drawable is used. The empty arrays published after each icon, and null
         * icons, produce no flying icon.
         */
        protected void addIcon(Drawable... icons) {
            if (icons != null && icons.length > 0) {
                addFlyingIcon(icons[0]);
            }
        }

        /**
         * Above N_MR1 it kills each installed package without FLAG_SYSTEM, about 100 ms apart.
         * Below that it kills only checked processList entries, 150 ms apart. Example: 40 user
         * packages take at least 4 s. Failures are printed and null is returned, so onPostExecute
         * still runs.
         */
        protected Void killProcesses(Void... params) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
                    for (int i = 0; i < packageInfos.size(); i++) {
                        PackageInfo packageInfo = packageInfos.get(i);
                        // System packages are skipped. Every other installed package is asked to
                        // stop its background processes, whether or not it is running.
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            activityManager.killBackgroundProcesses((packageInfo.packageName));
                            setCurrentProcess(AppUtils.getAppLabelOrEmpty(packageInfo.packageName, getApplicationContext()));
                            publishIcon(AppUtils.getAppIconOrNull(packageInfo.packageName, getApplicationContext()));
                            publishProgress((Object[]) new Drawable[0]);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    try {
                        // Uses the checked flags set by the scan and by toggleProcessSelection.
                        // This branch runs only after a scan, because below N_MR1 the boost button
                        // is enabled in finishScan.
                        for (int i = 0; i < processList.size(); i++) {
                            if (processList.get(i) != null && processList.get(i).checked
                                    && activityManager != null) {
                                activityManager.killBackgroundProcesses(processList.get(i).packageName);
                                publishIcon(processList.get(i).icon);
                                publishProgress((Object[]) new Drawable[0]);
                                try {
                                    Thread.sleep(150);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Wraps one drawable so onProgressUpdate passes it to addIcon on the UI thread; a null
         * drawable is dropped there.
         */
        private void publishIcon(Drawable icon) {
            publishProgress((Object[]) new Drawable[]{icon});
        }

        @Override
        protected void onPostExecute(Object result) {
            finishBoost((Void) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Shows total RAM and used RAM, the latter computed as total minus the bytes available now.
     * Example: 4 GB total with 1.5 GB available gives 2.5 GB used, in the units SizeFormatter
     * chooses.
     */
    private void updateMemoryInfo() {
        long availableMemory = AppUtils.getAvailableRamBytesNow(getApplicationContext());
        long totalMemory = AppUtils.getTotalRamBytes(getApplicationContext());
        totalRamText.setText(SizeFormatter.formatSizeWithUnit(totalMemory));
        currentRamText.setText(SizeFormatter.formatSizeWithUnit(totalMemory - availableMemory));
    }

    /**
     * Flips the checked state of the entry at position, which must be a valid index, and adjusts
     * freedMemory by its memorySize in kilobytes. Unchecking stores the package as ignored in
     * prefs so later scans start it unchecked; checking removes it. Example: unchecking a 51,200
     * KB app lowers the total by 50 MB.
     */
    public void toggleProcessSelection(int position) {
        if (processList.get(position).checked) {
            processList.get(position).checked = false;
            freedMemory -= (long) processList.get(position).memorySize;

            prefs.addIgnoredPackage(processList.get(position).packageName);
        } else {
            processList.get(position).checked = true;
            freedMemory += (long) processList.get(position).memorySize;

            prefs.removeIgnoredPackage(processList.get(position).packageName);
        }
        updateMemoryText();
        adapter.notifyDataSetChanged();
    }

    /**
     * Falls back to the launcher icon when the package is unknown or the lookup fails, so every
     * scanned entry gets a drawable.
     */
    public Drawable getAppIcon(String packageName) {
        try {
            return getApplicationContext().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return getApplicationContext().getResources().getDrawable(R.drawable.ic_launcher);
        } catch (Exception e2) {
            return getApplicationContext().getResources().getDrawable(R.drawable.ic_launcher);
        }
    }

    /**
     * Adds a full-size container to iconGravities and a square icon at a random edge inside it,
     * then animates both. Each view is hidden when its animation ends, and a null icon is skipped.
     */
    public void addFlyingIcon(Drawable appIcon) {
        if (appIcon == null) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        final FrameLayout icon = new FrameLayout(ActivityRamBooster.this);
        iconGravities.addView(icon, layoutParams);
        Animation iconAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_7);
        icon.startAnimation(iconAnimation);
        iconAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                icon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // nextInt(length) returns 0 to 3 here, picking one of the four gravities and the matching
        // animation below.
        Random random = new Random();
        int index = random.nextInt(iconGravityValues.length);
        // Width and height both come from icon_cool_down_width, so the icon is square.
        int downMove = ((int) getResources().getDimension(R.dimen.icon_cool_down_width));
        int upMove = (int) getResources().getDimension(R.dimen.icon_cool_down_width);
        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        iconLayoutParams.height = upMove;
        iconLayoutParams.width = downMove;
        iconLayoutParams.gravity = iconGravityValues[index];
        Animation animation;
        if (index == 0) {
            // icon placed at the left
            animation = AnimationUtils.loadAnimation(this, R.anim.anim_test_6);
        } else if (index == 1) {
            // icon placed at the right
            animation = AnimationUtils.loadAnimation(this, R.anim.anim_test_8);
        } else if (index == 2) {
            // icon placed at the top
            animation = AnimationUtils.loadAnimation(this, R.anim.anim_test_9);
        } else if (index == 3) {
            // icon placed at the bottom
            animation = AnimationUtils.loadAnimation(this, R.anim.anim_test_10);
        } else {
            // same as left
            animation = AnimationUtils.loadAnimation(this, R.anim.anim_test_6);
        }

        final ImageView iconImageView = new ImageView(ActivityRamBooster.this);
        icon.addView(iconImageView, iconLayoutParams);
        iconImageView.setImageDrawable(appIcon);
        iconImageView.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iconImageView.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Chains the finish animations. The optimizing panel zooms out, and at its end the rocket
     * appears and its fire animation runs. When the fire animation ends, the shadow, the
     * congratulations animation and the result text appear and finishTimer starts.
     */
    public void playBoostAnimation() {
        Animation zoomOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.animation_zoom_out);
        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                optimizeLayout.setVisibility(View.INVISIBLE);
                doneAnimLayout.setVisibility(View.VISIBLE);

                final Animation testAnimation0 = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.anim_test_2);
                final Animation testAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.anim_test);
                rocketLayout.setVisibility(View.VISIBLE);
                rocketLayout.startAnimation(testAnimation0);
                testAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation testShadow = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.anim_test_3);
                        shadowImage.setVisibility(View.VISIBLE);
                        shadowImage.startAnimation(testShadow);
                        congratsAnim.setVisibility(View.VISIBLE);
                        congratsAnim.playAnimation();
                        // freedMemory is in kilobytes, and integer division by 1024 gives whole
                        // megabytes, e.g. 300,000 KB gives 292. Above N_MR1 no scan ran and
                        // freedMemory is 0, so a fixed message is used instead.
                        double ramSizeText = (freedMemory / 1024);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                            boostCompleteText.setText(getString(R.string.pc_has_booted));
                        } else {
                            boostCompleteText.setText(String.format(getString(R.string.bd_boosted),
                                    "" + (int) ramSizeText));
                        }

                        Animation boostCompleteTextAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.anim_fade_in);
                        boostCompleteText.startAnimation(boostCompleteTextAnim);
                        finishTimer.start();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rocketFireImage.startAnimation(testAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        optimizeLayout.startAnimation(zoomOutAnimation);

        // The old text fades out at once, while the zoom-out runs, and fades back in with the new
        // text later in the chain.
        Animation boostCompleteTextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        boostCompleteText.startAnimation(boostCompleteTextAnim);
        // Back is allowed from here, even before the animations end.
        canGoBack = true;
    }

    /**
     * Shows freedMemory in megabytes below 1024 MB, else in gigabytes with two decimals. Example:
     * 1,572,864 KB gives 1536 MB, which is not below 1024, so 1.50 GB. 300,000 KB gives ' 292'
     * with %4d padding. The megabyte value is whole because the division happens on longs.
     */
    public void updateMemoryText() {
        double ramSizeText = (freedMemory / 1024);
        if (ramSizeText < 1024) {
            scanFinishText.setText(String.format(Locale.getDefault(), "%4d", (int) ramSizeText));
            scanningText.setText(String.format(Locale.getDefault(), getString(R.string.pc_boost) + " %4d"
                    + getString(R.string.mb), (int) ramSizeText));
            ramUnitText.setText(getString(R.string.mb));
        } else {
            scanFinishText.setText(String.format(Locale.getDefault(), "%.2f",
                    (double) ramSizeText / 1024));
            ramUnitText.setText(getString(R.string.gb));
            scanningText.setText(String.format(Locale.getDefault(), getString(R.string.pc_boost) + " %.2f"
                    + getString(R.string.gb),
                    (double) ramSizeText / 1024));
        }
    }


    /**
     * Waits three seconds after the result appears, ignoring the 50 ms ticks. It is created with
     * the activity and started by playBoostAnimation.
     */
    private final CountDownTimer finishTimer = new CountDownTimer(3000, 50) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // boostView is hidden first and then faded out. The next panel is chosen when the fade
            // ends.
            boostView.setVisibility(View.GONE);
            Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
            boostView.startAnimation(inAnimation);
            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // With ads off, no loader or no ad shown, the done view is shown here.
                    // Otherwise onAdClosed shows it.
                    if (!BillingDataSource.PremiumChecker.shouldShowAds(getApplicationContext())
                            || adLoader == null
                            || !adLoader.showAd()) {
                        showDoneState();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    };

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Ignores back while canGoBack is false; otherwise leaves with the slide-out transition.
     */
    @Override
    public void onBackPressed() {
        if (!canGoBack) {
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears and nulls the shared lists so scan loops checking processList stop, closes prefs and
     * destroys the native ad. After super.onDestroy, it kills this app's own process when
     * killOnExit is still true.
     */
    @Override
    public void onDestroy() {
        if (processList != null) {
            processList.clear();
            processList = null;
        }
        if (whiteList != null) {
            whiteList.clear();
            whiteList = null;
        }
        if (prefs != null) {
            prefs.close();
            prefs = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        super.onDestroy();
        // Only requests a collection; the runtime may ignore it.
        Runtime.getRuntime().gc();
        if (killOnExit) {
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stores now as the last boost time, which keeps decideInitialState on the done view for the
     * next 60 seconds, then slides in the done view and sets its summary. Any exception, such as
     * prefs already nulled by onDestroy, is printed and the activity finishes.
     */
    public void showDoneState() {
        try {
            prefs.putLong("COLUMN_TIME_DELAY_CLEAN_RAM", System.currentTimeMillis());
            Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
            doneView.setVisibility(View.VISIBLE);
            doneView.startAnimation(inAnimation);
            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LottieAnimationView trophy = findViewById(R.id.animation_trophy);
                    trophy.setVisibility(View.VISIBLE);
                    trophy.playAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Same kilobyte-to-megabyte conversion and version split as in playBoostAnimation.
            double ramSizeText = (freedMemory / 1024);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                boostDoneText.setText(getString(R.string.pc_has_booted));
            } else {
                boostDoneText.setText(String.format(getString(R.string.bd_boosted),
                        "" + (int) ramSizeText));
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Runs when the activity handles a configuration change itself instead of being recreated, and
     * reapplies the orientation layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForOrientation();
    }

    /**
     * In landscape, the animation and info panels sit side by side, each half the screen width,
     * and the rocket is centered. In portrait they stack at their own width and the rocket uses a
     * top margin. The casts require each view's parent in the layout to be the matching layout
     * type.
     */
    private void adjustLayoutForOrientation() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        int screenWidth = AppUtils.getScreenWidth(this);

        // boostView is reset to fill its parent in both orientations.
        RelativeLayout.LayoutParams boostParams = (RelativeLayout.LayoutParams) boostView.getLayoutParams();
        boostParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        boostParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        boostView.setLayoutParams(boostParams);

        // change layout parent of animation and info
        if (isLandscape) {
            optimizeParentLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            optimizeParentLayout.setOrientation(LinearLayout.VERTICAL);
        }

        boolean isLandScape = isLandscape;
        LinearLayout.LayoutParams animLayoutparams = (LinearLayout.LayoutParams) animationParent.getLayoutParams();
        if (isLandScape) {
            animLayoutparams.width = screenWidth / 2;
        } else {
            animLayoutparams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        animLayoutparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        animationParent.setLayoutParams(animLayoutparams);

        LinearLayout.LayoutParams boostInfoParams = (LinearLayout.LayoutParams)
                boostInfoParent.getLayoutParams();
        if (isLandScape) {
            boostInfoParams.width = screenWidth / 2;
        } else {
            boostInfoParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        boostInfoParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boostInfoParent.setLayoutParams(boostInfoParams);


        FrameLayout.LayoutParams doneAnimParams = (FrameLayout.LayoutParams)
                doneAnimLayout.getLayoutParams();
        if (isLandScape) {
            doneAnimParams.width = screenWidth / 2;
        } else {
            doneAnimParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        doneAnimParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        doneAnimLayout.setLayoutParams(doneAnimParams);

        RelativeLayout.LayoutParams rocketParam = (RelativeLayout.LayoutParams)
                rocketLayout.getLayoutParams();
        if (isLandScape) {
            rocketParam.topMargin = 0;
            rocketParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            rocketParam.topMargin = getResources().getDimensionPixelSize(R.dimen.view_thermometer_margin_top);
            // removeRule exists only from API 17, so on older versions a centering rule added by
            // an earlier landscape pass stays.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                rocketParam.removeRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }
        rocketLayout.setLayoutParams(rocketParam);

        RelativeLayout.LayoutParams congratsParam = (RelativeLayout.LayoutParams)
                congratsAnim.getLayoutParams();
        // Only the congratulations height changes between orientations; the width is full in both.
        if (isLandScape) {
            congratsParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            congratsParam.height = getResources().getDimensionPixelSize(R.dimen.anim_congratulations_height_land);
        } else {
            congratsParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            congratsParam.height = getResources().getDimensionPixelSize(R.dimen.anim_congratulations_height);
        }
        congratsAnim.setLayoutParams(congratsParam);
    }
}
