// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting.animation.Easing): the easing
// curves the chart animations take.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    public interface EasingFunction extends TimeInterpolator {
    }

    public static final EasingFunction EaseInCirc = input -> -((float) Math.sqrt(1 - input * input) - 1);

    public static final EasingFunction EaseInOutQuad = input -> input < 0.5f
            ? 2 * input * input
            : 1 - (-2 * input + 2) * (-2 * input + 2) / 2;
}
