/*
 * Robolectric end-to-end tests of the device info, CPU info and app usage screens, reached through
 * the home drawer. Static helpers, which the other job tests call as well, set up the fake device:
 * installed packages with usage stats, memory totals, app-op grants and sticky battery broadcasts.
 * They also wait by alternating short sleeps with main-looper runs until background results show
 * up. Each test sets up that state first, then opens its screen and compares the text shown with
 * values derived from the same inputs.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.db.BatteryDoctorDatabase;
import app.db.TemperatureDatabase;
import app.db.UsageDatabase;
import app.dialog.CpuMonitor;
import model.AppUsageItem;

import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityAppUsage;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityCPUInformation;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityDeviceInformation;

/**
 * Device info, CPU info and app usage, reached from the drawer as a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceToolsJobsTest {

    /**
     * The Robolectric application that every helper and test here works on.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a user app and registers a day of visible use for it. */
    static void registerUsage(String pkg, String label, long visibleMs) {
        // Defaults to usage that ended one second ago, which falls inside the last 24 hours.
        registerUsage(pkg, label, visibleMs, 1000);
    }

    /**
     * Installs pkg with a label and a blue icon, then adds one UsageStats record whose window ends
     * agoMs before now and starts an hour earlier.
     */
    static void registerUsage(String pkg, String label, long visibleMs, long agoMs) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        long now = System.currentTimeMillis() - agoMs;
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(now - 3_600_000L).setLastTimeStamp(now).setLastTimeUsed(now)
                .setLastTimeVisible(now).setTotalTimeInForeground(visibleMs).build();
        // Total visible time is written to the mTotalTimeVisible field by reflection, so it
        // matches the foreground time.
        ReflectionHelpers.setField(stats, "mTotalTimeVisible", visibleMs);
        shadowOf(app().getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
    }

    /**
     * Sets what ActivityManager.getMemoryInfo reports; with 4 GB total and 1 GB available the
     * screens show 75 % used.
     */
    static void setMemory(long total, long available) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = available;
        shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    /**
     * Adds an external storage directory and allows the usage-stats and manage-external-storage
     * app ops for this app, so screens that check them go ahead.
     */
    static void grantUsageAndStorage() {
        ShadowEnvironment.addExternalDir("sdcard");
        for (String op : new String[]{AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE}) {
            shadowOf(app().getSystemService(AppOpsManager.class)).setMode(op, android.os.Process.myUid(),
                    app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        }
    }

    /**
     * level is out of a scale of 100, so it reads as a percentage; temperature is in tenths of a
     * degree, so 312 is 31.2 °C. Because the broadcast is sticky, a receiver registered later also
     * gets the last one sent.
     */
    static void sendBattery(int level, int temperatureTenths, int plugged, int status) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra("temperature", temperatureTenths).putExtra("plugged", plugged).putExtra("status", status);
        app().sendStickyBroadcast(battery);
        ShadowLooper.idleMainLooper();
    }

    /** Waits for background tasks whose results come back on the main thread. */
    static String awaitText(View root, int id, String expected) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, and returns the last text even when it never
        // matched, so a failing assertion shows what was shown instead.
        for (int i = 0; i < 100 && !expected.equals(text(root, id)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return text(root, id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Launches home, clicks each drawer row whose text equals the device info label, and returns
     * the activity that the click started.
     */
    static ActivityDeviceInformation openDeviceInfo() {
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        LinearLayout rows = home.findViewById(R.id.drawer_items);
        String label = home.getString(R.string.pc_device_info);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // The instanceof check skips rows that aren't TextViews, such as dividers.
            if (row instanceof TextView && label.contentEquals(((TextView) row).getText())) {
                row.performClick();
            }
        }
        return ProgramRunner.follow(home, ActivityDeviceInformation.class).get();
    }

    // Drawer "Device info": RAM, storage, battery, screen and system rows, the storage breakdown over
    // the files on storage, the top apps from usage stats; its buttons open their screens.
    @Test
    public void deviceInfoFillsItsSectionsAndItsButtonsOpenTheirScreens() throws Exception {
        // A 3000-byte file under DCIM on external storage; the image size row should read 3 KB
        // (3000 / 1000).
        File pictures = new File(Environment.getExternalStorageDirectory(), "DCIM");
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "a.jpg"))) {
            out.write(new byte[3000]);
        }
        grantUsageAndStorage();
        // 2 h 5 min 7 s of visible use, which the first top-app row shows as 2h:05m:07s.
        registerUsage("com.example.chat", "Chat", 2 * 3_600_000L + 5 * 60_000L + 7_000L);
        // 57 %, 31.2 °C, unplugged, status 3 (BATTERY_STATUS_DISCHARGING).
        sendBattery(57, 312, 0, 3);
        setMemory(4_000_000_000L, 1_000_000_000L);

        ActivityDeviceInformation info = openDeviceInfo();
        View root = info.getWindow().getDecorView();
        assertEquals("3 KB", awaitText(root, R.id.tv_type_image_size, "3 KB"));
        assertEquals("57%", text(root, R.id.tv_battery_level_value));
        assertEquals("4 GB", text(root, R.id.tv_ram_total_value));
        // (4 000 000 000 - 1 000 000 000) / 4 000 000 000 = 75 % used.
        assertEquals("75%", text(root, R.id.tv_ram_used_percent));
        assertTrue(text(root, R.id.tv_storage_used_percent).endsWith("%"));
        assertNotEquals("", text(root, R.id.tv_resolution_value));
        assertEquals("API 35", text(root, R.id.tv_api_value));
        assertEquals("2h:05m:07s", awaitText(root, R.id.tv_app_time_1, "2h:05m:07s"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_usage_app_1).getVisibility());

        // The first click goes through the interstitial, which reports "no ad" and closes.
        root.findViewById(R.id.btn_cpu_monitor).performClick();
        ShadowLooper.idleMainLooper();
        // Finishing stops its sampler, which would otherwise post to later tests' main looper.
        ProgramRunner.follow(info, ActivityCPUInformation.class).get().finish();
        root.findViewById(R.id.btn_app_usage).performClick();
        ShadowLooper.idleMainLooper();
        // This only checks that the app usage screen was started; it isn't driven any further
        // here.
        ProgramRunner.follow(info, ActivityAppUsage.class);
    }

    // Device info's CPU button: a sample from CpuMonitor fills the usage gauge and both charts' stores;
    // the temperature is shown in °F when the setting says so (°F = °C × 1.8 + 32); the SoC rows.
    @Test
    public void cpuInfoShowsTheSampledUsageAndTemperatureInTheChosenUnit() throws Exception {
        setMemory(4_000_000_000L, 1_000_000_000L);
        BatteryDoctorDatabase settings = new BatteryDoctorDatabase(app());
        // Switches the temperature unit to Fahrenheit before the screen reads the setting.
        settings.updateBooleanSetting("COLUMN_TEMP_UNIT_CELSIUS", false);
        sendBattery(60, 312, 0, 3);
        ActivityDeviceInformation info = openDeviceInfo();
        info.findViewById(R.id.btn_cpu_monitor).performClick();
        ShadowLooper.idleMainLooper();
        ActivityCPUInformation cpu = ProgramRunner.follow(info, ActivityCPUInformation.class).get();
        TemperatureDatabase temperatures = new TemperatureDatabase(app());
        // Waits for the first temperature the sampler stores in the background, then gives the
        // looper two more seconds so the screen can show it.
        for (int i = 0; i < 100 && temperatures.getTemperatures().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        List<Double> stored = temperatures.getTemperatures();
        double celsius = stored.get(0);
        View root = cpu.getWindow().getDecorView();
        // The expected text is rebuilt from the stored Celsius value with float math and
        // truncation; a stored 31.2 would give (int) 88.16, shown as 88°F.
        assertEquals((int) (1.8f * (float) celsius + 32f) + "°F", text(root, R.id.tv_temp_cpu_value));
        // The gauge shows the newest stored CPU usage, truncated to an int.
        assertEquals(new UsageDatabase(app()).getCpuUsages().get(0).intValue() + "%", text(root, R.id.tv_cpu_info));
        // The core count is padded to width 2, so 8 shows as " 8".
        assertEquals(String.format("%2d", CpuMonitor.getCoreCount()), text(root, R.id.tv_cores));
        cpu.finish();
    }

    // The cluster line of a 4+3+1 SoC: the prime core's line keeps its full clock.
    @Test
    public void clusterSummaryKeepsTheLastGroupWhole() {
        // Eight cores in three runs of equal architecture and clock: four, then three, then one.
        int[] max = {1800000, 1800000, 1800000, 1800000, 2400000, 2400000, 2400000, 2840000};
        String[] arch = {"A55", "A55", "A55", "A55", "A78", "A78", "A78", "X1"};
        // Each run becomes one line, with its count, an x, its name and its formatted clock; the
        // single last core must still get its own line.
        String summary = ActivityCPUInformation.formatFrequencySummary(max, arch);
        assertEquals("4x A55 " + CpuMonitor.formatFrequency(1800000) + "\n3x A78 " + CpuMonitor.formatFrequency(2400000)
                + "\n1x X1 " + CpuMonitor.formatFrequency(2840000), summary);
    }

    // Device info's app usage button: the list holds the registered apps, longest first; the sort
    // button cycles name, then last use; the 7-day tab adds what the last 24 h leave out.
    @Test
    public void appUsageListsSortsAndFiltersTheRegisteredUsage() throws Exception {
        grantUsageAndStorage();
        setMemory(4_000_000_000L, 1_000_000_000L);
        registerUsage("com.example.chat", "Chat", 2 * 3_600_000L, 60_000L);
        registerUsage("com.example.browser", "Browser", 3 * 3_600_000L, 7_200_000L);
        registerUsage("com.example.alarm", "Alarm", 3_600_000L, 1_000L);
        // Game's use ended three days ago, outside the last 24 hours, so only the 7-day tab lists
        // it.
        registerUsage("com.example.game", "Game", 5 * 3_600_000L, 3 * 86_400_000L);
        ActivityDeviceInformation info = openDeviceInfo();
        info.findViewById(R.id.btn_app_usage).performClick();
        ShadowLooper.idleMainLooper();
        ActivityAppUsage usage = ProgramRunner.follow(info, ActivityAppUsage.class).get();
        // The test keeps this one list reference and checks it after every click, so the screen
        // must update displayedList in place.
        List<AppUsageItem> shown = ReflectionHelpers.getField(usage, "displayedList");
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // Longest visible time comes first: Browser 3 h, Chat 2 h, Alarm 1 h.
        assertEquals("[Browser, Chat, Alarm]", names(shown));
        usage.findViewById(R.id.btn_sort).performClick();
        // The first sort click orders by name.
        assertEquals("[Alarm, Browser, Chat]", names(shown));
        usage.findViewById(R.id.btn_sort).performClick();
        // The second click orders by most recent use: Alarm 1 s ago, Chat 1 min ago, Browser 2 h
        // ago.
        assertEquals("[Alarm, Chat, Browser]", names(shown));
        usage.findViewById(R.id.btn_last_7day).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The 7-day tab keeps the last-use order, so Game, last used three days ago, comes last.
        assertEquals("[Alarm, Chat, Browser, Game]", names(shown));
    }

    /**
     * Maps the items to their app names in list order, so order assertions can compare one short
     * string.
     */
    static String names(List<AppUsageItem> items) {
        List<String> names = new ArrayList<>();
        for (AppUsageItem item : items) {
            names.add(item.appName);
        }
        return names.toString();
    }
}
