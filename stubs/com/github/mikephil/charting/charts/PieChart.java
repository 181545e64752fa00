// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting.charts.PieChart): draws one slice
// per entry, sized by its share of the total, in the data set's colours, with an optional hole;
// a tap on a slice reports that entry to the selection listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float extraLeft, extraTop, extraRight, extraBottom;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    private PieDataSet dataSet() {
        return data.getDataSetByIndex(0);
    }

    private float total() {
        float sum = 0;
        for (int i = 0; i < dataSet().getEntryCount(); i++) sum += dataSet().getEntryForIndex(i).getY();
        return sum;
    }

    private float radius() {
        return Math.min(getWidth() - extraLeft - extraRight, getHeight() - extraTop - extraBottom) / 2f;
    }

    /**
     * Draws only the slices and the hole; unlike MPAndroidChart it draws no transparent circle,
     * center text, entry labels or values, shifts no highlighted slice out, and ignores the
     * percent-value setting.
     */
    @Override
    protected void drawData(Canvas canvas) {
        float total = total();
        if (total <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float angle = rotationAngle;
        for (int i = 0; i < dataSet().getEntryCount(); i++) {
            float sweep = dataSet().getEntryForIndex(i).getY() / total * 360f * phaseY;
            slicePaint.setColor(dataSet().getColor(i));
            // Slice space is taken off each sweep in degrees, whereas MPAndroidChart reads it in
            // dp.
            canvas.drawArc(oval, angle, Math.max(0f, sweep - dataSet().getSliceSpace()), true, slicePaint);
            angle += sweep;
        }
        if (drawHole) {
            slicePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, r * holeRadiusPercent / 100f, slicePaint);
        }
    }

    /**
     * Only a tap is handled, and only when a selection listener is set; dragging never rotates the
     * chart, though rotation is enabled by default in MPAndroidChart.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return false;
        if (event.getAction() == MotionEvent.ACTION_UP && highlightPerTapEnabled && selectionListener != null) {
            int index = sliceAt(event.getX(), event.getY());
            if (index < 0) {
                highlightValues(null);
                selectionListener.onNothingSelected();
            } else {
                Highlight h = new Highlight(dataSet().getEntryForIndex(index).getX(), 0);
                highlightValues(new Highlight[]{h});
                selectionListener.onValueSelected(dataSet().getEntryForIndex(index), h);
            }
        }
        return true;
    }

    // The index of the slice under the point, or -1 off the ring.
    private int sliceAt(float x, float y) {
        if (isEmpty() || total() <= 0) return -1;
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        double dist = Math.sqrt(dx * dx + dy * dy);
        float r = radius();
        if (dist > r || (drawHole && dist < r * holeRadiusPercent / 100f)) return -1;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        angle = ((angle - rotationAngle) % 360f + 360f) % 360f;
        float start = 0;
        for (int i = 0; i < dataSet().getEntryCount(); i++) {
            start += dataSet().getEntryForIndex(i).getY() / total() * 360f;
            if (angle < start) return i;
        }
        return -1;
    }
}
