package cn.belrotor.launcher2;

import android.view.View;

/**
 * A page of the widget area whose children can be restyled.
 */
public interface WidgetPageView {
    int getPageChildCount();

    View getPageChild(int index);
}
