/*
 * Draws one day of battery history as a line chart inside a fragment. onCreateView inflates the
 * layout and opens a BatteryDoctorDatabase. It then calls initChart to style the chart and axes,
 * and populateChart to read, sort and plot the rows, so the chart field must be set before any
 * rows are plotted. Rows are split by tag into up to three data sets: a thin dashed line for
 * sortByNone rows joined to the row after each, a thick solid line for every other row, and icon
 * markers for sortByDate rows.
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

public class TodayUsageFragment extends Fragment {

    /**
     * Set by initChart from R.id.today_chart and used by populateChart and onCreateView
     * afterwards, so it stays null until initChart has run.
     */
    private LineChart chart;
    /**
     * Created in onCreateView just before populateChart reads the history from it.
     */
    private BatteryDoctorDatabase usageLoader;
    /**
     * The arguments bundle is left empty, and nothing in this class reads it.
     */
    public static TodayUsageFragment newInstance() {
        TodayUsageFragment fragment = new TodayUsageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only styles the chart; data comes later from populateChart. Touch is off, and the legend and
     * right axis are hidden, so the chart is display only.
     */
    private void initChart(View view){
        chart = view.findViewById(R.id.today_chart);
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
        // Treats an x value as hours with a fractional part, e.g. 13.75 gives hour 13 and minute
        // (int)(0.75 * 60) = 45, shown as 13:45, and 9.5 gives 09:30.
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
        // The 0.1 margin on each side keeps points at hour 0 or hour 24 off the chart's left and
        // right edges.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);
        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        // Labels are truncated to whole percent, e.g. 49.9 gives 49%, and the label at exactly 0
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
        // The range of -5 to 105 leaves room below 0% and above 100%, so points at either end are
        // not cut off by the frame.
        leftAxis.setAxisMaximum(105f);
        leftAxis.setAxisMinimum(-5f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.color_grid_chart));
        leftAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

    }

    /**
     * Any exception while reading or building is printed and swallowed, leaving the chart as it
     * was, which for a new chart means the no-data text.
     */
    private void populateChart(){
        try {
        ArrayList<BatteryHistoryEntry> list = usageLoader.getBatteryHistory(AppConstants.typeAll);
        Collections.sort(list, new AppUtils.FloatFieldComparator());
        // With no rows, setData is never called, so the chart keeps showing the
        // no_chart_data_available text set in initChart.
        if(list.size() == 0) return;
        LineData lineData = new LineData();
        ArrayList<Entry> alis = new ArrayList<>();
        ArrayList<Entry> others = new ArrayList<>();

        ArrayList<Entry> points = new ArrayList<>();

        // A row can land in more than one list; a sortByDate row goes into both others and points.
        // Trace: rows A (sortByNone) then B (other) give alis = A, B and others = B. Rows A and B
        // (both sortByNone) then C give alis = A, B, B, C, so the shared row B is added twice.
        for(int i = 0; i < list.size(); i++){
            if(list.get(i).tag == AppConstants.sortByNone){
                // dashed segment from this entry to the next one
                alis.add(new Entry(list.get(i).time, list.get(i).percent));
                // This reads the next row, so a sortByNone row in last place has no end point
                // and adds only its own entry.
                if (i + 1 < list.size()) {
                    alis.add(new Entry(list.get(i + 1).time, list.get(i + 1).percent));
                }
            }

            if(list.get(i).tag != AppConstants.sortByNone){
                others.add(new Entry(list.get(i).time, list.get(i).percent));
            }

            if(list.get(i).tag == AppConstants.sortByDate){
                // The drawable is attached to each entry, and it is drawn only because
                // setDrawIcons(true) is set on this set below.
                points.add(new Entry(list.get(i).time, list.get(i).percent, getResources().getDrawable(R.drawable.ic_point_chart)));
            }
        }

        // Thin dashed line with no circles, built from the sortByNone spans.
        LineDataSet lineDataset = new LineDataSet(alis, "");
        lineDataset.setColor(ContextCompat.getColor(getActivity(), AppConstants.purpleColorRes));
        lineDataset.enableDashedLine(10f, 10f, 0);
        lineDataset.setDrawCircles(false);
        lineDataset.setLineWidth(1.5f);
        lineDataset.setDrawValues(false);

        // Thick solid line with small filled dots, built from every row not tagged sortByNone.
        LineDataSet datasets = new LineDataSet(others, "");
        datasets.setMode(LineDataSet.Mode.LINEAR);
        datasets.setColor(ContextCompat.getColor(getActivity(), AppConstants.purpleColorRes));
        datasets.setCircleColor(ContextCompat.getColor(getActivity(), AppConstants.purpleColorRes));
        datasets.setDrawCircles(true);
        datasets.setDrawCircleHole(false);
        datasets.setLineWidth(3.0f);
        datasets.setCircleRadius(1.4f);
        datasets.setFormLineWidth(3f);
        datasets.setDrawValues(false);

        // Marks the sortByDate rows with the drawable carried by each entry; circles are off, so
        // the icon serves as the marker.
        LineDataSet dataChargingLevel = new LineDataSet(points, "");
        dataChargingLevel.setColor(ContextCompat.getColor(getActivity(), AppConstants.purpleColorRes));
        dataChargingLevel.setCircleColor(ContextCompat.getColor(getActivity(), AppConstants.purpleColorRes));
        dataChargingLevel.setDrawIcons(true);
        dataChargingLevel.setLineWidth(3.0f);
        dataChargingLevel.setCircleRadius(3.0f);
        dataChargingLevel.setDrawCircleHole(false);
        dataChargingLevel.setDrawCircles(false);
        dataChargingLevel.setDrawValues(false);

        datasets.setDrawFilled(true);
        lineDataset.setDrawFilled(true);
        dataChargingLevel.setDrawFilled(true);

        // One Drawable instance fills the area under all three lines.
        Drawable drawable = ContextCompat.getDrawable(getActivity(), AppConstants.blueGradientRes);
        lineDataset.setFillDrawable(drawable);
        datasets.setFillDrawable(drawable);
        dataChargingLevel.setFillDrawable(drawable);
        // Empty sets are skipped, so only sets with entries are added, in the order dashed, solid,
        // icons.
        if (alis.size() > 0) {
            lineData.addDataSet(lineDataset);
        }
        if (others.size() > 0) {
            lineData.addDataSet(datasets);
        }
        if (points.size() > 0) {
            lineData.addDataSet(dataChargingLevel);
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
        // Order matters here: the database must exist and initChart must set chart before
        // populateChart uses both.
        View view = inflater.inflate(R.layout.fragment_battery_usage_today, container, false);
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
