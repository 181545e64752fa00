// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting.charts.LineChart): draws each data
// set as a straight polyline in its colour and width over the axis ranges, with the X axis
// labels from its formatter.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawGridBackground = true;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float visibleXRange;
    private float viewX = Float.NaN;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        float pad = 15 * getResources().getDisplayMetrics().density;
        offsetLeft = offsetTop = offsetRight = offsetBottom = pad;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRange = range;
    }

    // Moves the shown window so that it starts at xValue (as far as the data reaches).
    public void moveViewToX(float xValue) {
        viewX = xValue;
        invalidate();
    }

    /**
     * Draws only straight segments, the X axis line and five evenly spaced X labels; unlike
     * MPAndroidChart it draws no grid lines, Y axis labels, entry circles, fill or curved modes,
     * and the right axis is never read.
     */
    @Override
    protected void drawData(Canvas canvas) {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) return;
        if (xAxis.axisMinimum != null) xMin = xAxis.axisMinimum;
        if (xAxis.axisMaximum != null) xMax = xAxis.axisMaximum;
        if (axisLeft.axisMinimum != null) yMin = axisLeft.axisMinimum;
        if (axisLeft.axisMaximum != null) yMax = axisLeft.axisMaximum;
        if (visibleXRange > 0 && xMax - xMin > visibleXRange) {
            float start = Float.isNaN(viewX) ? xMin : Math.max(xMin, Math.min(viewX, xMax - visibleXRange));
            xMin = start;
            xMax = start + visibleXRange;
        }
        float left = offsetLeft, top = offsetTop;
        float width = getWidth() - offsetLeft - offsetRight, height = getHeight() - offsetTop - offsetBottom;
        float xSpan = xMax - xMin == 0 ? 1 : xMax - xMin, ySpan = yMax - yMin == 0 ? 1 : yMax - yMin;

        if (xAxis.isEnabled() && xAxis.drawAxisLine) {
            linePaint.setPathEffect(null);
            linePaint.setColor(xAxis.axisLineColor);
            linePaint.setStrokeWidth(1f);
            canvas.drawLine(left, top + height, left + width, top + height, linePaint);
        }
        // Labels always go along the bottom edge, whatever position the X axis was set to;
        // MPAndroidChart places them by that position, TOP by default.
        if (xAxis.isEnabled()) {
            textPaint.setColor(xAxis.textColor);
            for (int i = 0; i <= 4; i++) {
                float x = xMin + xSpan * i / 4;
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x), left + width * i / 4, getHeight() - 2, textPaint);
            }
        }
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - xMin) / xSpan * width;
                float py = top + height - (e.getY() * phaseY - yMin) / ySpan * height;
                if (i == 0) path.moveTo(px, py);
                else path.lineTo(px, py);
            }
            linePaint.setColor(set.getColor(0));
            linePaint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            // The dash is always 10 by 10 pixels, whatever lengths were passed to
            // enableDashedLine, which this stub ignores.
            linePaint.setPathEffect(set.isDashedLineEnabled() ? new DashPathEffect(new float[]{10f, 10f}, 0) : null);
            canvas.save();
            canvas.clipRect(left, top, left + width, top + height);
            canvas.drawPath(path, linePaint);
            canvas.restore();
        }
    }
}
