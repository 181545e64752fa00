// Stand-in for warkiz IndicatorSeekBar (com.warkiz.widget.IndicatorSeekBar): a SeekBar that shows
// its progress through a text format and reports seeking to an OnSeekChangeListener.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Extends the platform SeekBar, unlike the library's widget, which extends View and draws its own
 * track.
 */
public class IndicatorSeekBar extends SeekBar {
    private String indicatorTextFormat = "${PROGRESS}";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
        invalidate();
    }

    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Passes only the progress, while the library's SeekParams also carries fields
                // such as fromUser.
                listener.onSeeking(new SeekParams(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    // The indicator: the formatted progress drawn above the thumb.
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + (getMax() > 0 ? track * (float) getProgress() / getMax() : 0);
        canvas.drawText(indicatorTextFormat.replace("${PROGRESS}", String.valueOf(getProgress())), x, textPaint.getTextSize(), textPaint);
    }
}
