/*
 * Extends AppCompatImageView with rounded corners. Each draw builds a rounded-rectangle path
 * covering the current view bounds and clips the canvas to it before the image is drawn. The
 * radius is read once, in the constructor.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

/**
 * Clips the image to a rounded rectangle. The radius comes from the cornerRadius attribute in
 * pixels; the default of 0 gives square corners.
 */
public class RoundImageView extends AppCompatImageView {

    private float cornerRadius;

    public RoundImageView(@NonNull Context context, @Nullable AttributeSet attr) {
        super(context, attr);
        readAttributes(attr, 0);
    }
    private void readAttributes(AttributeSet aAttrs, int aDefStyle) {
        TypedArray a = getContext().obtainStyledAttributes(aAttrs, R.styleable.RoundImageView, aDefStyle, 0);
        // getDimensionPixelSize converts the attribute to a whole number of pixels.
        cornerRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_cornerRadius, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // The path is rebuilt from the current size on every draw, so a resized view needs no
        // extra step.
        Path path = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);

        // Clipping must come before super.onDraw, because afterwards the image would already be
        // drawn without the clip.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, r, b);
    }

}
