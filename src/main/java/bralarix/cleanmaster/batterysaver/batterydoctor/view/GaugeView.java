/*
 * Draws a ring of radial tick marks inside the largest square that fits the view, centred along
 * the longer axis, and holds a target value kept within a range. The constructor reads the styled
 * attributes and then calls initLayer, which switches to a software layer and derives the
 * per-segment value and the per-tick angle that drawTicks needs. onDraw and rebuildBitmap apply
 * the same transform, scaling the canvas to a unit square so that tick geometry does not depend on
 * the view size. rebuildBitmap runs on every size change and draws the scale into cachedBitmap.
 * setTargetValue stores a value and invalidates, and the target and current values are carried
 * across state saves in a Bundle.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

public class GaugeView extends View {
    /**
     * Static, so one colour is shared by every GaugeView. Ticks whose loop index is at or below
     * targetValue use it and the rest use scaleIdleColor; both start as the same colour.
     */
    public static int scaleProgressColor = Color.parseColor("#003d66");
    public static int scaleIdleColor = Color.parseColor("#003d66");
    /**
     * Number of major segments. drawTicks draws tickCount * ticksPerSegment marks, which is 100
     * with the defaults.
     */
    private int tickCount;
    /**
     * Degrees the canvas turns between consecutive ticks. Only computeSteps sets it, so it stays 0
     * when showScale is false.
     */
    private float stepAngle;
    /**
     * Value span of one major segment, equal to (maxValue - minValue) / tickCount.
     */
    private float stepValue;
    private float startAngle;
    private float sweepAngle;
    private float minValue;
    private float maxValue;
    private float targetValue;
    private int ticksPerSegment;
    private boolean showScale;
    private boolean clampValue;
    private float currentValue;

    /**
     * Size in pixels given to an axis that is measured with UNSPECIFIED mode.
     */
    private int getDefaultDimension() {
        return 300;
    }

    @TargetApi(11)
    private void initLayer() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Steps are computed only when the scale is shown, which is the only case in which
        // drawTicks reads them.
        if (showScale) {
            computeSteps();
        }
    }

    /**
     * Uses float division, so a zero tickCount or ticksPerSegment gives an infinite or NaN step
     * instead of throwing. With the defaults (min 0, max 100, start 0, sweep 360, 10 segments of
     * 10 ticks), stepValue is 100 / 10 = 10 and stepAngle is (360 - 0) / 100 = 3.6 degrees.
     */
    private void computeSteps() {
        float residual = maxValue - minValue;
        stepValue = residual / (float)tickCount;
        float sweep = sweepAngle - startAngle;
        stepAngle = sweep / (float)(tickCount * ticksPerSegment);
    }

    /**
     * AT_MOST and EXACTLY both take the offered size in full. Only UNSPECIFIED falls back to 300
     * px, so a wrap_content gauge fills whatever space its parent allows.
     */
    private int resolveDimension(int aMode, int aSize) {
        switch (aMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                return aSize;
            case MeasureSpec.UNSPECIFIED:
            default:
                return getDefaultDimension();
        }
    }

    /**
     * Rebuilds cachedBitmap at the new view size with the same transform as onDraw. Any exception
     * is printed and swallowed, for example createBitmap rejecting a zero width or height.
     */
    private void rebuildBitmap() {
        try {
            // The previous bitmap is recycled before a new one replaces the reference.
            if (cachedBitmap != null) {
                cachedBitmap.recycle();
            }
            cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas lCanvas = new Canvas(cachedBitmap);
            float shortestDiameter = Math.min(getWidth(), getHeight());
            lCanvas.scale(shortestDiameter, shortestDiameter);
            // Centres the unit square along the longer axis, in unit coordinates because the scale
            // is already applied. For a 400 x 300 view the side is 300, the x shift is (400 - 300)
            // / 2 / 300 ≈ 0.167 and the y shift is 0; a square view gets 0 on both axes.
            float moveXDistance = shortestDiameter != (float) getHeight() ? 0.0f : (getWidth() - shortestDiameter) / 2.0F / shortestDiameter;
            float moveYDistance = shortestDiameter != (float) getWidth() ? 0.0f : (getHeight() - shortestDiameter) / 2.0F / shortestDiameter;
            lCanvas.translate(moveXDistance, moveYDistance);
            if (showScale) {
                drawTicks(lCanvas);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each tick is the same short radial line near the top edge of the unit square. The canvas
     * then rotates by stepAngle about the centre (0.5, 0.5), so tick i ends up i * stepAngle
     * degrees round.
     */
    private void drawTicks(@NonNull Canvas aCanvas) {
        int lLimit = tickCount * ticksPerSegment;
        for (int i = 0; i < lLimit; i++) {
            float currentTickValue = tickValue(i);
            Paint tickPaint = createTickPaint(i <= targetValue);
            // The remainder tests whether the tick value lands on a segment boundary. A result
            // within 0.001 of 0 or of stepValue counts, to absorb float error; with the defaults,
            // tick 30 gives 30 % 10 = 0 and tick 25 gives 5.
            float div = currentTickValue % stepValue;
            if (Math.abs(div - 0.0F) < 0.001D || Math.abs(div - stepValue) < 0.001D) {
                aCanvas.drawLine(0.5F, 0.01F, 0.5F, 0.07F, tickPaint);
            } else {
                aCanvas.drawLine(0.5F, 0.01F, 0.5F, 0.07F, tickPaint);
            }
            aCanvas.rotate(stepAngle, 0.5F, 0.5F);
        }
    }

    /**
     * Builds a new Paint on each call. The stroke width of 0.007 is in unit-square coordinates,
     * which is about 2 px on a 300 px gauge.
     */
    @NonNull
    private Paint createTickPaint(boolean isEnable) {
        Paint retPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        if (isEnable) {
            retPaint.setColor(GaugeView.scaleProgressColor);
        } else{
            retPaint.setColor(GaugeView.scaleIdleColor);
        }
        retPaint.setStyle(Paint.Style.STROKE);
        retPaint.setStrokeWidth(0.007F);
        return retPaint;
    }

    /**
     * Value of tick aIndex, stepping by stepValue / ticksPerSegment; with the defaults, tick 25 is
     * 0 + 25 * (10 / 10) = 25.
     */
    private float tickValue(int aIndex) {
        return minValue + (float) aIndex * (stepValue / (float) ticksPerSegment);
    }

    /**
     * Defaults are no clamping, scale shown, range 0 to 100, start angle 0, and 10 segments of 10
     * ticks.
     */
    private void readAttributes(@NonNull Context aContext, @Nullable AttributeSet aAttrs, int aDefStyleAttr) {
        TypedArray a = aContext.obtainStyledAttributes(aAttrs, R.styleable.GaugeView, aDefStyleAttr, 0);
        clampValue = a.getBoolean(R.styleable.GaugeView_clampValue, false);
        showScale = a.getBoolean(R.styleable.GaugeView_showScale, true);
        minValue = a.getFloat(R.styleable.GaugeView_minValue, 0.0F);
        maxValue = a.getFloat(R.styleable.GaugeView_maxValue, 100.0F);
        startAngle = a.getFloat(R.styleable.GaugeView_startAngle, 0.0F);
        // The sweep default depends on startAngle, so startAngle must be read first; a start of 30
        // gives a default sweep of 330.
        sweepAngle = a.getFloat(R.styleable.GaugeView_sweepAngle, 360.0F - startAngle);
        tickCount = a.getInteger(R.styleable.GaugeView_tickCount, 10);
        ticksPerSegment = a.getInteger(R.styleable.GaugeView_ticksPerSegment, 10);
        // Recycle only after the last read, since the TypedArray cannot be used afterwards.
        a.recycle();
    }

    public GaugeView(@NonNull Context aContext, @Nullable AttributeSet aAttrs) {
        this(aContext, aAttrs, 0);
    }

    /**
     * Attributes must be read before initLayer, which derives the steps from them.
     */
    public GaugeView(@NonNull Context aContext, @Nullable AttributeSet aAttrs, int aDefStyleAttr) {
        super(aContext, aAttrs, aDefStyleAttr);
        readAttributes(aContext, aAttrs, aDefStyleAttr);
        initLayer();
    }

    @Override
    protected void onDraw(@NonNull Canvas aCanvas) {
        // The canvas is scaled and translated afresh on every frame, and ticks are drawn directly
        // rather than copied from cachedBitmap.
        float shortestDiameter = Math.min(getWidth(), getHeight());
        aCanvas.scale(shortestDiameter, shortestDiameter);
        float moveXDistance = shortestDiameter != (float) getHeight() ? 0.0F : (getWidth() - shortestDiameter) / 2.0F / shortestDiameter;
        float moveYDistance = shortestDiameter != (float) getWidth() ? 0.0F : (getHeight() - shortestDiameter) / 2.0F / shortestDiameter;
        aCanvas.translate(moveXDistance, moveYDistance);
        if (showScale) {
            drawTicks(aCanvas);
        }
    }
    @Override
    protected void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(aWidthMeasureSpec);
        int heightMode = MeasureSpec.getMode(aHeightMeasureSpec);
        int widthSize = MeasureSpec.getSize(aWidthMeasureSpec);
        int heightSize = MeasureSpec.getSize(aHeightMeasureSpec);
        setMeasuredDimension(resolveDimension(widthMode, widthSize), resolveDimension(heightMode, heightSize));
    }

    /**
     * Expects the Bundle built by onSaveInstanceState, and the keys must match the ones written
     * there.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Parcelable aState) {
        Bundle bundleState = (Bundle)aState;
        Parcelable superState = bundleState.getParcelable("superState");
        super.onRestoreInstanceState(superState);
        currentValue = bundleState.getFloat("currentValue");
        targetValue = bundleState.getFloat("targetValue");
    }

    @Override
    @Nullable
    protected Parcelable onSaveInstanceState() {
        // The parent state is wrapped inside the Bundle so that it is restored before the two
        // values.
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("superState", superState);
        state.putFloat("currentValue", currentValue);
        state.putFloat("targetValue", targetValue);
        return state;
    }

    @Override
    protected void onSizeChanged(int aWidth, int aHeight, int aOldWidth, int aOldHeight) {
        rebuildBitmap();
    }

    /**
     * With clampValue and showScale both false, the value is taken as it is. Otherwise it is
     * clamped to [minValue, maxValue], so with the defaults 130 becomes 100 and -5 becomes 0.
     * invalidate runs only when the stored target actually changes.
     */
    public void setTargetValue(float aValue) {
        if (!clampValue && !showScale) {
            if (targetValue != aValue) {
                targetValue = aValue;
                invalidate();
            }
        } else if (aValue < minValue) {
            if (targetValue != minValue) {
                targetValue = minValue;
                invalidate();
            }
        } else if (aValue > maxValue) {
            if (targetValue != maxValue) {
                targetValue = maxValue;
                invalidate();
            }
        } else if (targetValue != aValue) {
            targetValue = aValue;
            invalidate();
        }
    }

    /**
     * Holds the scale drawn by rebuildBitmap at the current size.
     */
    private Bitmap cachedBitmap;

    /**
     * Writes the static field, so the colour changes for every GaugeView and appears at each one's
     * next redraw.
     */
    public void setScaleProgressColor(int scaleProgressColor) {
        GaugeView.scaleProgressColor = scaleProgressColor;
    }
}
