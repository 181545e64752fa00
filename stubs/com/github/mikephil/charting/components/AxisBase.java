// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting.components.AxisBase): an axis's
// range, colours and label formatter. LineChart draws the axis line and labels from these.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected ValueFormatter valueFormatter = new ValueFormatter();
    protected boolean drawGridLines = true;
    public boolean drawAxisLine = true;
    protected boolean gridLinesBehindData = true;
    public int axisLineColor = Color.GRAY;
    protected int gridColor = Color.GRAY;
    public int textColor = Color.BLACK;
    protected float gridDashLength;
    protected float gridDashSpace;
    public Float axisMinimum;
    public Float axisMaximum;

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLinesBehindData(boolean enabled) {
        gridLinesBehindData = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /**
     * Only stores the dash lengths and drops the phase; no grid lines are drawn in this stub,
     * unlike MPAndroidChart.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashLength = lineLength;
        gridDashSpace = spaceLength;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }
}
