/*
 * Hosts an app widget and takes over its touch stream after a long press. ACTION_DOWN posts a
 * LongPressChecker after the system long-press timeout. Once longPressFired is true, the next
 * intercepted event returns true and clears the flag. Up, cancel and cancelLongPress remove the
 * pending checker.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import mobi.espier.launcher6.R;

public class LauncherAppWidgetHostView extends AppWidgetHostView {
    private LayoutInflater mInflater;
    private LongPressChecker longPressChecker;
    boolean longPressFired;

    public LauncherAppWidgetHostView(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected View getErrorView() {
        return mInflater.inflate(R.layout.appwidget_error, this, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean res = false;
        // Returning true once sends the rest of the gesture to this view instead of the widget's
        // children.
        if (longPressFired) {
            longPressFired = false;
            res = true;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startLongPress();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    longPressFired = false;
                    if (longPressChecker != null) {
                        this.removeCallbacks(longPressChecker);
                    }
                    break;
                default:
                    break;
            }
        }
        return res;
    }

    private void startLongPress() {
        longPressFired = false;
        // The checker is created once, then reset and reposted on every ACTION_DOWN.
        if (null == longPressChecker) {
            longPressChecker = new LongPressChecker(this);
        }
        longPressChecker.reset();
        postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout());
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        longPressFired = false;
        if (null != longPressChecker) {
            this.removeCallbacks(longPressChecker);
        }
    }
}
