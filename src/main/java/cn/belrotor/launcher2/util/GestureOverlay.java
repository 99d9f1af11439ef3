package cn.belrotor.launcher2.util;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A layer drawn over the workspace that follows its touches (scroll offsets given).
 */
public interface GestureOverlay {
    void draw(Canvas canvas);

    void onTouch(int scrollX, int scrollY, MotionEvent event);
}
