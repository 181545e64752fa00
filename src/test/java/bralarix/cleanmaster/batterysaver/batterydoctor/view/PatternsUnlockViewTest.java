/*
 * Drives PatternsUnlockView through real touch events on a laid-out 3 by 3 grid. A path of cells
 * must reach onPatternComplete as 1-based cell numbers in visiting order. clearPattern must show
 * the error colour on only the touched cells, then reset them after the requested delay and call
 * onPatternCleared once. The callback writes into drawn and cleared, which start fresh for each
 * test method because JUnit builds a new instance per test.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

@RunWith(RobolectricTestRunner.class)
public class PatternsUnlockViewTest {
    private int[] drawn;
    private int cleared;

    private PatternsUnlockView newView() {
        PatternsUnlockView view = new PatternsUnlockView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.normalDrawable, "@android:color/white")
                .addAttribute(R.attr.selectedDrawable, "@android:color/holo_blue_dark")
                .addAttribute(R.attr.successDrawable, "@android:color/holo_green_dark")
                .addAttribute(R.attr.errorDrawable, "@android:color/holo_red_dark")
                .build());
        // Exact 300 by 300 pixels, so each of the three columns and rows spans 100: (50, 50) is
        // the centre of cell 1, (150, 150) of cell 5 and (250, 250) of cell 9.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternComplete(int[] pattern) {
                drawn = pattern;
            }

            @Override
            public void onPatternProgress(int[] pattern) {
            }

            @Override
            public void onPatternCleared() {
                cleared++;
            }
        });
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static int cellColor(PatternsUnlockView view, int index) {
        // Works only because every state drawable in newView is a colour resource, giving
        // ColorDrawable backgrounds; the child index is the cell number minus 1.
        return ((ColorDrawable) view.getChildAt(index).getBackground()).getColor();
    }

    @Test
    public void aPatternDrawnByTouchReachesTheCallback() {
        PatternsUnlockView view = newView();
        // Top row left to right, then down the right column: cells 1 2 3 6 9
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 150, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 150);
        touch(view, MotionEvent.ACTION_MOVE, 250, 250);
        touch(view, MotionEvent.ACTION_UP, 250, 250);
        assertArrayEquals(new int[]{1, 2, 3, 6, 9}, drawn);
    }

    @Test
    public void aWrongPatternShowsTheErrorStateAndClearsAfterTheAskedDelay() {
        PatternsUnlockView view = newView();
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        // Diagonal from cell 1 to cell 5, so children 0 and 4 are in the pattern and child 8 is
        // not.
        touch(view, MotionEvent.ACTION_MOVE, 150, 150);
        touch(view, MotionEvent.ACTION_UP, 150, 150);
        int red = RuntimeEnvironment.getApplication().getColor(android.R.color.holo_red_dark);

        // The test relies on this call showing the error colour at once and clearing 300 ms later.
        view.clearPattern(true, true, true, 300);
        assertEquals(red, cellColor(view, 0));
        assertEquals(red, cellColor(view, 4));
        assertEquals(Color.WHITE, cellColor(view, 8));

        // 250 ms stays short of the 300 ms delay, so nothing is cleared; the next 100 ms brings
        // the clock to 350 ms, past it, and the clear runs exactly once.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(0, cleared);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, cleared);
        assertEquals(Color.WHITE, cellColor(view, 0));
    }
}
