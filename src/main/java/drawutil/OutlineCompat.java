package drawutil;

import android.graphics.Outline;
import android.graphics.Path;

// Wrapper for Outline.setPath, which needs API 30
public final class OutlineCompat {

  /**
   * Calls Outline.setPath directly; callers must check for API 30 (R) first.
   */
  public static void applyPath(Outline outline, Path path) {
    outline.setPath(path);
  }
}
