package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;

/** The task view shows the chosen widget (read by TaskView); the picker row shows while it is on. */
public class TaskViewWidgetSwitchCb extends PrefSwitchCb {

    public TaskViewWidgetSwitchCb() {
        super("taskview_widget_switch", false);
    }

    @Override
    protected void onSwitchChanged(Context context, SettingsItem item, Boolean value) {
        // Stores the value first, then shows or hides the picker row; the context must be an
        // IosLikeSettingActivity.
        super.onSwitchChanged(context, item, value);
        ((IosLikeSettingActivity) context).setWidgetSectionVisible(value);
    }
}
