/*
 * Draws one expanding, fading circle as a Drawable, driven by a ValueAnimator that runs from 0 to
 * 1. Each animator frame stores the fraction and invalidates the drawable, and draw() turns that
 * single fraction into both the circle's radius and its paint alpha. Nothing moves until
 * startAnimation() is called, and the frames only show where the drawable has bounds and a host
 * view.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

/**
 * A ripple drawn as a background: a filled circle in the given colour grows from the centre to
 * the given radius while it fades from the given alpha (0..1) to nothing, once or over and over.
 */
public class WaveAnimation extends Drawable {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private final float maxAlpha;
    /**
     * One value drives the whole wave: 0 is an empty, fully opaque start and 1 is full radius with
     * no alpha left.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float fraction;

    public WaveAnimation(int color, int radius, float alpha) {
        wavePaint.setColor(color);
        this.radius = radius;
        this.maxAlpha = alpha;
        // Defaults are one-second cycles that repeat forever, until the setters below change them.
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidateSelf();
        });
    }

    public void setAnimationTime(int millis) {
        animator.setDuration(millis);
    }

    /**
     * Zero repeats plays one pass from 0 to 1; INFINITE starts again from 0 after each pass.
     */
    public void setSingleWave(boolean single) {
        animator.setRepeatCount(single ? 0 : ValueAnimator.INFINITE);
    }

    public void setWaveInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void startAnimation() {
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Alpha falls linearly as the circle grows; with alpha 0.6 at fraction 0.5 the paint gets
        // (int)(255 * 0.6 * 0.5) = 76. This runs on every draw, so it replaces whatever setAlpha()
        // stored.
        wavePaint.setAlpha((int) (255 * maxAlpha * (1 - fraction)));
        // Centred on the bounds whatever their size; the radius passed in, not the bounds, limits
        // how far it grows.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * fraction, wavePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        wavePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wavePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
