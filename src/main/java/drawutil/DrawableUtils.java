/*
 * Static, stateless helpers for drawables and view outlines. One stacks a drawable centered over
 * another, scaling it down to fit; one prepares a drawable for tinting; one adds the checked
 * attribute to a state set; one turns a tint list and mode into a color filter. Several of them
 * branch on Build.VERSION.SDK_INT: newer API levels use per-layer size and gravity or
 * Outline.setPath, while older levels fall back to insets or to convex-only outlines.
 */
package drawutil;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Arrays;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class DrawableUtils {

  /**
   * If either drawable is null the other is returned, and null is returned if both are. Otherwise
   * the secondary becomes layer 1, centered on the primary and sized to fit inside it.
   */
  @Nullable
  public static Drawable layerDrawable(
          @Nullable Drawable primaryDrawable, @Nullable Drawable secondaryDrawable) {
    if (primaryDrawable == null) {
      return secondaryDrawable;
    }
    if (secondaryDrawable == null) {
      return primaryDrawable;
    }
    LayerDrawable result = new LayerDrawable(new Drawable[]{primaryDrawable, secondaryDrawable});
    int secondaryWidth;
    int secondaryHeight;
    // An intrinsic size of -1 means the secondary has none, so it takes the primary's full size.
    if (secondaryDrawable.getIntrinsicWidth() == -1 || secondaryDrawable.getIntrinsicHeight() == -1) {
      secondaryWidth = primaryDrawable.getIntrinsicWidth();
      secondaryHeight = primaryDrawable.getIntrinsicHeight();
    } else if (secondaryDrawable.getIntrinsicWidth() > primaryDrawable.getIntrinsicWidth()
            || secondaryDrawable.getIntrinsicHeight() > primaryDrawable.getIntrinsicHeight()) {
      // The secondary is shrunk with its aspect ratio kept, fitting the primary's width when the
      // secondary is relatively wider and its height otherwise. Example: on a 100x100 primary, a
      // 200x100 secondary (ratio 2.0 >= 1.0) becomes 100x50, and a 100x200 secondary (ratio 0.5)
      // becomes 50x100.
      float aspectRatio =
              (float) secondaryDrawable.getIntrinsicWidth() / secondaryDrawable.getIntrinsicHeight();
      if (aspectRatio
              >= (float) primaryDrawable.getIntrinsicWidth() / primaryDrawable.getIntrinsicHeight()) {
        secondaryWidth = primaryDrawable.getIntrinsicWidth();
        secondaryHeight = (int) (secondaryWidth / aspectRatio);
      } else {
        secondaryHeight = primaryDrawable.getIntrinsicHeight();
        secondaryWidth = (int) (secondaryHeight * aspectRatio);
      }
    } else {
      secondaryWidth = secondaryDrawable.getIntrinsicWidth();
      secondaryHeight = secondaryDrawable.getIntrinsicHeight();
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      result.setLayerSize(1, secondaryWidth, secondaryHeight);
      result.setLayerGravity(1, Gravity.CENTER);
    } else {
      // Centering is done with equal insets. Example: a 100x100 primary with a 100x50 layer gives
      // insets of 0 on the left and right and 25 on the top and bottom. Odd differences lose a
      // pixel to integer division.
      int horizontalPadding = (primaryDrawable.getIntrinsicWidth() - secondaryWidth) / 2;
      int verticalPadding = (primaryDrawable.getIntrinsicHeight() - secondaryHeight) / 2;
      result.setLayerInset(1, horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }
    return result;
  }

  /**
   * Below API 23 the drawable is mutated even when no tint is given.
   */
  @Nullable
  public static Drawable wrapTint(
          @Nullable Drawable wrappedDrawable,
          @Nullable ColorStateList tintColor,
          @Nullable PorterDuff.Mode tintMode) {
    return applyTint(wrappedDrawable, tintColor, tintMode, Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
  }

  /**
   * A null drawable returns null. With a tint, the drawable is wrapped with DrawableCompat and
   * mutated so later changes do not reach drawables sharing its constant state, and the mode is
   * set when one is given.
   */
  @Nullable
  private static Drawable applyTint(
          @Nullable Drawable wrappedDrawable,
          @Nullable ColorStateList tintColor,
          @Nullable PorterDuff.Mode tintMode,
          boolean rewrapDrawable) {
    if (wrappedDrawable == null) {
      return null;
    }
    if (tintColor != null) {
      wrappedDrawable = DrawableCompat.wrap(wrappedDrawable).mutate();
      if (tintMode != null) {
        DrawableCompat.setTintMode(wrappedDrawable, tintMode);
      }
    } else if (rewrapDrawable) {
      wrappedDrawable.mutate();
    }
    return wrappedDrawable;
  }

  /**
   * Scans in order and stops at the first checked entry, returning the same array, or at the first
   * 0 slot, returning a copy with checked placed there. Example: {pressed, 0} becomes {pressed,
   * checked}, {pressed} becomes {pressed, checked}, and {} becomes {checked}. The input is never
   * modified.
   */
  @NonNull
  public static int[] addCheckedState(@NonNull int[] stateSet) {
    for (int i = 0; i < stateSet.length; i++) {
      int state = stateSet[i];
      if (state == android.R.attr.state_checked) {
        return stateSet;
      }
      if (state == 0) {
        int[] copy = stateSet.clone();
        copy[i] = android.R.attr.state_checked;
        return copy;
      }
    }
    int[] newSet = Arrays.copyOf(stateSet, stateSet.length + 1);
    newSet[newSet.length - 1] = android.R.attr.state_checked;
    return newSet;
  }

  /**
   * API 30 and up takes any path. API 29 tries setConvexPath and drops concave paths. API 21 to 28
   * sets convex paths only. Below 21 nothing is set.
   */
  public static void setOutlinePath(@NonNull Outline outline, @NonNull Path path) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      OutlineCompat.applyPath(outline, path);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // setConvexPath throws an IllegalArgumentException for a concave path
      try {
        outline.setConvexPath(path);
      } catch (IllegalArgumentException ignored) {
        // Concave paths get no outline
      }
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && path.isConvex()) {
        outline.setConvexPath(path);
      }
      // Concave paths get no outline
    }
  }

  /**
   * Returns null unless both a tint and a mode are given. The color is the tint's entry for the
   * drawable's current state, or transparent if no entry matches.
   */
  @Nullable
  public static PorterDuffColorFilter createTintFilter(
          @NonNull Drawable drawable,
          @Nullable ColorStateList tint,
          @Nullable PorterDuff.Mode tintMode
  ) {
    if (tint == null || tintMode == null) return null;
    int color = tint.getColorForState(drawable.getState(), Color.TRANSPARENT);
    return new PorterDuffColorFilter(color, tintMode);
  }
}
