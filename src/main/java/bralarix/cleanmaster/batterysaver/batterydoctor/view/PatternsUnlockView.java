/*
 * Provides a 3 x 3 pattern-entry grid. Nine PatternCell children, numbered 1 to 9 in child order,
 * are created from the styled attributes and positioned in onLayout. Touch down and move events
 * hit-test the cells and append each newly reached cell to selectedCells, optionally together with
 * the cell skipped between it and the previous one, reporting progress to the GestureCallback;
 * lifting the finger reports the complete pattern. The caller then calls clearPattern either to
 * wipe the selection or to show it as a success or error result. A result blocks touches and can
 * start a timer that clears it later and reports onPatternCleared. onDraw joins the selected cell
 * centres with lines whose paint follows the result state, plus a line to the finger while
 * drawing.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

public class PatternsUnlockView extends ViewGroup {
    /**
     * When true, moving between two cells that are in line also selects the unselected cell
     * between them.
     */
    private boolean autoConnect;
    /**
     * Hides the lines and keeps cells on the normal drawable, both during selection and for
     * results.
     */
    private boolean antiPeeping;
    private boolean vibrateOnTouch;
    private int vibrateDuration;
    private float dotSize;
    /**
     * Extra margin in pixels around each cell's bounds that still counts as a hit.
     */
    private float hitPadding;
    /**
     * Outer margin of the grid on both axes when dotSize is 0.
     */
    private float horizontalPadding;
    /**
     * Gap between neighbouring cells when dotSize is 0.
     */
    private float verticalPadding;
    private Vibrator vibrator;
    private Drawable normalDrawable;
    private Drawable selectedDrawable;
    private Drawable successDrawable;
    private Drawable errorDrawable;
    private Paint normalPaint;
    private Paint successPaint;
    private Paint errorPaint;
    /**
     * Animation resource that is started on a cell when it is highlighted; 0 means no animation.
     */
    private int animationId;
    /**
     * Last touch position, which is the free end of the line drawn from the last selected cell.
     */
    private float touchX;
    private float touchY;
    /**
     * Selected cells in the order they were reached. Each cell appears at most once, because only
     * unselected cells are added.
     */
    private final List<PatternCell> selectedCells = new ArrayList<>();
    /**
     * Receives pattern events. It may be null, in which case events are dropped.
     */
    private GestureCallback gestureListener;

    private boolean inResultMode = false; // true while a finished pattern is shown as a result
    private boolean resultError = false;
    /**
     * Milliseconds before the reset timer clears a result. clearPattern replaces it only with a
     * positive value.
     */
    private long resetDelay = 1000;
    /**
     * The pending reset countdown, if there is one. clearPattern cancels it before starting
     * another or before clearing.
     */
    private CountDownTimer resetTimer;

    /**
     * A new countdown for each reset, so its length is the resetDelay asked for last.
     */
    private CountDownTimer newResetTimer(long aDelay) {
        // Only onFinish acts; the 100 ms tick callbacks do nothing.
        return new CountDownTimer(aDelay, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Empty
            }

            // Runs once after the delay. The listener hears onPatternCleared before the selection and
            // highlights are cleared.
            @Override
            public void onFinish() {
                // Clear the shown pattern once the reset delay has passed
                notifyPatternReset();
                // Leaving result mode lets onTouchEvent accept touches again and makes onDraw use
                // normalPaint.
                inResultMode = false;
                resultError = false;
                // Calling setHighlighted(false, false) on every cell restores the normal drawable
                // and stops any animation.
                if (selectedCells.size() > 0) {
                    selectedCells.clear();
                    for (int i = 0; i < getChildCount(); i++) {
                        ((PatternCell) getChildAt(i)).setHighlighted(false, false);
                    }
                }
                invalidate();
            }
        };
    }

    /**
     * This is the only constructor, so the cells are created exactly once here, through
     * readAttributes.
     */
    public PatternsUnlockView(@NonNull Context aContext, @Nullable AttributeSet aAttrs) {
        super(aContext, aAttrs);
        readAttributes(aContext, aAttrs, 0);
    }

    /**
     * onPatternProgress fires for each added cell, and onPatternComplete fires when the finger
     * lifts with a non-empty selection. onPatternCleared fires only when the reset timer finishes.
     */
    public interface GestureCallback {
        void onPatternComplete(@NonNull int[] aPattern);
        void onPatternProgress(@NonNull int[] aPattern);
        void onPatternCleared();
    }

    /**
     * Returns the 1-based indices in selection order; dragging along the top row from the left
     * gives {1, 2, 3}.
     */
    @NonNull
    private int[] getSelectedIds() {
        int[] retVal = new int[selectedCells.size()];
        for (int i = 0; i < selectedCells.size(); i++) {
            retVal[i] = selectedCells.get(i).getIndex();
        }
        return retVal;
    }

    /**
     * Checks the children in order and returns the first whose bounds, widened by hitPadding on
     * every side, contain the point. Left and top edges are inclusive and right and bottom edges
     * exclusive. Where padding makes the areas overlap, the lower-numbered cell wins. Null means
     * the point lies between cells.
     */
    @Nullable
    private PatternCell findCellAt(float aX, float aY) {
        PatternCell retCell = null;
        float hP = hitPadding;
        for (int i = 0; i < getChildCount(); i++) {
            PatternCell lCell = (PatternCell) getChildAt(i);
            if (aX >= lCell.getLeft() - hP && aX < lCell.getRight() + hP && aY >= lCell.getTop() - hP && aY < lCell.getBottom() + hP) {
                retCell = lCell;
                break;
            }
        }
        return retCell;
    }

    /**
     * Works on the 1-based indices, while getChildAt takes the 0-based child position, which is
     * one less. The pair is ordered first, so drag direction does not matter. A row of three
     * (first is 1, 4 or 7, last is two higher) gives child first: 4 and 6 give child 4, which is
     * cell 5. A column (first at most 3, last six higher) gives child first + 2: 2 and 8 give cell
     * 5. The diagonals 1–9 and 3–7 give cell 5. Anything else, such as neighbouring cells, returns
     * null.
     */
    @Nullable
    private PatternCell findMiddleCell(@NonNull PatternCell firstCell, @NonNull PatternCell lastCell) {
        PatternCell retMiddle;
        PatternCell first = firstCell;
        PatternCell last = lastCell;
        if (first.getIndex() > last.getIndex()) {
            first = lastCell;
            last = firstCell;
        }
        if (first.getIndex() % 3 == 1 && last.getIndex() - first.getIndex() == 2) {
            retMiddle = (PatternCell) getChildAt(first.getIndex());
        } else if (first.getIndex() <= 3 && last.getIndex() - first.getIndex() == 6) {
            retMiddle = (PatternCell) getChildAt(first.getIndex() + 2);
        } else if ((first.getIndex() == 1 && last.getIndex() == 9) || (first.getIndex() == 3 && last.getIndex() == 7)) {
            retMiddle = (PatternCell) getChildAt(4);
        } else {
            retMiddle = null;
        }
        return retMiddle;
    }

    /**
     * Each notifier reads the listener once into a local variable and sends nothing when it is
     * null.
     */
    private void notifyPatternDetected() {
        GestureCallback listener = gestureListener;
        if (listener != null) {
            listener.onPatternComplete(getSelectedIds());
        }
    }

    private void notifyPatternChanged() {
        GestureCallback listener = gestureListener;
        if (listener != null) {
            listener.onPatternProgress(getSelectedIds());
        }
    }

    private void notifyPatternReset() {
        GestureCallback listener = gestureListener;
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    /**
     * Called from the constructor. Besides reading attributes, it builds the three paints and adds
     * the nine cells.
     */
    private void readAttributes(@NonNull Context aContext, @Nullable AttributeSet aAttrs, @AttrRes int aDefStyleAttr) {
        // Attributes of R.styleable.PatternsUnlockView. Missing colours default to transparent and sizes
        // to 0.
        TypedArray a = aContext.obtainStyledAttributes(aAttrs, R.styleable.PatternsUnlockView, aDefStyleAttr, 0);
        // Drawables are read before the cells are created, because the PatternCell constructor
        // uses normalDrawable as its background.
        normalDrawable = a.getDrawable(R.styleable.PatternsUnlockView_normalDrawable);
        selectedDrawable = a.getDrawable(R.styleable.PatternsUnlockView_selectedDrawable);
        successDrawable = a.getDrawable(R.styleable.PatternsUnlockView_successDrawable);
        errorDrawable = a.getDrawable(R.styleable.PatternsUnlockView_errorDrawable);
        dotSize = a.getDimension(R.styleable.PatternsUnlockView_dotSize, 0);
        hitPadding = a.getDimension(R.styleable.PatternsUnlockView_hitPadding, 0);
        animationId = a.getResourceId(R.styleable.PatternsUnlockView_dotAnimation, 0);
        int patternNormalColor = a.getColor(R.styleable.PatternsUnlockView_patternNormalColor, Color.argb(0, 0, 0, 0));
        int patternSuccessColor = a.getColor(R.styleable.PatternsUnlockView_patternSuccessColor, Color.argb(0, 0, 0, 0));
        int patternErrorColor = a.getColor(R.styleable.PatternsUnlockView_patternErrorColor, Color.argb(0, 0, 0, 0));
        float lineWidth = a.getDimension(R.styleable.PatternsUnlockView_lineWidth, 0);
        horizontalPadding = a.getDimension(R.styleable.PatternsUnlockView_horizontalPadding, 0);
        verticalPadding = a.getDimension(R.styleable.PatternsUnlockView_verticalPadding, 0);

        autoConnect = a.getBoolean(R.styleable.PatternsUnlockView_autoConnect, false);
        vibrateOnTouch = a.getBoolean(R.styleable.PatternsUnlockView_vibrateOnTouch, false);
        // Vibration length in ms, 20 by default.
        vibrateDuration = a.getInt(R.styleable.PatternsUnlockView_vibrateDuration, 20);
        a.recycle();
        // The vibrator is fetched only when vibration is enabled and the view is not in the layout
        // editor preview.
        if (vibrateOnTouch && !isInEditMode()) {
            vibrator = (Vibrator) aContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Anti-aliasing is set separately.
        normalPaint = new Paint(Paint.DITHER_FLAG);
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setStrokeWidth(lineWidth);
        normalPaint.setColor(patternNormalColor);
        normalPaint.setAntiAlias(true);
        // The three paints differ only in colour and share the line width and stroke style.
        successPaint = new Paint(Paint.DITHER_FLAG);
        successPaint.setStyle(Paint.Style.STROKE);
        successPaint.setStrokeWidth(lineWidth);
        successPaint.setColor(patternSuccessColor);
        successPaint.setAntiAlias(true);
        errorPaint = new Paint(Paint.DITHER_FLAG);
        errorPaint.setStyle(Paint.Style.STROKE);
        errorPaint.setStrokeWidth(lineWidth);
        errorPaint.setColor(patternErrorColor);
        errorPaint.setAntiAlias(true);
        // ++childId gives the cells indices 1 to 9 while their child positions run from 0 to 8,
        // which is the offset findMiddleCell relies on.
        int childId = 0;
        while (childId < 9) {
            PatternCell childView = new PatternCell(getContext(), ++childId);
            addView(childView);
        }
        // A ViewGroup skips onDraw by default; this turns it on so the lines are drawn.
        setWillNotDraw(false);
    }

    /**
     * EXACTLY and AT_MOST both take the offered size, and UNSPECIFIED gives 0.
     */
    private int resolveSquareSize(int aSpecSize) {
        int retVal = 0;
        int specMode = View.MeasureSpec.getMode(aSpecSize);
        int specSize = View.MeasureSpec.getSize(aSpecSize);
        switch (specMode) {
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY:
                retVal = specSize;
                break;
        }
        return retVal;
    }

    /**
     * Runs before the children are drawn, so the lines lie under the cell drawables.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Anti peeping draws no lines at all, either while drawing or during a result.
        if (antiPeeping) return;

        PatternCell firstCell;
        PatternCell secondCell;
        // Lines between the selected cells
        for (int i = 1; i < selectedCells.size(); i++) {
            // Each pair of consecutive selected cells gives one segment, so n cells give n - 1
            // lines.
            firstCell = selectedCells.get(i - 1);
            secondCell = selectedCells.get(i);
            // A wrong result gets errorPaint and a right one successPaint; refreshBackground picks
            // drawables the same way.
            if (inResultMode && resultError) {
                canvas.drawLine(firstCell.getCenterX(), firstCell.getCenterY(), secondCell.getCenterX(), secondCell.getCenterY(), errorPaint);
            } else if (inResultMode && !resultError) {
                canvas.drawLine(firstCell.getCenterX(), firstCell.getCenterY(), secondCell.getCenterX(), secondCell.getCenterY(), successPaint);
            } else {
                canvas.drawLine(firstCell.getCenterX(), firstCell.getCenterY(), secondCell.getCenterX(), secondCell.getCenterY(), normalPaint);
            }
        }
        // Line from the last selected cell to the touch position
        if (!inResultMode && selectedCells.size() > 0) {
            // This line runs from the last selected cell's centre to the last touch position, even
            // when that position is outside every cell.
            firstCell = selectedCells.get(selectedCells.size() - 1);
            canvas.drawLine(firstCell.getCenterX(), firstCell.getCenterY(), touchX, touchY, normalPaint);
        }
    }

    /**
     * Positions the nine cells only when the bounds change. The grid is laid out from the width
     * alone, matching the square size set in onMeasure.
     */
    @Override
    protected void onLayout(final boolean isChanged, final int left, final int top, final int right, final int bottom) {
        if (isChanged) {
            float childSize;
            float lunchPadding;
            float verticalPadding;
            // A positive dotSize gives fixed-size dots centred in equal thirds of the width. With
            // width 900 and dotSize 60, each third is 300, and child 4 (cell 5) spans 420 to 480
            // on both axes.
            if (dotSize > 0) {
                // The division is done in integers before conversion to float, so any remainder of
                // the width is dropped.
                childSize = (right - left) / 3;
                float dotSize = this.dotSize;
                int childId = 0;
                while (childId < 9) {
                    PatternCell childView = (PatternCell) getChildAt(childId);
                    int column = (int) (childId % 3 * childSize + (childSize - dotSize) / 2);
                    int row = (int) (childSize * (int) (childId / 3) + (childSize - dotSize) / 2);
                    int columnEnd = (int) (column + dotSize);
                    int rowEnd = (int) (row + dotSize);
                    childView.layout(column, row, columnEnd, rowEnd);
                    childId++;
                }
            } else {
                // If size was not specified, use horizontal/vertical paddings
                childSize = (right - left - horizontalPadding * 2 - this.verticalPadding * 2) / 3F;
                // Without dotSize, cells fill the width after margins and gaps. With width 900,
                // horizontalPadding 30 and verticalPadding 60, the cell size is (900 - 60 - 120) /
                // 3 = 240. Child 4 then sits at 30 + 300 = 330 on both axes, and the last column
                // ends at 870, leaving a 30 px right margin.
                lunchPadding = horizontalPadding;
                verticalPadding = this.verticalPadding;
                int childId = 0;
                while (childId < 9) {
                    PatternCell childView = (PatternCell) getChildAt(childId);
                    int column = (int) (lunchPadding + childId % 3 * (childSize + verticalPadding));
                    // Rows also start at horizontalPadding, so the same outer margin applies
                    // vertically.
                    int row = (int) (lunchPadding + (int) (childId / 3) * (verticalPadding + childSize));
                    int columnEnd = (int) (column + childSize);
                    int rowEnd = (int) (row + childSize);
                    childView.layout(column, row, columnEnd, rowEnd);
                    childId++;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int squareSize = resolveSquareSize(widthMeasureSpec); // the view is square, sized by the width spec
        setMeasuredDimension(squareSize, squareSize);
    }

    /**
     * Returning true consumes the stream, so move and up events keep arriving after the down
     * event.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while a result is shown leaves the touch unconsumed.
        if (inResultMode) {
            // Touches are ignored while a result is shown
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
            case MotionEvent.ACTION_MOVE:
                // The position is stored before the hit test, so the free line follows the finger
                // even between cells.
                touchX = event.getX();
                touchY = event.getY();
                PatternCell cell = findCellAt(touchX, touchY);
                // Already selected cells are skipped, so passing over a cell again changes
                // nothing.
                if (cell != null && cell.isSelectable()) {
                    if (selectedCells.size() > 0 && autoConnect) {
                        // Also select the cell passed over between the last cell and this one
                        PatternCell lastCell = selectedCells.get(selectedCells.size() - 1);
                        // The middle cell is added silently, before the touched cell, and each
                        // addition calls onPatternProgress.
                        PatternCell middleCell = findMiddleCell(lastCell, cell);
                        // A middle cell that is already selected is not added again.
                        if (middleCell != null && middleCell.isSelectable()) {
                            middleCell.setHighlighted(true, true);
                            selectedCells.add(middleCell);
                            notifyPatternChanged();
                        }
                    }
                    // The touched cell is highlighted without the silent flag, so it vibrates when
                    // vibrateOnTouch is set.
                    cell.setHighlighted(true, false);
                    selectedCells.add(cell);
                    notifyPatternChanged();
                }
                // There is no redraw until at least one cell is selected, so the free line appears
                // only after the first hit.
                if (selectedCells.size() > 0) {
                    invalidate();
                }
                break;
            // Lifting the finger with nothing selected reports nothing.
            case MotionEvent.ACTION_UP:
                // The pattern is finished
                if (selectedCells.size() > 0) {
                    // The selection is kept after reporting. clearPattern with aInResultMode
                    // false, or the reset timer, clears it.
                    notifyPatternDetected();
                }
                break;
        }
        return true;
    }

    /**
     * Enables or disables anti peeping mode, which hides the drawn pattern.
     *
     * @param enable
     *            anti peeping mode
     */
    public void setAntiPeeping(boolean enable) {
        this.antiPeeping = enable;
    }

    /**
     * Sets the callback that receives pattern events.
     *
     * @param callback
     *            the callback, or null
     */
    public void setGestureCallback(@Nullable GestureCallback callback) {
        this.gestureListener = callback;
    }

    /**
     * Shows the drawn pattern as a result, or clears it.
     *
     * @param aInResultMode
     *                      whether the pattern is shown as a result
     * @param aIsError
     *                      whether the pattern is wrong
     * @param startResetTimer
     *                      whether to clear the pattern after the reset delay
     * @param aResetDelay
     *                      new reset delay in ms; ignored if not positive
     */
    public void clearPattern(boolean aInResultMode, boolean aIsError, boolean startResetTimer, long aResetDelay) {
        // Both flags are set first, so onDraw and refreshBackground see the new result state.
        inResultMode = aInResultMode;
        resultError = aIsError;
        if (aResetDelay > 0) {
            resetDelay = aResetDelay;
        }
        if (aInResultMode) {
            if (startResetTimer) {
                // The timer runs only in result mode and only when requested. When it finishes it
                // calls onPatternCleared and clears the selection.
                if (resetTimer != null) {
                    resetTimer.cancel();
                }
                // A new timer is made each time, so a later call restarts the countdown with the
                // latest delay.
                resetTimer = newResetTimer(resetDelay);
                resetTimer.start();
            }
        }
        if (!aInResultMode) {
            // Clearing here is immediate and does not call onPatternCleared.
            if (resetTimer != null) {
                resetTimer.cancel();
            }
            // Each cell is unhighlighted in turn, which restores its drawable and stops its
            // animation; the flags were already cleared above.
            selectedCells.clear();
            for (int i = 0; i < getChildCount(); i++) {
                ((PatternCell) getChildAt(i)).setHighlighted(false, false);
            }
        } else {
            // Only selected cells change, to the error or success drawable; unselected cells keep
            // their background.
            for (int i = 0; i < getChildCount(); i++) {
                ((PatternCell) getChildAt(i)).refreshBackground(aInResultMode, aIsError);
            }
        }
        // Redraws the lines in the paint that matches the new state.
        invalidate();
    }

    /**
     * A grid dot whose bounds also serve as its hit area. It holds its 1-based index and its
     * selected state, and swaps its background drawable as that state changes.
     */
    private final class PatternCell extends View {
        private int index;
        private boolean selected = false;

        PatternCell(Context context, int aIndex) {
            super(context);
            index = aIndex;
            // Every cell starts on normalDrawable.
            setBackgroundDrawable(normalDrawable);
        }

        // Center of the cell in parent coordinates
        int getCenterX() {
            // Integer midpoints in parent coordinates, used as the ends of the lines drawn by
            // onDraw.
            return (getLeft() + getRight()) / 2;
        }

        int getCenterY() {
            return (getTop() + getBottom()) / 2;
        }

        // 1-based position of the cell in the grid
        int getIndex() {
            return index;
        }

        // A cell can be added only while it is not selected
        boolean isSelectable() {
            return !selected;
        }

        // aHighlighted: new selected state
        // aSilent: skip the vibration
        void setHighlighted(boolean aHighlighted, boolean aSilent) {
            // Acts only when the state changes, so repeated calls with the same value do nothing.
            if (selected != aHighlighted) {
                selected = aHighlighted;
                // Without a selectedDrawable, the background is left as it is.
                if (selectedDrawable != null) {
                    if (antiPeeping) {
                        setBackgroundDrawable(normalDrawable);
                    } else {
                        setBackgroundDrawable(aHighlighted ? selectedDrawable : normalDrawable);
                    }
                }
                // The animation is loaded anew for each highlight, and unhighlighting stops it.
                if (animationId != 0) {
                    if (aHighlighted) {
                        startAnimation(AnimationUtils.loadAnimation(getContext(), animationId));
                    } else {
                        clearAnimation();
                    }
                }
                // Only a new highlight vibrates, and only when the call is not silent.
                if (vibrateOnTouch && !aSilent && aHighlighted) {
                    vibrator.vibrate(vibrateDuration);
                }
            }
        }

        // Shows the result background for a selected cell
        void refreshBackground(boolean aInResultMode, boolean aIsError) {
            // Unselected cells, and calls outside result mode, leave the background unchanged.
            if (aInResultMode && selected && selectedDrawable != null) {
                if (antiPeeping) {
                    // The result is not revealed in anti peeping mode
                    setBackgroundDrawable(normalDrawable);
                } else {
                    setBackgroundDrawable(aIsError ? errorDrawable : successDrawable);
                }
            }
        }
    }
}
