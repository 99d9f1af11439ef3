/*
 * Exercises the main settings list under Robolectric. Rows in its groups are clicked, and the
 * tests check the screen that starts, the licence refusal dialog, or which widget ids are handed
 * back to the widget host. group reads one group's list view by index. A shadow of AppWidgetHost
 * records every id passed to deleteAppWidgetId, so the widget test can tell which binding was
 * dropped.
 */
package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.ConfirmDialog;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import mobi.espier.launcher6.R;

/** The main settings list (J16). */
@RunWith(RobolectricTestRunner.class)
public class IosLikeSettingActivityTest {

    /**
     * Index counts groups from the top of the settings body. The tests use 2 for the shortcut
     * settings row, 3 for the widget rows and 4 for the remove-app-hub row.
     */
    private static ListView group(IosLikeSettingActivity activity, int index) {
        LinearLayout body = (LinearLayout) activity.findViewById(R.id.ioslikeui_settings_main);
        return ((IosLikeListContainer) body.getChildAt(index)).getListView();
    }

    @Test
    public void shortcutSettingsRowOpensItsScreen() {
        IosLikeSettingActivity activity = Robolectric.setupActivity(IosLikeSettingActivity.class);
        ListView shortcuts = group(activity, 2);

        shortcuts.performItemClick(shortcuts.getChildAt(1), 1, 1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShortcutSettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void removeAppHubIsRefusedWithoutALicence() {
        IosLikeSettingActivity activity = Robolectric.setupActivity(IosLikeSettingActivity.class);
        ListView removeAppHub = group(activity, 4);

        // The click raises a confirmation and its positive button is pressed. Idling the main
        // looper then runs the work this posted before the dialog is read again.
        removeAppHub.performItemClick(removeAppHub.getChildAt(0), 0, 0);
        ConfirmDialog.getDialog().findViewById(R.id.ioslikeui_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = (TextView) ConfirmDialog.getDialog().findViewById(R.id.ioslikeui_dialog_title);
        assertEquals(activity.getString(R.string.license_title_invalid), title.getText().toString());
        // The refusal must leave "remove_apphub_flag" unset in the default preferences and
        // pendingMessage null.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("remove_apphub_flag", false));
        assertNull(activity.pendingMessage);
    }

    /** The widget host's shadow, which also keeps the ids given back to it. */
    @Implements(AppWidgetHost.class)
    public static class RecordingWidgetHost extends ShadowAppWidgetHost {
        /**
         * Every id passed in is kept in call order, duplicates included. The override does not
         * call the superclass, so nothing else is done with the id.
         */
        final List<Integer> deleted = new ArrayList<Integer>();

        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            deleted.add(appWidgetId);
        }
    }

    /** A picked widget the task view cannot take (none named, or two rows tall) leaves the bound one. */
    @Test
    @Config(shadows = RecordingWidgetHost.class)
    public void unusablePickedWidgetLeavesTheBoundOne() {
        Context context = RuntimeEnvironment.getApplication();
        // Widget 7, labelled "Clock", is bound and stored as the task view widget before the
        // screen starts, so it is the bound one.
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName(context, "Clock");
        clock.label = "Clock";
        // Widget 8 has no label and a minimum height of 400, the two cases the test's doc names.
        AppWidgetProviderInfo notes = new AppWidgetProviderInfo();
        notes.provider = new ComponentName(context, "Notes");
        notes.minHeight = 400;
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(7, clock);
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(8, notes);
        SettingsHelper.getInstance(context).getPreferences().edit()
                .putBoolean("taskview_widget_switch", true).putInt("taskview_widget_id", 7).commit();
        IosLikeSettingActivity activity = Robolectric.setupActivity(IosLikeSettingActivity.class);
        RecordingWidgetHost host = Shadow.extract(ReflectionHelpers.getField(activity, "mAppWidgetHost"));
        // When the screen allocates an id for the picker, the host hands out 8.
        host.setAppWidgetIdToAllocate(8);
        ListView widget = group(activity, 3);

        // The first pick comes back RESULT_OK with no widget id extra; the second comes back with
        // id 8. Neither may replace widget 7.
        widget.performItemClick(widget.getChildAt(1), 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        widget.performItemClick(widget.getChildAt(1), 1, 1);
        pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8));

        // Id 8 was allocated for the pick and then rejected, so it must be given back; 7 must stay
        // bound.
        assertTrue(host.deleted.contains(8));
        assertFalse(host.deleted.contains(7));
    }
}
