/*
 * Draws a quarter arc whose start angle follows the uptime clock, and asks for another frame after
 * each draw while visible. The arc makes one full turn per second with no animator object.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading spinner: a quarter arc that turns once a second while the view is shown.
 */
public class CircularLoadingView extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public CircularLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp, converted to pixels with the screen density.
        arcPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        arcPaint.setColor(Color.rgb(33, 150, 243));
    }

    public void setColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are inset by half the stroke width, plus the padding, so the stroke stays
        // inside the view instead of being clipped at the edges.
        float inset = arcPaint.getStrokeWidth() / 2;
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // The remainder modulo 1000 ms times 0.36 gives 0 to about 360 degrees per second; for
        // example, 250 ms gives a start of 90 degrees.
        float start = SystemClock.uptimeMillis() % 1000 * 0.36f;
        canvas.drawArc(arcBounds, start, 90, false, arcPaint);
        // A new frame is requested only while the view is VISIBLE; otherwise the redraw loop stops
        // after this frame.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
