// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting.data.LineDataSet): one line's
// entries and style; LineChart draws the line from its entries, colour and width.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private Mode mode = Mode.LINEAR;
    private float lineWidth = 2.5f;
    private boolean dashed;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private int circleColor;
    private float circleRadius = 4f;
    private float formLineWidth;
    private boolean drawFilled;
    private boolean drawIcons;
    private Drawable fillDrawable;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /**
     * The mode is only stored; LineChart here draws every mode as straight segments, unlike
     * MPAndroidChart's stepped and curved drawing.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Lengths and phase are ignored; only the flag is set.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashed = true;
    }

    @Override
    public boolean isDashedLineEnabled() {
        return dashed;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setFormLineWidth(float width) {
        formLineWidth = width;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }
}
