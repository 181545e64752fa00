// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting.charts.Chart): the base of
// LineChart and PieChart, holding the data, legend, description and the Y animation.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T data;
    protected Description description = new Description();
    protected final Legend legend = new Legend();
    protected String noDataText = "No chart data available.";
    protected boolean touchEnabled = true;
    protected boolean highlightPerTapEnabled = true;
    protected OnChartValueSelectedListener selectionListener;
    protected Highlight[] highlighted;
    protected float phaseY = 1f;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.rgb(247, 189, 51));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    /**
     * Does nothing in this stub, unlike MPAndroidChart, which recomputes axis ranges and offsets
     * from the data.
     */
    public void notifyDataSetChanged() {
    }

    public void setDescription(Description desc) {
        description = desc;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    // Grows the drawn values from 0 to their full height over the given time.
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    protected boolean isEmpty() {
        return data == null || data.getDataSetCount() == 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The no-data text shows even when the data holds no data sets; MPAndroidChart shows it
        // only when the data is null.
        if (isEmpty()) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
        } else {
            drawData(canvas);
        }
    }

    protected abstract void drawData(Canvas canvas);
}
