/*
 * Draws a past day's battery history as a line chart, reading the day code from the "day" argument
 * and falling back to AppConstants.viewList. onCreateView inflates the layout, creates the
 * database helper, styles the chart in initChart and then plots in populateChart, so chart and
 * usageLoader must be set before plotting. Rows tagged sortByNone form a thin dashed line, each
 * joined to the row after it, while all other rows form a thick solid line with dots.
 */
package app.battery.usage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import app.db.BatteryDoctorDatabase;
import app.dialog.AppConstants;
import app.dialog.AppUtils;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

import model.BatteryHistoryEntry;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the rows from getBatteryHistory(AppConstants.viewList), or of the day given to
 * newInstance(int), on a fixed 0 to 24 hour axis. Unlike the today chart, it has no icon set.
 */
public class YesterdayUsageFragment extends Fragment {

    /**
     * Assigned by initChart from R.id.yesterday_chart and null before that call.
     */
    private LineChart chart;
    /**
     * Created in onCreateView before populateChart queries it.
     */
    private BatteryDoctorDatabase usageLoader;
    /**
     * Gives the fragment an empty bundle; with no "day" key, populateChart falls back to
     * AppConstants.viewList.
     */
    public static YesterdayUsageFragment newInstance() {
        YesterdayUsageFragment fragment = new YesterdayUsageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // The same chart serves an earlier day: the "two days ago" page passes AppConstants.viewGrid.
    public static YesterdayUsageFragment newInstance(int day) {
        // Reuses the no-argument factory so the bundle exists before putInt; without it,
        // getArguments() would be null here.
        YesterdayUsageFragment fragment = newInstance();
        fragment.getArguments().putInt("day", day);
        return fragment;
    }

    /**
     * Only styles the chart; the data set comes later from populateChart. Touch, the legend and
     * the right axis are all off.
     */
    private void initChart(View view){
        chart = view.findViewById(R.id.yesterday_chart);
        // no description text
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_chart_data_available));
        //X axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Treats x as hours plus a fraction, e.g. 6.25 gives hour 6 and minute (int)(0.25 * 60) =
        // 15, shown as 06:15.
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int hour = (int)value;
                int minute = (int)((value - hour) * 60);
                String hourStr = hour < 10 ? "0"+hour : hour+"";
                String minuteStr = minute < 10 ? "0"+minute : minute+"";
                return hourStr+":"+minuteStr;
            }
        });
        // No margin here: the axis runs from exactly 0 to 24, so points at hour 0 or 24 sit on the
        // chart edges.
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(24f);
        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        // Labels are truncated to whole percent, e.g. 72.8 gives 72%, and the label at exactly 0
        // is blank.
        leftAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String text = (int) value + "%";
                if (value == 0) {
                    text = ""; // not display
                }

                return text;
            }
        });
        // The range of -5 to 105 keeps points at 0% and 100% clear of the frame.
        leftAxis.setAxisMaximum(105f);
        leftAxis.setAxisMinimum(-5f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.color_text_chart));
        leftAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

    }

    /**
     * Exceptions are printed and swallowed; the chart is then left as it was, which before any
     * data means the no-data text. If the fragment was created without arguments, getArguments()
     * is null and that failure also ends up here.
     */
    private void populateChart(){
        try {
            // Uses the "day" value put by newInstance(int), else AppConstants.viewList.
            ArrayList<BatteryHistoryEntry> listDischargingLevel = usageLoader.getBatteryHistory(getArguments().getInt("day", AppConstants.viewList));
            Collections.sort(listDischargingLevel, new AppUtils.FloatFieldComparator());
            // With no rows, setData is never called and the chart keeps its no-data text.
            if(listDischargingLevel.size() == 0) return;
            LineData lineData = new LineData();
            ArrayList<Entry> dataChargingVals = new ArrayList<>();
            ArrayList<Entry> dataDischargingLevelVals = new ArrayList<>();

            // Trace: rows A (sortByNone), B (other), C (other) give dataChargingVals = A, B and
            // dataDischargingLevelVals = B, C. Two sortByNone rows in a row add their shared
            // neighbour twice, e.g. A, B, B, C.
            for(int i = 0; i < listDischargingLevel.size(); i++){
                if(listDischargingLevel.get(i).tag == AppConstants.sortByNone){
                    // dashed segment from this entry to the next one
                    dataChargingVals.add(new Entry(listDischargingLevel.get(i).time, listDischargingLevel.get(i).percent));
                    // This reads the next row, so a sortByNone row in last place adds only itself.
                    if (i + 1 < listDischargingLevel.size()) {
                        dataChargingVals.add(new Entry(listDischargingLevel.get(i+1).time, listDischargingLevel.get(i + 1).percent));
                    }
                }

                if(listDischargingLevel.get(i).tag != AppConstants.sortByNone){
                    dataDischargingLevelVals.add(new Entry(listDischargingLevel.get(i).time, listDischargingLevel.get(i).percent));
                }
            }

            // Thin dashed line with no circles, built from the sortByNone spans.
            LineDataSet dataCharging = new LineDataSet(dataChargingVals, "");
            dataCharging.setColor(ContextCompat.getColor(getActivity(), AppConstants.purpleColorRes));
            dataCharging.enableDashedLine(10f, 10f, 0);
            dataCharging.setDrawCircles(false);
            dataCharging.setLineWidth(1f);
            dataCharging.setDrawValues(false);

            // Thick solid line with small filled dots, built from every row not tagged sortByNone.
            LineDataSet dataDischargingLevel = new LineDataSet(dataDischargingLevelVals, "");
            dataDischargingLevel.setMode(LineDataSet.Mode.LINEAR);
            dataDischargingLevel.setColor(ContextCompat.getColor(getActivity(), AppConstants.purpleColorRes));
            dataDischargingLevel.setCircleColor(ContextCompat.getColor(getActivity(), AppConstants.purpleColorRes));
            dataDischargingLevel.setDrawCircles(true);
            dataDischargingLevel.setDrawCircleHole(false);
            dataDischargingLevel.setLineWidth(3.0f);
            dataDischargingLevel.setCircleRadius(1.4f);
            dataDischargingLevel.setFormLineWidth(3f);
            dataDischargingLevel.setDrawValues(false);

            dataDischargingLevel.setDrawFilled(true);
            dataCharging.setDrawFilled(true);

            // One Drawable instance fills the area under both lines.
            Drawable drawable = ContextCompat.getDrawable(getActivity(), AppConstants.blueGradientRes);
            dataCharging.setFillDrawable(drawable);
            dataDischargingLevel.setFillDrawable(drawable);
            // Empty sets are skipped, so only sets with entries are added, with the dashed set
            // first.
            if (dataChargingVals.size() > 0) {
                lineData.addDataSet(dataCharging);
            }
            if (dataDischargingLevelVals.size() > 0) {
                lineData.addDataSet(dataDischargingLevel);
            }

            chart.setData(lineData);
            // Animates the y values in over 1000 ms.
            chart.animateY(1000, Easing.EaseInCirc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here: usageLoader and chart must both be set before populateChart runs.
        View view = inflater.inflate(R.layout.fragment_battery_usage_yesterday, container, false);
        usageLoader = new BatteryDoctorDatabase(getActivity());
        initChart(view);
        populateChart();
        // Asks for a redraw on a later pass of the UI thread.
        chart.postInvalidate();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
