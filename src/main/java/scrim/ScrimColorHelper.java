/*
 * Tints a color as content scrolls: the deeper the scroll, the stronger baseColor is layered onto
 * it, with a faint scrimColor overlay on top. Settings come from a preference and color resources,
 * and maybeApplyScrim tints only when enabled and the color's RGB equals targetColor.
 */
package scrim;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import colors.ColorHelper;

import prefs.PreferenceStore;

import app.resources2.ResourceIds;

public class ScrimColorHelper {

    /**
     * round(255 × 0.02) = round(5.1) = 5, a fixed overlay alpha of about 2%.
     */
    private static final int overlayAlpha = (int) Math.round(255f * 0.02f);
    private final boolean enabled;
    private final int baseColor;
    private final int scrimColor;
    private final int targetColor;
    private final float density;

    public ScrimColorHelper(@NonNull Context context) {
        this(
                PreferenceStore.getBoolean(context, ResourceIds.scrimEnabled, false),
                ColorHelper.getColor(context, ResourceIds.scrimBaseColor, Color.TRANSPARENT),
                ColorHelper.getColor(context, ResourceIds.scrimAccentColor, Color.TRANSPARENT),
                ColorHelper.getColor(context, ResourceIds.scrimTargetColor, Color.TRANSPARENT),
                context.getResources().getDisplayMetrics().density
        );
    }

    /**
     * Alpha is forced to 255 before the comparison, so the input's alpha is ignored, but a
     * targetColor with alpha below 255 never matches.
     */
    private boolean matchesTargetColor(@ColorInt int color) {
        return ColorUtils.setAlphaComponent(color, 255) == this.targetColor;
    }

    public float calculateScrimAlpha(float scrollPx) {
        // Zero or negative scroll, or a non-positive density, gives no tint; any positive scroll
        // starts at about 0.02.
        if (this.density <= 0f || scrollPx <= 0f) {
            return 0f;
        }

        // Logarithmic curve over the value in dp, capped at 1
        float depthFactor = scrollPx / this.density;
        // Example: density 2 and 200 px give 100 dp, ln(101) ≈ 4.615, ×4.5 + 2 ≈ 22.77, /100 ≈
        // 0.228. Reaching 1 needs ln(1+dp) ≥ 21.78, far beyond any real scroll.
        float normalizedAlpha = ((float) Math.log1p(depthFactor) * 4.5f + 2f) / 100f;
        return Math.min(normalizedAlpha, 1f);
    }

    @ColorInt
    public int applyScrim(@ColorInt int originalColor, float scrollPx) {
        float scrimAlpha = this.calculateScrimAlpha(scrollPx);
        int originalAlpha = Color.alpha(originalColor);

        // Works on the opaque color and restores the original alpha at the end, so a translucent
        // input keeps its alpha.
        int scrolledColor = ColorUtils.setAlphaComponent(originalColor, 255);
        scrolledColor = ColorHelper.layerWithAlpha(scrolledColor, this.baseColor, scrimAlpha);

        // The overlay is skipped at zero scroll, or when scrimColor is transparent, which is the
        // fallback passed when it is read.
        if (scrimAlpha > 0f && this.scrimColor != Color.TRANSPARENT) {
            int overlayColor = ColorUtils.setAlphaComponent(this.scrimColor, overlayAlpha);
            scrolledColor = ColorHelper.layer(scrolledColor, overlayColor);
        }

        return ColorUtils.setAlphaComponent(scrolledColor, originalAlpha);
    }

    @ColorInt
    public int maybeApplyScrim(@ColorInt int color, float scrollPx) {
        if (this.enabled && this.matchesTargetColor(color)) {
            return this.applyScrim(color, scrollPx);
        }

        return color;
    }

    @ColorInt
    public int getScrimColor(float scrollPx) {
        // Returns targetColor unchanged when disabled.
        return this.maybeApplyScrim(this.targetColor, scrollPx);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public ScrimColorHelper(boolean enabled, @ColorInt int baseColor, @ColorInt int scrimColor, @ColorInt int targetColor, float density) {
        this.enabled = enabled;
        this.baseColor = baseColor;
        this.scrimColor = scrimColor;
        this.targetColor = targetColor;
        this.density = density;
    }
}
