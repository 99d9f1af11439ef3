/*
 * Shows a 3 x 3 pattern grid and records the cells a finger passes over, in order and each once.
 * onTouchEvent grows the pattern and reports each step to the listener as a copy; on lift or
 * cancel it reports the whole pattern, or a cleared one when no cell was hit. After a detection
 * the view ignores touches until resetPattern, while setPattern and setDisplayMode let the owner
 * replay a pattern or mark it wrong.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots to draw an unlock pattern through. The pattern is the list of the cells
 * passed (indexes 0-8, row by row); lifting the finger hands it to the listener, and input stays
 * off until resetPattern.
 */
public class LockPatternView extends View {
    private final ArrayList<Integer> pattern = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private DisplayMode mode = DisplayMode.Correct;
    private boolean tactileFeedback;
    private boolean inputEnabled = true;
    /**
     * -1 means no finger is down, so onDraw draws no trailing line to the touch point.
     */
    private float touchX = -1;
    private float touchY;

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        this.mode = mode;
        invalidate();
    }

    /** Empties the pattern; the next one shows as entered. */
    public void clearPattern() {
        pattern.clear();
        touchX = -1;
        mode = DisplayMode.Correct;
        invalidate();
    }

    /** Takes input again after a detected pattern. */
    public void resetPattern() {
        inputEnabled = true;
    }

    /** Takes no input until resetPattern. */
    public void disableInput() {
        inputEnabled = false;
    }

    /** Shows the given pattern in the given mode. */
    public void setPattern(DisplayMode mode, List pattern) {
        this.pattern.clear();
        this.pattern.addAll(pattern);
        this.mode = mode;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces a square as large as the smaller measured side, so the three rows and columns get
        // equal cells.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float center(int index, boolean x) {
        // Example: at 300 px the cell is 100, and index 5 (row 1, column 2) has its centre at x
        // 250, y 150.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        return cell * ((x ? index % 3 : index / 3) + 0.5f);
    }

    /** The cell whose dot (a third of a cell wide around its centre) holds the point, or -1. */
    private int cellAt(float x, float y) {
        // A touch counts within a third of a cell of a centre on both axes: at 300 px, the point
        // (170, 140) hits cell 4 at (150, 150).
        float reach = Math.min(getWidth(), getHeight()) / 3f / 3f;
        for (int i = 0; i < 9; i++) {
            if (Math.abs(x - center(i, true)) < reach && Math.abs(y - center(i, false)) < reach) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !inputEnabled) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch always starts a fresh pattern, with the mode back at Correct.
            clearPattern();
            if (listener != null) {
                listener.onPatternStart();
            }
        }
        int cell = cellAt(event.getX(), event.getY());
        // Cells already in the pattern are skipped, so each appears once.
        if (cell >= 0 && !pattern.contains(cell)) {
            pattern.add(cell);
            if (tactileFeedback) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            if (listener != null) {
                listener.onPatternProgress(new ArrayList<Integer>(pattern));
            }
        }
        touchX = event.getX();
        touchY = event.getY();
        // Cancel ends the pattern like a lift, so an interrupted gesture is still reported.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchX = -1;
            if (pattern.isEmpty()) {
                if (listener != null) {
                    listener.onPatternCleared();
                }
            } else {
                // Input stays off after a detected pattern until the owner calls resetPattern.
                inputEnabled = false;
                if (listener != null) {
                    listener.onPatternDetected(new ArrayList<Integer>(pattern));
                }
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        // Every line and every chosen dot is red in Wrong mode, green otherwise.
        int color = mode == DisplayMode.Wrong ? Color.RED : Color.GREEN;
        paint.setStrokeWidth(cell / 12f);
        paint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            int a = pattern.get(i - 1);
            int b = pattern.get(i);
            canvas.drawLine(center(a, true), center(a, false), center(b, true), center(b, false), paint);
        }
        // The segment to the finger is drawn only while touching and after a first cell.
        if (touchX >= 0 && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(center(last, true), center(last, false), touchX, touchY, paint);
        }
        for (int i = 0; i < 9; i++) {
            paint.setColor(pattern.contains(i) ? color : Color.WHITE);
            // Dots are drawn last so they sit over the lines; the radius is an eighth of a cell.
            canvas.drawCircle(center(i, true), center(i, false), cell / 8f, paint);
        }
    }
}
