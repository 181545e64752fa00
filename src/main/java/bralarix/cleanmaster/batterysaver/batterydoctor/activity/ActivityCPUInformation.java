/*
 * Shows a live CPU screen with the SoC model, core count, clock range, architecture, per-core
 * current, minimum and maximum clocks, overall load, temperature, and GPU vendor and renderer.
 * onCreate opens four databases, binds and styles the views, and builds two line charts seeded
 * from stored history. onResume reads the static device details and starts CpuSampleTask, which on
 * a worker thread samples temperature, usage and every core's current clock every three seconds.
 * Each round goes to updateCpuReadings on the UI thread, which animates the gauges, appends and
 * stores one point per chart, and refreshes the clock labels. A battery broadcast receiver,
 * registered from onStart to onStop, puts the battery temperature into a shared static that the
 * sampler reads, and a hidden GL surface reports the GPU strings when it is created.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.safedk.android.utils.Logger;

import app.dialog.AppConstants;
import app.dialog.AppUtils;
import app.dialog.CpuMonitor;
import app.dialog.FontManager;

import app.db.BatteryDatabase;
import app.db.BatteryDoctorDatabase;
import app.db.TemperatureDatabase;
import app.db.UsageDatabase;

import bralarix.cleanmaster.batterysaver.batterydoctor.ActivityBatteryDoctor;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.NativeAdView;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ActivityCPUInformation extends AppCompatActivity implements GLSurfaceView.Renderer {
    /**
     * Tag for every Log call here, and also the placement name passed to the native ad view when
     * it loads.
     */
    private final String logTag = "PC_CPUInfo";

    private BatteryDoctorDatabase batteryDoctorDatabase;
    private BatteryDatabase batteryDatabase;
    private TemperatureDatabase temperatureDatabase;
    private UsageDatabase usageDatabase;

    private LineChart cpuInfoChart;
    private LineData cpuInfoLineData;

    private LineChart temperatureChart;
    private LineData temperatureLineData;

    private RoundCornerProgressBar cpuInfoProgress;

    private TextView cpuInfoText;
    private TextView cpuTempValueText;

    private TextView modelText;
    private TextView coresText;
    private TextView clockRangeText;
    private TextView cpuManufacturerText;
    private TextView cpuArchText;
    private TextView cpuArchDetailText;

    private TextView cpu0Text;
    private TextView cpu1Text;
    private TextView cpu2Text;
    private TextView cpu3Text;
    private TextView cpu4Text;
    private TextView cpu5Text;
    private TextView cpu6Text;
    private TextView cpu7Text;

    private LinearLayout clockRow2;
    private LinearLayout clockRow4;
    private LinearLayout clockRow6;
    private LinearLayout clockRow8;

    private LinearLayout detailRow2;
    private LinearLayout detailRow4;
    private LinearLayout detailRow6;
    private LinearLayout detailRow8;

    /**
     * Stays 8 until loadDeviceInfo replaces it with CpuMonitor.getCoreCount(). It divides the
     * fallback average load and picks which clock rows updateClockVisibility shows.
     */
    private int cpuCoreCount = 8;

    // CPU 0
    private TextView cpu0Performance;
    private TextView cpu0Clock;
    private RoundCornerProgressBar cpu0Progress;
    private TextView cpu0Arch;
    private TextView cpu0MinValue;
    private TextView cpu0MaxValue;

    // CPU 1
    private TextView cpu1Performance;
    private TextView cpu1Clock;
    private RoundCornerProgressBar cpu1Progress;
    private TextView cpu1Arch;
    private TextView cpu1MinValue;
    private TextView cpu1MaxValue;

    // CPU 2
    private TextView cpu2Performance;
    private TextView cpu2Clock;
    private RoundCornerProgressBar cpu2Progress;
    private TextView cpu2Arch;
    private TextView cpu2MinValue;
    private TextView cpu2MaxValue;

    // CPU 3
    private TextView cpu3Performance;
    private TextView cpu3Clock;
    private RoundCornerProgressBar cpu3Progress;
    private TextView cpu3Arch;
    private TextView cpu3MinValue;
    private TextView cpu3MaxValue;

    // CPU 4
    private TextView cpu4Performance;
    private TextView cpu4Clock;
    private RoundCornerProgressBar cpu4Progress;
    private TextView cpu4Arch;
    private TextView cpu4MinValue;
    private TextView cpu4MaxValue;

    // CPU 5
    private TextView cpu5Performance;
    private TextView cpu5Clock;
    private RoundCornerProgressBar cpu5Progress;
    private TextView cpu5Arch;
    private TextView cpu5MinValue;
    private TextView cpu5MaxValue;

    // CPU 6
    private TextView cpu6Performance;
    private TextView cpu6Clock;
    private RoundCornerProgressBar cpu6Progress;
    private TextView cpu6Arch;
    private TextView cpu6MinValue;
    private TextView cpu6MaxValue;

    // CPU 7
    private TextView cpu7Performance;
    private TextView cpu7Clock;
    private RoundCornerProgressBar cpu7Progress;
    private TextView cpu7Arch;
    private TextView cpu7MinValue;
    private TextView cpu7MaxValue;

    private ProgressBar cpuTempProgressBar;

    private TextView manufacturerValueText;
    private TextView gpuModelValueText;
    private GLSurfaceView glSurfaceView;
    /**
     * Written on the GL thread in onSurfaceCreated and read on the UI thread by showGlInfo, which
     * is posted only after both strings are set.
     */
    private String glVendor;
    private String glRenderer;

    private NativeAdView nativeAdsView;
    private AdConfig adConfig;
    /**
     * Per-core architecture strings from readCoreArchitecture, filled on each resume. They are
     * shown under each core and grouped with the max clocks in formatFrequencySummary.
     */
    private String cpu0Uevent;
    private String cpu1Uevent;
    private String cpu2Uevent;
    private String cpu3Uevent;
    private String cpu4Uevent;
    private String cpu5Uevent;
    private String cpu6Uevent;
    private String cpu7Uevent;

    /**
     * Set by the sampler thread each round, then read on the UI thread for the gauge, the
     * temperature chart and the temperature table.
     */
    private float cpuTemperature;
    /**
     * Read from the settings database in onCreate. It picks the °C or °F suffix, the 0–100 or
     * 0–212 gauge range and the conversion in updateCpuReadings.
     */
    private boolean isCelsius = true;
    /**
     * Written by the sampler from CpuMonitor.getCpuUsage(). A negative value makes
     * updateCpuReadings replace it with the mean of the per-core clock percentages.
     */
    private float averageUsage;
    /**
     * Starting point of the next percent animation, so the load number counts from the previous
     * reading, not from zero. It begins at 0 for the first round.
     */
    private float lastAverageUsage = 0;

    /**
     * Zero means not read yet. refreshFrequencies retries the sysfs read on every round until it
     * gives a non-zero value, then keeps it.
     */
    private int cpu0MinFreq = 0;
    private int cpu1MinFreq = 0;
    private int cpu2MinFreq = 0;
    private int cpu3MinFreq = 0;
    private int cpu4MinFreq = 0;
    private int cpu5MinFreq = 0;
    private int cpu6MinFreq = 0;
    private int cpu7MinFreq = 0;

    /**
     * Same rule as the minimums: zero triggers another read, and a non-zero value is cached. These
     * also serve as the 100% reference for each core's percent.
     */
    private int cpu0MaxFreq = 0;
    private int cpu1MaxFreq = 0;
    private int cpu2MaxFreq = 0;
    private int cpu3MaxFreq = 0;
    private int cpu4MaxFreq = 0;
    private int cpu5MaxFreq = 0;
    private int cpu6MaxFreq = 0;
    private int cpu7MaxFreq = 0;

    /**
     * Written only by CpuSampleTask from scaling_cur_freq and shown by updateCpuReadings. A core
     * without that file shows whatever readIntFromFile returns for it.
     */
    private int cpu0CurFreq;
    private int cpu1CurFreq;
    private int cpu2CurFreq;
    private int cpu3CurFreq;
    private int cpu4CurFreq;
    private int cpu5CurFreq;
    private int cpu6CurFreq;
    private int cpu7CurFreq;

    /**
     * Taken from the EXTRA_IS_CAN_CALLBACK extra, default true. When true, the nav buttons open
     * ActivityBatteryDoctor in place of this screen; when false, they act as Back and return
     * RESULT_OK.
     */
    private boolean canCallback = true;
    /**
     * Holds the current sampler so that a resume, stop or finish can cancel it. The task clears it
     * itself in onPostExecute after a normal end.
     */
    private CpuSampleTask cpuSampleTask;

    /**
     * A method reference kept in a field, so the SDK init call gets one fixed listener that loads
     * the native ad when initialisation completes.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = this::onSdkInitialized;
    /**
     * Registered for ACTION_BATTERY_CHANGED, which is a sticky broadcast, so a reading arrives as
     * soon as onStart registers it and then again on each battery change.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && getApplicationContext() != null) {
                // The platform reports battery temperature in tenths of a degree Celsius, and a
                // missing extra defaults to 0.
                int digit = intent.getIntExtra("temperature", 0);
                // Dividing by 10f gives degrees: 315 becomes 31.5. The value goes into a static
                // that CpuSampleTask later passes to AppUtils.getAdjustedTemperature.
                AppConstants.progressRatio = digit / 10f;
            }
        }
    };
    /**
     * Shared by the back and home buttons in bindViews, so both behave the same.
     */
    View.OnClickListener clickListener = this::onNavClick;

    /**
     * Builds the 30 points that seed the usage chart from stored history, with x values 0 to 29.
     */
    private List<Entry> getUsageEntries() {
        List<Double> usageEntries = usageDatabase.getCpuUsages();
        // Reverses the list in the order the database returned it before it is mapped to chart
        // positions.
        Collections.reverse(usageEntries);

        // With no history at all, writes 30 zero rows, trimming before each insert, and reads them
        // back, so the chart starts as a flat zero line instead of being empty.
        if (usageEntries.size() == 0) {
            for (int i = 0; i < 30; i++) {
                usageDatabase.trimOldRecords();
                usageDatabase.insertCpuUsage(0);
            }
            usageEntries.clear();
            usageEntries = usageDatabase.getCpuUsages();
        }

        List<Entry> entries = new ArrayList<>();

        // Always yields exactly 30 entries. With 12 stored rows, x 0–11 carry the stored values
        // and x 12–29 are 0. Rows past the 30th are dropped.
        for (int i = 0; i < 30; i++) {
            if (i < usageEntries.size()) {
                entries.add(new Entry(i, usageEntries.get(i).floatValue()));
            } else {
                entries.add(new Entry(i, 0f));
            }
        }

        return entries;
    }

    /**
     * Groups cores that share both max frequency and architecture into lines like "2x X f", where
     * f is CpuMonitor's formatting of the frequency. Example: frequencies {100,100,200,200} with
     * events {X,X,Y,Y} gives "2x X f(100)\n2x Y f(200)". Arrays of different length give "".
     */
    public static String formatFrequencySummary(int[] frequencies, String[] cpuUevents) {
        try {
            int freqCount = frequencies.length;
            if (freqCount != cpuUevents.length) {
                return "";
            }

            StringBuilder summary = new StringBuilder();

            for (int i = 0; i < freqCount; i++) {
                // A zero is either an unread frequency or a core already counted into an earlier
                // group, so it is skipped. The caller's array is changed by this pass.
                if (frequencies[i] == 0) continue;

                int count = 1;
                for (int j = i + 1; j < freqCount; j++) {
                    // Both the frequency and the architecture must match. Cores with the same
                    // clock but a different architecture stay in separate groups.
                    if (frequencies[j] == frequencies[i] && cpuUevents[j].equals(cpuUevents[i])) {
                        count++;
                        // Marks the matched core as used so the outer loop skips it later.
                        frequencies[j] = 0;
                    }
                }

                summary.append(count)
                        .append("x ")
                        .append(cpuUevents[i])
                        .append(" ")
                        .append(CpuMonitor.formatFrequency(frequencies[i]));
                // "@" separates groups and is turned into a newline at the end; the last one is
                // removed by the deleteCharAt below.
                summary.append("@");
            }

            // If every frequency was zero, the builder is empty and this throws. The catch then
            // returns "N/A". A null architecture string also ends in "N/A" through the equals
            // call.
            summary.deleteCharAt(summary.length() - 1);

            return summary.toString().replace("@", "\n");
        } catch (Exception e) {
            e.printStackTrace();
            return "N/A";
        }
    }

    /**
     * Sets up the temperature chart as a bare sparkline: no description, legend, touch, labels or
     * padding. It then fills the chart with 30 stored points.
     */
    private void setupTemperatureChart() {
        temperatureChart = findViewById(bralarix.cleanmaster.batterysaver.batterydoctor.R.id.line_chart_cpu_temp);
        temperatureChart.setDescription(null);
        temperatureChart.getLegend().setEnabled(false);
        temperatureChart.setDrawGridBackground(false);
        temperatureChart.setTouchEnabled(false);
        // Zero viewport offsets let the plot fill the whole view, since no axis labels need room.
        temperatureChart.setViewPortOffsets(0f, 0f, 0f, 0f);

        XAxis xAxis = temperatureChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Returning "" hides the tick labels without disabling the axis. Unlike the usage chart,
        // this x axis stays enabled but draws no line or grid.
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(getResources().getColor(bralarix.cleanmaster.batterysaver.batterydoctor.R.color.axis_line_color));
        xAxis.setTextColor(getResources().getColor(bralarix.cleanmaster.batterysaver.batterydoctor.R.color.axis_line_color));
        xAxis.setDrawAxisLine(false);

        YAxis yAxisLeft = temperatureChart.getAxisLeft();
        yAxisLeft.setDrawZeroLine(false);
        yAxisLeft.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });

        // A fixed range of -2 to 102 keeps a 0–100 line from touching the view edges.
        yAxisLeft.setAxisMaximum(102f);
        yAxisLeft.setAxisMinimum(-2f);
        yAxisLeft.setDrawGridLinesBehindData(true);
        yAxisLeft.setGridColor(getResources().getColor(bralarix.cleanmaster.batterysaver.batterydoctor.R.color.axis_line_color));
        yAxisLeft.setDrawAxisLine(false);

        YAxis yAxisRight = temperatureChart.getAxisRight();
        yAxisRight.setEnabled(false);

        // Must come after temperatureDatabase is opened in onCreate, because the seed entries are
        // read from it.
        LineDataSet dataSet = createLineDataSet(getTemperatureEntries());

        temperatureLineData = new LineData(dataSet);
        temperatureChart.setData(temperatureLineData);
    }

    /**
     * Same bare sparkline as the temperature chart, for overall CPU load. Here the x axis is
     * disabled outright, and the data is seeded from usageDatabase.
     */
    private void setupCpuInfoChart() {
        cpuInfoChart = findViewById(bralarix.cleanmaster.batterysaver.batterydoctor.R.id.line_chart_cpu_info);
        cpuInfoChart.setDescription(null);
        cpuInfoChart.getLegend().setEnabled(false);
        cpuInfoChart.setDrawGridBackground(false);
        cpuInfoChart.setTouchEnabled(false);
        cpuInfoChart.setViewPortOffsets(0f, 0f, 0f, 0f);

        XAxis xAxis = cpuInfoChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(getResources().getColor(bralarix.cleanmaster.batterysaver.batterydoctor.R.color.axis_line_color));
        xAxis.setTextColor(getResources().getColor(bralarix.cleanmaster.batterysaver.batterydoctor.R.color.axis_line_color));
        xAxis.setDrawAxisLine(false);
        // With the x axis disabled, the formatter and colours set above have no visible effect on
        // this chart.
        xAxis.setEnabled(false);

        YAxis yAxisLeft = cpuInfoChart.getAxisLeft();
        yAxisLeft.setDrawZeroLine(false);
        yAxisLeft.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });
        yAxisLeft.setAxisMaximum(102f);
        yAxisLeft.setAxisMinimum(-2f);
        yAxisLeft.setDrawGridLinesBehindData(true);
        yAxisLeft.setGridColor(getResources().getColor(bralarix.cleanmaster.batterysaver.batterydoctor.R.color.axis_line_color));
        yAxisLeft.setDrawAxisLine(false);

        YAxis yAxisRight = cpuInfoChart.getAxisRight();
        yAxisRight.setEnabled(false);

        // Needs usageDatabase to be open; getUsageEntries may write 30 zero rows here on first
        // use.
        LineDataSet dataSet = createLineDataSet(getUsageEntries());

        cpuInfoLineData = new LineData(dataSet);
        cpuInfoChart.setData(cpuInfoLineData);
    }

    /**
     * Applies the fonts from FontManager: bold mostly for values and headings, regular mostly for
     * labels. Views held in fields must already be bound, so this has to run after bindViews.
     */
    private void applyFonts() {
        FontManager fontManager = new FontManager(getApplicationContext());

        // These views are looked up by id here, not kept in fields, because only their font is
        // set.
        fontManager.applyProductSansBold(findViewById(R.id.title_name));
        fontManager.applyProductSansBold(findViewById(R.id.tv_cpu));
        fontManager.applyProductSansBold(findViewById(R.id.tv_current_clock_name));
        fontManager.applyProductSansBold(cpuInfoText);
        fontManager.applyProductSansBold(cpuTempValueText);
        fontManager.applyProductSansBold(modelText);
        fontManager.applyProductSansBold(coresText);
        fontManager.applyProductSansBold(clockRangeText);
        fontManager.applyProductSansBold(cpuManufacturerText);
        fontManager.applyProductSansBold(cpuArchText);
        fontManager.applyProductSansBold(cpuArchDetailText);
        fontManager.applyProductSansBold(cpu0Text);
        fontManager.applyProductSansBold(cpu1Text);
        fontManager.applyProductSansBold(cpu2Text);
        fontManager.applyProductSansBold(cpu3Text);
        fontManager.applyProductSansBold(cpu4Text);
        fontManager.applyProductSansBold(cpu5Text);
        fontManager.applyProductSansBold(cpu6Text);
        fontManager.applyProductSansBold(cpu7Text);

        fontManager.applyProductSansBold(cpu0Performance);
        fontManager.applyProductSansBold(cpu0Clock);
        fontManager.applyProductSansRegular(cpu0Arch);
        fontManager.applyProductSansBold(findViewById(R.id.tv_cpu_0_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_0_min));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_0_max));
        fontManager.applyProductSansRegular(cpu0MinValue);
        fontManager.applyProductSansRegular(cpu0MaxValue);

        fontManager.applyProductSansBold(cpu1Performance);
        fontManager.applyProductSansBold(cpu1Clock);
        fontManager.applyProductSansRegular(cpu1Arch);
        fontManager.applyProductSansBold(findViewById(R.id.tv_cpu_1_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_1_min));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_1_max));
        fontManager.applyProductSansRegular(cpu1MinValue);
        fontManager.applyProductSansRegular(cpu1MaxValue);
        fontManager.applyProductSansBold(cpu2Performance);
        fontManager.applyProductSansBold(cpu2Clock);
        fontManager.applyProductSansRegular(cpu2Arch);
        fontManager.applyProductSansBold(findViewById(R.id.tv_cpu_2_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_2_min));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_2_max));
        fontManager.applyProductSansRegular(cpu2MinValue);
        fontManager.applyProductSansRegular(cpu2MaxValue);

        fontManager.applyProductSansBold(cpu3Performance);
        fontManager.applyProductSansBold(cpu3Clock);
        fontManager.applyProductSansRegular(cpu3Arch);
        fontManager.applyProductSansBold(findViewById(R.id.tv_cpu_3_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_3_min));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_3_max));
        fontManager.applyProductSansRegular(cpu3MinValue);
        fontManager.applyProductSansRegular(cpu3MaxValue);

        fontManager.applyProductSansBold(cpu4Performance);
        fontManager.applyProductSansBold(cpu4Clock);
        fontManager.applyProductSansRegular(cpu4Arch);
        fontManager.applyProductSansBold(findViewById(R.id.tv_cpu_4_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_4_min));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_4_max));
        fontManager.applyProductSansRegular(cpu4MinValue);
        fontManager.applyProductSansRegular(cpu4MaxValue);

        fontManager.applyProductSansBold(cpu5Performance);
        fontManager.applyProductSansBold(cpu5Clock);
        fontManager.applyProductSansRegular(cpu5Arch);
        fontManager.applyProductSansBold(findViewById(R.id.tv_cpu_5_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_5_min));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_5_max));
        fontManager.applyProductSansRegular(cpu5MinValue);
        fontManager.applyProductSansRegular(cpu5MaxValue);

        fontManager.applyProductSansBold(cpu6Performance);
        fontManager.applyProductSansBold(cpu6Clock);
        fontManager.applyProductSansRegular(cpu6Arch);
        fontManager.applyProductSansBold(findViewById(R.id.tv_cpu_6_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_6_min));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_6_max));
        fontManager.applyProductSansRegular(cpu6MinValue);
        fontManager.applyProductSansRegular(cpu6MaxValue);

        fontManager.applyProductSansBold(cpu7Performance);
        fontManager.applyProductSansBold(cpu7Clock);
        fontManager.applyProductSansRegular(cpu7Arch);
        fontManager.applyProductSansBold(findViewById(R.id.tv_cpu_7_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_7_min));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_7_max));
        fontManager.applyProductSansRegular(cpu7MinValue);
        fontManager.applyProductSansRegular(cpu7MaxValue);

        fontManager.applyProductSansRegular(findViewById(R.id.tv_temp_cpu));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_performance));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_model_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cores_name));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_clock_range_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_manufacturer_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_arch_name));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu0_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu1_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu2_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu3_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu4_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu5_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu6_name));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu7_name));

        fontManager.applyProductSansBold(findViewById(R.id.tv_title_gpu_info));
        fontManager.applyProductSansBold(findViewById(R.id.tv_manufacturer_value));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_manufacturer));
        fontManager.applyProductSansBold(findViewById(R.id.tv_gpu_model_value));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_gpu_model));
    }

    /**
     * Loads the native ad once the ad SDK is ready: right away if already initialised, otherwise
     * from sdkInitListener when initialisation finishes.
     */
    private void initMaxSdk() {
        try {
            if (AppLovinSdk.getInstance(this).isInitialized()) {
                Log.i(logTag, "MAXSdk isSdkInitialized");
                loadNativeAd();
            } else {
                Log.i(logTag, "MAXSdk initMAXSdk Start");
                // The mediation provider is set on the instance before initializeSdk is called.
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.initializeSdk(this, sdkInitListener);
            }
        } catch (Exception e) {
            // Even when the SDK calls throw, an ad load is still tried.
            Log.i(logTag, "MAXSdk initMAXSdk Exception = " + e.getLocalizedMessage());
            loadNativeAd();
        }
    }

    /**
     * Binds every view field, wires the nav buttons, and attaches the hidden GL surface. Optional
     * clock rows start hidden until updateClockVisibility shows the ones that match the core
     * count.
     */
    private void bindViews() {
        cpuInfoProgress = findViewById(R.id.prg_cpu_info);

        FrameLayout btnBack = findViewById(R.id.btn_back);
        LinearLayout btnHome = findViewById(R.id.btn_home);
        btnBack.setOnClickListener(clickListener);
        btnHome.setOnClickListener(clickListener);

        clockRow2 = findViewById(R.id.ll_current_clock_2);
        clockRow4 = findViewById(R.id.ll_current_clock_4);
        clockRow6 = findViewById(R.id.ll_current_clock_6);
        clockRow8 = findViewById(R.id.ll_current_clock_8);

        // Hidden here only once. updateClockVisibility only ever sets rows to VISIBLE, so a row
        // stays shown once revealed.
        clockRow2.setVisibility(View.GONE);
        clockRow4.setVisibility(View.GONE);
        clockRow6.setVisibility(View.GONE);
        clockRow8.setVisibility(View.GONE);

        cpuInfoText = findViewById(R.id.tv_cpu_info);

        modelText = findViewById(R.id.tv_model);
        coresText = findViewById(R.id.tv_cores);
        clockRangeText = findViewById(R.id.tv_clock_range);
        cpuManufacturerText = findViewById(R.id.tv_cpu_manufacturer);
        cpuArchText = findViewById(R.id.tv_cpu_arch);
        cpuArchDetailText = findViewById(R.id.tv_cpu_arch_2);

        cpu0Text = findViewById(R.id.tv_cpu0);
        cpu1Text = findViewById(R.id.tv_cpu1);
        cpu2Text = findViewById(R.id.tv_cpu2);
        cpu3Text = findViewById(R.id.tv_cpu3);
        cpu4Text = findViewById(R.id.tv_cpu4);
        cpu5Text = findViewById(R.id.tv_cpu5);
        cpu6Text = findViewById(R.id.tv_cpu6);
        cpu7Text = findViewById(R.id.tv_cpu7);

        detailRow2 = findViewById(R.id.ll_current_detail_clock_2);
        detailRow4 = findViewById(R.id.ll_current_detail_clock_4);
        detailRow6 = findViewById(R.id.ll_current_detail_clock_6);
        detailRow8 = findViewById(R.id.ll_current_detail_clock_8);

        detailRow2.setVisibility(View.GONE);
        detailRow4.setVisibility(View.GONE);
        detailRow6.setVisibility(View.GONE);
        detailRow8.setVisibility(View.GONE);

        cpu0Performance = findViewById(R.id.tv_cpu_0_performance);
        cpu0Clock = findViewById(R.id.tv_cpu_0_clock);
        cpu0Progress = findViewById(R.id.prg_cpu_0_info);
        cpu0Arch = findViewById(R.id.tv_cpu_0_arch);
        cpu0MinValue = findViewById(R.id.tv_cpu_0_min_value);
        cpu0MaxValue = findViewById(R.id.tv_cpu_0_max_value);

        cpu1Performance = findViewById(R.id.tv_cpu_1_performance);
        cpu1Clock = findViewById(R.id.tv_cpu_1_clock);
        cpu1Progress = findViewById(R.id.prg_cpu_1_info);
        cpu1Arch = findViewById(R.id.tv_cpu_1_arch);
        cpu1MinValue = findViewById(R.id.tv_cpu_1_min_value);
        cpu1MaxValue = findViewById(R.id.tv_cpu_1_max_value);

        cpu2Performance = findViewById(R.id.tv_cpu_2_performance);
        cpu2Clock = findViewById(R.id.tv_cpu_2_clock);
        cpu2Progress = findViewById(R.id.prg_cpu_2_info);
        cpu2Arch = findViewById(R.id.tv_cpu_2_arch);
        cpu2MinValue = findViewById(R.id.tv_cpu_2_min_value);
        cpu2MaxValue = findViewById(R.id.tv_cpu_2_max_value);

        cpu3Performance = findViewById(R.id.tv_cpu_3_performance);
        cpu3Clock = findViewById(R.id.tv_cpu_3_clock);
        cpu3Progress = findViewById(R.id.prg_cpu_3_info);
        cpu3Arch = findViewById(R.id.tv_cpu_3_arch);
        cpu3MinValue = findViewById(R.id.tv_cpu_3_min_value);
        cpu3MaxValue = findViewById(R.id.tv_cpu_3_max_value);

        cpu4Performance = findViewById(R.id.tv_cpu_4_performance);
        cpu4Clock = findViewById(R.id.tv_cpu_4_clock);
        cpu4Progress = findViewById(R.id.prg_cpu_4_info);
        cpu4Arch = findViewById(R.id.tv_cpu_4_arch);
        cpu4MinValue = findViewById(R.id.tv_cpu_4_min_value);
        cpu4MaxValue = findViewById(R.id.tv_cpu_4_max_value);

        cpu5Performance = findViewById(R.id.tv_cpu_5_performance);
        cpu5Clock = findViewById(R.id.tv_cpu_5_clock);
        cpu5Progress = findViewById(R.id.prg_cpu_5_info);
        cpu5Arch = findViewById(R.id.tv_cpu_5_arch);
        cpu5MinValue = findViewById(R.id.tv_cpu_5_min_value);
        cpu5MaxValue = findViewById(R.id.tv_cpu_5_max_value);

        cpu6Performance = findViewById(R.id.tv_cpu_6_performance);
        cpu6Clock = findViewById(R.id.tv_cpu_6_clock);
        cpu6Progress = findViewById(R.id.prg_cpu_6_info);
        cpu6Arch = findViewById(R.id.tv_cpu_6_arch);
        cpu6MinValue = findViewById(R.id.tv_cpu_6_min_value);
        cpu6MaxValue = findViewById(R.id.tv_cpu_6_max_value);

        cpu7Performance = findViewById(R.id.tv_cpu_7_performance);
        cpu7Clock = findViewById(R.id.tv_cpu_7_clock);
        cpu7Progress = findViewById(R.id.prg_cpu_7_info);
        cpu7Arch = findViewById(R.id.tv_cpu_7_arch);
        cpu7MinValue = findViewById(R.id.tv_cpu_7_min_value);
        cpu7MaxValue = findViewById(R.id.tv_cpu_7_max_value);

        cpuTempProgressBar = findViewById(R.id.progress_bar_cpu_temp);
        cpuTempValueText = findViewById(R.id.tv_temp_cpu_value);

        manufacturerValueText = findViewById(R.id.tv_manufacturer_value);
        gpuModelValueText = findViewById(R.id.tv_gpu_model_value);
        RelativeLayout parent = findViewById(R.id.view_root);

        // Off-screen GL surface used only to query the GPU vendor and renderer
        glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setRenderer(this);
        // The surface is added to the parent of view_root, not to view_root itself, so it sits
        // beside the screen's own layout.
        ViewGroup group = (ViewGroup) parent.getParent();
        group.addView(glSurfaceView);
    }

    /**
     * Update listener for the temperature gauge. It copies each animated int into the bar and the
     * label, with the unit suffix chosen from isCelsius.
     */
    private void updateTemperatureAnimation(ProgressBar progressBar, TextView tv, ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        progressBar.setProgress(value);
        if (isCelsius) {
            tv.setText(String.format(Locale.getDefault(), "%d°C", value));
        } else {
            tv.setText(String.format(Locale.getDefault(), "%d°F", value));
        }
    }

    /**
     * Writes the animated load as a whole percent, so 42 shows as "42%".
     */
    private static void updatePercentAnimation(TextView tv, ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        tv.setText(String.format(Locale.getDefault(), "%d%%", value));
    }

    /**
     * Called by the SDK when initialisation completes. The configuration argument is not used.
     */
    private void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        Log.i(logTag, "MAXSdk initMAXSdk Done");
        loadNativeAd();
    }

    /**
     * Handles both nav buttons. With canCallback set it starts ActivityBatteryDoctor with a
     * slide-in animation and closes this screen; otherwise it goes through onBackPressed, which
     * sets RESULT_OK.
     */
    private void onNavClick(View view) {
        if (canCallback) {
            Intent intent = new Intent(getApplicationContext(), ActivityBatteryDoctor.class);
            // NEW_TASK is added because the intent is started from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityLogged(this, intent);
            overridePendingTransition(bralarix.cleanmaster.batterysaver.batterydoctor.R.anim.animation_slide_in_left, R.anim.anim_fade_out);
            finish();
        } else {
            onBackPressed();
        }
    }

    /**
     * Runs on the UI thread, posted from onSurfaceCreated. It shows the GPU strings and then hides
     * the surface, since that surface was needed only to read them.
     */
    private void showGlInfo() {
        manufacturerValueText.setText(glVendor);
        gpuModelValueText.setText(glRenderer);
        glSurfaceView.setVisibility(View.GONE);
    }

    /**
     * Loads the native ad only when the premium check allows ads. A failure inside loadAd is
     * logged, and the card is left as it is.
     */
    private void loadNativeAd() {
        if (BillingDataSource.PremiumChecker.shouldShowAds(getApplicationContext())) {
            nativeAdsView = findViewById(bralarix.cleanmaster.batterysaver.batterydoctor.R.id.card_native_ad);
            try {
                nativeAdsView.loadAd(logTag, adConfig, true, true);
            } catch (Exception e) {
                Log.i(logTag, "Exception = " + e.getMessage());
            }
        }
    }

    /**
     * Reads each core's hardware min and max clock from sysfs once, shows all of them, and
     * rebuilds the grouped architecture summary. It runs on resume and again on every sampling
     * round.
     */
    private void refreshFrequencies() {
        String minFreqPath = "/sys/devices/system/cpu/cpu";
        String freqSuffix = "/cpufreq/cpuinfo_min_freq";

        // The zero guard caches values. Cores whose files are missing or unreadable keep being
        // retried on each call.
        if (cpu0MinFreq == 0) {
            cpu0MinFreq = CpuMonitor.readIntFromFile(minFreqPath + 0 + freqSuffix);
        }
        if (cpu1MinFreq == 0) {
            cpu1MinFreq = CpuMonitor.readIntFromFile(minFreqPath + 1 + freqSuffix);
        }
        if (cpu2MinFreq == 0) {
            cpu2MinFreq = CpuMonitor.readIntFromFile(minFreqPath + 2 + freqSuffix);
        }
        if (cpu3MinFreq == 0) {
            cpu3MinFreq = CpuMonitor.readIntFromFile(minFreqPath + 3 + freqSuffix);
        }
        if (cpu4MinFreq == 0) {
            cpu4MinFreq = CpuMonitor.readIntFromFile(minFreqPath + 4 + freqSuffix);
        }
        if (cpu5MinFreq == 0) {
            cpu5MinFreq = CpuMonitor.readIntFromFile(minFreqPath + 5 + freqSuffix);
        }
        if (cpu6MinFreq == 0) {
            cpu6MinFreq = CpuMonitor.readIntFromFile(minFreqPath + 6 + freqSuffix);
        }
        if (cpu7MinFreq == 0) {
            cpu7MinFreq = CpuMonitor.readIntFromFile(minFreqPath + 7 + freqSuffix);
        }

        String maxFreqPath = "/sys/devices/system/cpu/cpu";
        String maxFreqSuffix = "/cpufreq/cpuinfo_max_freq";

        if (cpu0MaxFreq == 0) {
            cpu0MaxFreq = CpuMonitor.readIntFromFile(maxFreqPath + 0 + maxFreqSuffix);
        }
        if (cpu1MaxFreq == 0) {
            cpu1MaxFreq = CpuMonitor.readIntFromFile(maxFreqPath + 1 + maxFreqSuffix);
        }
        if (cpu2MaxFreq == 0) {
            cpu2MaxFreq = CpuMonitor.readIntFromFile(maxFreqPath + 2 + maxFreqSuffix);
        }
        if (cpu3MaxFreq == 0) {
            cpu3MaxFreq = CpuMonitor.readIntFromFile(maxFreqPath + 3 + maxFreqSuffix);
        }
        if (cpu4MaxFreq == 0) {
            cpu4MaxFreq = CpuMonitor.readIntFromFile(maxFreqPath + 4 + maxFreqSuffix);
        }
        if (cpu5MaxFreq == 0) {
            cpu5MaxFreq = CpuMonitor.readIntFromFile(maxFreqPath + 5 + maxFreqSuffix);
        }
        if (cpu6MaxFreq == 0) {
            cpu6MaxFreq = CpuMonitor.readIntFromFile(maxFreqPath + 6 + maxFreqSuffix);
        }
        if (cpu7MaxFreq == 0) {
            cpu7MaxFreq = CpuMonitor.readIntFromFile(maxFreqPath + 7 + maxFreqSuffix);
        }

        // All eight rows are filled even on devices with fewer cores; rows past the core count
        // stay hidden by updateClockVisibility.
        cpu0MinValue.setText(CpuMonitor.formatFrequency(cpu0MinFreq));
        cpu0MaxValue.setText(CpuMonitor.formatFrequency(cpu0MaxFreq));

        cpu1MinValue.setText(CpuMonitor.formatFrequency(cpu1MinFreq));
        cpu1MaxValue.setText(CpuMonitor.formatFrequency(cpu1MaxFreq));

        cpu2MinValue.setText(CpuMonitor.formatFrequency(cpu2MinFreq));
        cpu2MaxValue.setText(CpuMonitor.formatFrequency(cpu2MaxFreq));

        cpu3MinValue.setText(CpuMonitor.formatFrequency(cpu3MinFreq));
        cpu3MaxValue.setText(CpuMonitor.formatFrequency(cpu3MaxFreq));

        cpu4MinValue.setText(CpuMonitor.formatFrequency(cpu4MinFreq));
        cpu4MaxValue.setText(CpuMonitor.formatFrequency(cpu4MaxFreq));

        cpu5MinValue.setText(CpuMonitor.formatFrequency(cpu5MinFreq));
        cpu5MaxValue.setText(CpuMonitor.formatFrequency(cpu5MaxFreq));

        cpu6MinValue.setText(CpuMonitor.formatFrequency(cpu6MinFreq));
        cpu6MaxValue.setText(CpuMonitor.formatFrequency(cpu6MaxFreq));

        cpu7MinValue.setText(CpuMonitor.formatFrequency(cpu7MinFreq));
        cpu7MaxValue.setText(CpuMonitor.formatFrequency(cpu7MaxFreq));

        // Called after the max values may have changed, so the summary groups the latest non-zero
        // frequencies.
        updateCpuDetailText();
    }

    /**
     * Applies one sample round on the UI thread: the temperature gauge, per-core clock text and
     * percent, overall load with its colour, both charts, and the clock labels. Any exception ends
     * the round quietly, and the next round tries again.
     */
    private void updateCpuReadings() {
        try {
            float temp = 100f;
            int progress;

            // In Celsius, the gauge shows the value truncated on a 0–100 scale.
            if (isCelsius) {
                progress = (int) cpuTemperature;
            } else {
                // In Fahrenheit, the reading is converted and the scale widens to 212. For
                // example, 40 °C gives 1.8·40+32 = 104 on a 0–212 bar.
                progress = (int) (1.8f * cpuTemperature + 32f);
                temp = 212f;
            }

            cpuTempProgressBar.setMax((int) temp);
            animateProgress(cpuTempProgressBar, progress, cpuTempValueText);

            String text;

            // The same formatted clock goes to two labels: the summary grid and the detail card of
            // that core.
            text = CpuMonitor.formatFrequency(cpu0CurFreq);
            cpu0Text.setText(text);
            cpu0Clock.setText(text);
            // The percent is measured against that core's cached maximum, so it depends on
            // refreshFrequencies having read cpuNMaxFreq.
            int performance0 = CpuMonitor.getFrequencyPercent(cpu0CurFreq, cpu0MaxFreq);
            cpu0Performance.setText(String.format(Locale.getDefault(), "%d%%", performance0));
            cpu0Progress.setProgress(performance0);

            text = CpuMonitor.formatFrequency(cpu1CurFreq);
            cpu1Text.setText(text);
            cpu1Clock.setText(text);
            int performance1 = CpuMonitor.getFrequencyPercent(cpu1CurFreq, cpu1MaxFreq);
            cpu1Performance.setText(String.format(Locale.getDefault(), "%d%%", performance1));
            cpu1Progress.setProgress(performance1);

            text = CpuMonitor.formatFrequency(cpu2CurFreq);
            cpu2Text.setText(text);
            cpu2Clock.setText(text);
            int performance2 = CpuMonitor.getFrequencyPercent(cpu2CurFreq, cpu2MaxFreq);
            cpu2Performance.setText(String.format(Locale.getDefault(), "%d%%", performance2));
            cpu2Progress.setProgress(performance2);

            text = CpuMonitor.formatFrequency(cpu3CurFreq);
            cpu3Text.setText(text);
            cpu3Clock.setText(text);
            int performance3 = CpuMonitor.getFrequencyPercent(cpu3CurFreq, cpu3MaxFreq);
            cpu3Performance.setText(String.format(Locale.getDefault(), "%d%%", performance3));
            cpu3Progress.setProgress(performance3);

            text = CpuMonitor.formatFrequency(cpu4CurFreq);
            cpu4Text.setText(text);
            cpu4Clock.setText(text);
            int performance4 = CpuMonitor.getFrequencyPercent(cpu4CurFreq, cpu4MaxFreq);
            cpu4Performance.setText(String.format(Locale.getDefault(), "%d%%", performance4));
            cpu4Progress.setProgress(performance4);

            text = CpuMonitor.formatFrequency(cpu5CurFreq);
            cpu5Text.setText(text);
            cpu5Clock.setText(text);
            int performance5 = CpuMonitor.getFrequencyPercent(cpu5CurFreq, cpu5MaxFreq);
            cpu5Performance.setText(String.format(Locale.getDefault(), "%d%%", performance5));
            cpu5Progress.setProgress(performance5);

            text = CpuMonitor.formatFrequency(cpu6CurFreq);
            cpu6Text.setText(text);
            cpu6Clock.setText(text);
            int performance6 = CpuMonitor.getFrequencyPercent(cpu6CurFreq, cpu6MaxFreq);
            cpu6Performance.setText(String.format(Locale.getDefault(), "%d%%", performance6));
            cpu6Progress.setProgress(performance6);

            text = CpuMonitor.formatFrequency(cpu7CurFreq);
            cpu7Text.setText(text);
            cpu7Clock.setText(text);
            int performance7 = CpuMonitor.getFrequencyPercent(cpu7CurFreq, cpu7MaxFreq);
            cpu7Performance.setText(String.format(Locale.getDefault(), "%d%%", performance7));
            cpu7Progress.setProgress(performance7);

            // Fall back to the average clock load when no usage reading is available
            if (averageUsage < 0) {
                averageUsage = (float) (performance1 + performance0 + performance2 + performance3 +
                        performance4 + performance5 + performance6 + performance7) / cpuCoreCount;
            }
            // The progress bar takes the float directly; only the text animation below truncates
            // it.
            cpuInfoProgress.setProgress(averageUsage);
            // Animates from the previous reading to this one over 300 ms. Casting to int
            // truncates, so 37.9 is shown as 37.
            animatePercent(cpuInfoText, (int) lastAverageUsage, (int) averageUsage);

            lastAverageUsage = averageUsage;

            // At 80% or more, the bar and text turn deep orange; below 80%, they are green. The
            // background colour is set the same in both branches.
            if (averageUsage >= 80) {
                cpuInfoProgress.setProgressColor(getResources().getColor(bralarix.cleanmaster.batterysaver.batterydoctor.R.color.color_deep_orange));
                cpuInfoProgress.setProgressBackgroundColor(getResources().getColor(bralarix.cleanmaster.batterysaver.batterydoctor.R.color.color_progress_bar_bg));
                cpuInfoText.setTextColor(getResources().getColor(bralarix.cleanmaster.batterysaver.batterydoctor.R.color.color_deep_orange));
            } else {
                cpuInfoProgress.setProgressColor(getResources().getColor(bralarix.cleanmaster.batterysaver.batterydoctor.R.color.color_green));
                cpuInfoProgress.setProgressBackgroundColor(getResources().getColor(bralarix.cleanmaster.batterysaver.batterydoctor.R.color.color_progress_bar_bg));
                cpuInfoText.setTextColor(getResources().getColor(bralarix.cleanmaster.batterysaver.batterydoctor.R.color.color_green));
            }

            // The charts are updated before refreshFrequencies, so a failure while reading clocks
            // still lets the charts get this round's point.
            updateCpuInfoChart();

            updateTemperatureChart();

            refreshFrequencies();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the current temperature to the temperature chart and stores it. The value is stored
     * and plotted as sampled, without the Fahrenheit conversion used for the gauge.
     */
    private void updateTemperatureChart() {
        try {
            // If dataset 0 is missing, it is rebuilt from history before appending, so addEntry
            // below always has a target.
            ILineDataSet set = temperatureLineData.getDataSetByIndex(0);
            if (set == null) {
                set = createLineDataSet(getTemperatureEntries());
                temperatureLineData.addDataSet(set);
            }

            // The database is trimmed before each insert, so stored history stays bounded while
            // the in-memory chart keeps growing.
            temperatureDatabase.trimOldRecords();
            temperatureDatabase.insertTemperature(cpuTemperature);

            // The new x is the current entry count, so points follow the 30 seed points at x 30,
            // 31, and so on.
            Entry entry = new Entry(set.getEntryCount(), cpuTemperature);
            temperatureLineData.addEntry(entry, 0);
            temperatureLineData.notifyDataChanged();

            temperatureChart.notifyDataSetChanged();
            temperatureChart.invalidate();

            // Shows at most 30 points and scrolls to the newest, so the chart reads as a moving
            // window.
            temperatureChart.setVisibleXRangeMaximum(30);
            temperatureChart.moveViewToX(temperatureLineData.getEntryCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same append-and-scroll flow as updateTemperatureChart, for averageUsage in the load chart
     * and usageDatabase.
     */
    private void updateCpuInfoChart() {
        try {
            ILineDataSet set = cpuInfoLineData.getDataSetByIndex(0);
            if (set == null) {
                set = createLineDataSet(getUsageEntries());
                cpuInfoLineData.addDataSet(set);
            }

            usageDatabase.trimOldRecords();
            usageDatabase.insertCpuUsage(averageUsage);

            // The x value continues from the current entry count, in the same way as the
            // temperature chart.
            Entry entry = new Entry(set.getEntryCount(), averageUsage);
            cpuInfoLineData.addEntry(entry, 0);
            cpuInfoLineData.notifyDataChanged();

            cpuInfoChart.notifyDataSetChanged();
            cpuInfoChart.invalidate();

            cpuInfoChart.setVisibleXRangeMaximum(30);
            cpuInfoChart.moveViewToX(cpuInfoLineData.getEntryCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates the temperature bar toward the new reading over one second, with per-frame label
     * updates. The end listener snaps the bar and label to the exact target.
     */
    @Keep
    private void animateProgress(final ProgressBar progressBar, final int progress, final TextView tv) {
        // With a single target value, the animator starts from the bar's current progress.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
        animation.setDuration(1000);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The final value is set explicitly, so the bar and label land on the exact
                // reading however the frames fell.
                progressBar.setProgress(progress);
                if (isCelsius) {
                    tv.setText(String.format(Locale.getDefault(), "%d°C", progress));
                } else {
                    tv.setText(String.format(Locale.getDefault(), "%d°F", progress));
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animation.reverse();
        // The listener is attached after reverse() and before start(), so the frames from start()
        // update the label.
        animation.addUpdateListener(animation1 -> updateTemperatureAnimation(progressBar, tv, animation1));
        animation.start();
    }

    /**
     * Builds fresh arrays from the cached max clocks and architectures for the summary.
     * formatFrequencySummary zeroes entries in its input, so the fields themselves are left
     * untouched.
     */
    private void updateCpuDetailText() {
        int[] maxFreqs = {
                cpu0MaxFreq, cpu1MaxFreq, cpu2MaxFreq, cpu3MaxFreq,
                cpu4MaxFreq, cpu5MaxFreq, cpu6MaxFreq, cpu7MaxFreq
        };

        String[] cpuUevents = {
                cpu0Uevent, cpu1Uevent, cpu2Uevent, cpu3Uevent,
                cpu4Uevent, cpu5Uevent, cpu6Uevent, cpu7Uevent
        };

        // The result is one line per group, or "N/A" when no max clock has been read yet.
        String summary = formatFrequencySummary(maxFreqs, cpuUevents);
        cpuArchDetailText.setText(summary);
    }

    /**
     * Common line style for both charts: a smoothed green curve with a gradient fill and no point
     * markers or value labels.
     */
    private LineDataSet createLineDataSet(List<Entry> entries) {
        // Both charts use the label "CPU Usage"; it is never shown because both legends are
        // disabled.
        LineDataSet set = new LineDataSet(entries, "CPU Usage");
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set.setColor(ContextCompat.getColor(getApplicationContext(), AppConstants.greenColorRes));
        set.setCircleColor(ContextCompat.getColor(getApplicationContext(), AppConstants.greenColorRes));
        set.setDrawCircles(false);
        set.setDrawCircleHole(false);
        set.setLineWidth(2f);
        set.setCircleRadius(1f);
        set.setFormLineWidth(2f);
        set.setDrawValues(false);

        // The area under the curve is filled with the drawable from AppConstants.greenGradientRes,
        // not with a flat colour.
        set.setDrawFilled(true);
        set.setFillDrawable(ContextCompat.getDrawable(getApplicationContext(), AppConstants.greenGradientRes));


        return set;
    }

    /**
     * Temperature twin of getUsageEntries: it reverses the stored readings, seeds 30 zero rows
     * when there are none, and pads or truncates to exactly 30 points.
     */
    private List<Entry> getTemperatureEntries() {
        List<Double> temperatureEntries = temperatureDatabase.getTemperatures();
        Collections.reverse(temperatureEntries);

        // Seeding writes real rows, so later screens find history too. The re-read list is not
        // reversed, but every value in it is zero, so the order does not matter.
        if (temperatureEntries.size() == 0) {
            for (int i = 0; i < 30; i++) {
                temperatureDatabase.trimOldRecords();
                temperatureDatabase.insertTemperature(0);
            }
            temperatureEntries.clear();
            temperatureEntries = temperatureDatabase.getTemperatures();
        }

        List<Entry> entries = new ArrayList<>();

        // Positions without a stored reading are filled with 0 so the chart always starts with 30
        // points.
        for (int i = 0; i < 30; i++) {
            if (i < temperatureEntries.size()) {
                entries.add(new Entry(i, temperatureEntries.get(i).floatValue()));
            } else {
                entries.add(new Entry(i, 0f));
            }
        }

        return entries;
    }

    /**
     * Runs on every resume. It fills the static CPU details, reads per-core architectures and
     * clock limits, restarts the sampler, and shows the clock rows that match the core count.
     */
    public void loadDeviceInfo() {
        String socModel = AppUtils.getSocModel();
        // An empty model string falls back to the series name.
        if (socModel.isEmpty()) {
            socModel = AppUtils.getSocSeriesName();
        }

        modelText.setText(socModel);

        String cpuInfo = CpuMonitor.getCpuInfo();
        // Only the first two space-separated words of the CPU info are shown.
        String[] split = cpuInfo.split(" ");

        try {
            // A first word of "N/A" means the CPU info was unavailable, so the ABI from AppUtils
            // is shown instead.
            if (split[0].equals("N/A")) {
                cpuArchText.setText(AppUtils.getCpuAbi());
            } else {
                if (split.length == 1) {
                    cpuArchText.setText(split[0]);
                } else {
                    cpuArchText.setText(split[0] + " " + split[1]);
                }
            }
        } catch (Exception e) {
            // Any failure while picking the words also falls back to the ABI.
            cpuArchText.setText(AppUtils.getCpuAbi());
        }

        String manufacturer = AppUtils.getSocManufacturer();
        if (manufacturer.isEmpty()) {
            manufacturer = AppUtils.getCpuVendor();
        }

        cpuManufacturerText.setText(manufacturer);
        cpuCoreCount = CpuMonitor.getCoreCount();
        // "%2d" pads the count to width two, so 8 shows as " 8".
        coresText.setText(String.format(Locale.getDefault(), "%2d", cpuCoreCount));
        clockRangeText.setText(CpuMonitor.getClockRange());

        // Architectures are read before refreshFrequencies, so the first summary can group cores
        // by them.
        cpu0Uevent = CpuMonitor.readCoreArchitecture("/sys/devices/system/cpu/cpu0/uevent");
        cpu1Uevent = CpuMonitor.readCoreArchitecture("/sys/devices/system/cpu/cpu1/uevent");
        cpu2Uevent = CpuMonitor.readCoreArchitecture("/sys/devices/system/cpu/cpu2/uevent");
        cpu3Uevent = CpuMonitor.readCoreArchitecture("/sys/devices/system/cpu/cpu3/uevent");
        cpu4Uevent = CpuMonitor.readCoreArchitecture("/sys/devices/system/cpu/cpu4/uevent");
        cpu5Uevent = CpuMonitor.readCoreArchitecture("/sys/devices/system/cpu/cpu5/uevent");
        cpu6Uevent = CpuMonitor.readCoreArchitecture("/sys/devices/system/cpu/cpu6/uevent");
        cpu7Uevent = CpuMonitor.readCoreArchitecture("/sys/devices/system/cpu/cpu7/uevent");

        cpu0Arch.setText(cpu0Uevent);
        cpu1Arch.setText(cpu1Uevent);
        cpu2Arch.setText(cpu2Uevent);
        cpu3Arch.setText(cpu3Uevent);
        cpu4Arch.setText(cpu4Uevent);
        cpu5Arch.setText(cpu5Uevent);
        cpu6Arch.setText(cpu6Uevent);
        cpu7Arch.setText(cpu7Uevent);

        // The first call fills the min and max clocks before any sample arrives.
        refreshFrequencies();

        // Cancelling first prevents two samplers from writing the same fields after repeated
        // resumes.
        if (cpuSampleTask != null) {
            cpuSampleTask.cancel(true);
        }
        cpuSampleTask = null;
        // The task is always new, so it is PENDING and this check always passes. Each resume
        // cancels any earlier sampler before starting another.
        cpuSampleTask = new CpuSampleTask();
        if (cpuSampleTask.getStatus() == AsyncTask.Status.PENDING || cpuSampleTask.getStatus() == AsyncTask.Status.FINISHED) {
            cpuSampleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Runs after cpuCoreCount is set above, so the row choice uses the detected count and not
        // the default 8.
        updateClockVisibility();
    }

    /**
     * Colours the status bar through AppUtils and tints the back icon white.
     */
    public void applyStatusBarStyle() {
        AppUtils.applyStatusBarColor(this.getWindow(), getApplicationContext(), findViewById(bralarix.cleanmaster.batterysaver.batterydoctor.R.id.status_bar_background), getResources().getColor(bralarix.cleanmaster.batterysaver.batterydoctor.R.color.color_green_emerald));
        // Setting the navigation bar colour needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setNavigationBarColor(getResources().getColor(bralarix.cleanmaster.batterysaver.batterydoctor.R.color.color_green_emerald_01));
        }

        ImageView imgBtnBack = findViewById(R.id.img_btn_back);
        imgBtnBack.setColorFilter(getResources().getColor(bralarix.cleanmaster.batterysaver.batterydoctor.R.color.color_white));
    }

    /**
     * Reveals the optional clock and detail rows for 2, 4, 6 or 8 cores; each case also shows the
     * rows of the smaller cases. Any other count, for example 3, leaves the rows as they are.
     */
    public void updateClockVisibility() {
        switch (cpuCoreCount) {
            case 8:
                clockRow2.setVisibility(View.VISIBLE);
                clockRow4.setVisibility(View.VISIBLE);
                clockRow6.setVisibility(View.VISIBLE);
                clockRow8.setVisibility(View.VISIBLE);

                detailRow2.setVisibility(View.VISIBLE);
                detailRow4.setVisibility(View.VISIBLE);
                detailRow6.setVisibility(View.VISIBLE);
                detailRow8.setVisibility(View.VISIBLE);
                break;
            case 6:
                clockRow2.setVisibility(View.VISIBLE);
                clockRow4.setVisibility(View.VISIBLE);
                clockRow6.setVisibility(View.VISIBLE);

                detailRow2.setVisibility(View.VISIBLE);
                detailRow4.setVisibility(View.VISIBLE);
                detailRow6.setVisibility(View.VISIBLE);
                break;
            case 4:
                clockRow2.setVisibility(View.VISIBLE);
                clockRow4.setVisibility(View.VISIBLE);

                detailRow2.setVisibility(View.VISIBLE);
                detailRow4.setVisibility(View.VISIBLE);
                break;
            case 2:
                clockRow2.setVisibility(View.VISIBLE);

                detailRow2.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * After the normal finish, stops the sampler and sets NEW_VALUE_00 back to true, the same
     * value onStop writes.
     */
    @Override
    public void finish() {
        super.finish();
        if (cpuSampleTask != null) {
            cpuSampleTask.cancel(true);
        }

        // onCreate sets this flag false, and finish and onStop set it true again.
        if (batteryDatabase != null) {
            batteryDatabase.putBoolean("NEW_VALUE_00", true);
        }
    }

    /**
     * Sets RESULT_OK with an empty intent before the default back handling closes the screen, so
     * the caller gets a result.
     */
    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    /**
     * Order matters: the databases must exist before the unit setting and chart history are read,
     * and bindViews must run before applyFonts. Everything sits in one try, so a failure skips all
     * later setup steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(bralarix.cleanmaster.batterysaver.batterydoctor.R.layout.activity_cpu_infomation);
            Bundle bundleBack = getIntent().getExtras();
            if (bundleBack != null) {
                // Without extras, canCallback keeps its default of true.
                canCallback = bundleBack.getBoolean("EXTRA_IS_CAN_CALLBACK", true);
            }
            batteryDoctorDatabase = new BatteryDoctorDatabase(this);
            batteryDatabase = new BatteryDatabase(this);
            temperatureDatabase = new TemperatureDatabase(this);
            usageDatabase = new UsageDatabase(this);
            batteryDatabase.putBoolean("NEW_VALUE_00", false);

            // The unit setting is read once here. A change made while this screen is open takes
            // effect only after it is recreated.
            isCelsius = batteryDoctorDatabase.getBoolean("COLUMN_TEMP_UNIT_CELSIUS");

            adConfig = new AdConfig(this);
            // The ad SDK is started early; the native ad view is looked up by id when loading, so
            // it does not need bindViews first.
            initMaxSdk();
            bindViews();
            applyFonts();
            applyStatusBarStyle();
            // The charts come last because they need both the bound layout and the open databases.
            setupCpuInfoChart();
            setupTemperatureChart();

        } catch (Exception e) {
            // Logged only, so the activity stays open with whatever setup finished before the
            // failure.
            e.printStackTrace();
        }
    }

    /**
     * Closes the settings database, releases the native ad view and asks the runtime for a garbage
     * collection. Exceptions during cleanup are logged and not rethrown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (batteryDoctorDatabase != null) {
                batteryDoctorDatabase.close();
                batteryDoctorDatabase = null;
            }
            if (nativeAdsView != null) nativeAdsView.destroy();
            nativeAdsView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is only a request; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    /**
     * Each return to the foreground reloads device details and starts a fresh sampler through
     * loadDeviceInfo.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadDeviceInfo();
    }

    /**
     * Registering here pairs with the unregister in onStop, so the receiver is live only while the
     * screen is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Because the broadcast is sticky, progressRatio gets the current battery temperature at
        // once.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Unregisters the battery receiver, stops a running sampler and sets NEW_VALUE_00 to true.
     * onResume later starts a new sampler.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(batteryReceiver);
        if (cpuSampleTask != null) {
            // Calling the task's onCancelled runs cancel(true). That sets the cancelled state the
            // loop checks and interrupts a sleep in progress.
            if (cpuSampleTask.getStatus() == AsyncTask.Status.RUNNING) {
                cpuSampleTask.onCancelled();
            }
        }
        if (batteryDatabase != null) {
            batteryDatabase.putBoolean("NEW_VALUE_00", true);
        }
    }

    /**
     * Runs on the GL thread when the surface is created, reading the vendor and renderer strings
     * from the GL context.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glVendor = gl.glGetString(GL10.GL_VENDOR);
        glRenderer = gl.glGetString(GL10.GL_RENDERER);
        // Views may only be changed on the UI thread, so the result is posted there.
        runOnUiThread(this::showGlInfo);
    }

    /**
     * Nothing is drawn and size changes are ignored; the surface exists only to read the GL
     * strings.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onDrawFrame(GL10 gl) {

    }

    /**
     * Counts the label from one whole percent to another over 300 ms.
     */
    public void animatePercent(TextView tv, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> updatePercentAnimation(tv, animation));
        animator.start();
    }

    /**
     * Logs a fixed debug line through the imported Logger, then starts the intent. A null intent
     * is logged but not started.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Inner, non-static task, so it reads and writes the activity's sample fields directly. Its
     * lifetime is tied to the activity through the cancels in loadDeviceInfo, onStop and finish.
     */
    @SuppressLint("StaticFieldLeak")
    public class CpuSampleTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Loops until cancelled. Each round reads temperature, usage and the current clock of
         * cores 0–7, publishes them, then sleeps three seconds.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                while (!isCancelled()) {
                    // The static progressRatio is filled by batteryReceiver; until a broadcast
                    // arrives, it holds whatever value it had before.
                    cpuTemperature = AppUtils.getAdjustedTemperature(false, AppConstants.progressRatio);
                    averageUsage = CpuMonitor.getCpuUsage();
                    cpu0CurFreq = CpuMonitor.readIntFromFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
                    cpu1CurFreq = CpuMonitor.readIntFromFile("/sys/devices/system/cpu/cpu1/cpufreq/scaling_cur_freq");
                    cpu2CurFreq = CpuMonitor.readIntFromFile("/sys/devices/system/cpu/cpu2/cpufreq/scaling_cur_freq");
                    cpu3CurFreq = CpuMonitor.readIntFromFile("/sys/devices/system/cpu/cpu3/cpufreq/scaling_cur_freq");
                    cpu4CurFreq = CpuMonitor.readIntFromFile("/sys/devices/system/cpu/cpu4/cpufreq/scaling_cur_freq");
                    cpu5CurFreq = CpuMonitor.readIntFromFile("/sys/devices/system/cpu/cpu5/cpufreq/scaling_cur_freq");
                    cpu6CurFreq = CpuMonitor.readIntFromFile("/sys/devices/system/cpu/cpu6/cpufreq/scaling_cur_freq");
                    cpu7CurFreq = CpuMonitor.readIntFromFile("/sys/devices/system/cpu/cpu7/cpufreq/scaling_cur_freq");
                    // Causes onProgressUpdate on the UI thread, where the fields just written are
                    // displayed.
                    publishProgress();
                    try {
                        // An interrupt from cancel(true) ends the sleep early; it is caught here,
                        // and the while check then sees the cancelled state and exits.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Clears the outer reference once the loop ends. For a cancelled task this is not called,
         * and onCancelled runs instead.
         */
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            cpuSampleTask = null;
        }

        /**
         * Runs on the UI thread for each published round and hands the work to updateCpuReadings.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            updateCpuReadings();
        }

        /**
         * Also called directly from onStop. The cancel(true) inside marks the task cancelled and
         * interrupts its thread, so the sampling loop stops.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }
    }
}
