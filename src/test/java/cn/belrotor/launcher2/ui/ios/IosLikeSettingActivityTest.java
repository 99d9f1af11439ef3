package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.ConfirmDialog;
import cn.belrotor.ioslikeui.IosLikeListContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.espier.launcher6.R;

/** The main settings list (J16). */
@RunWith(RobolectricTestRunner.class)
public class IosLikeSettingActivityTest {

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

        removeAppHub.performItemClick(removeAppHub.getChildAt(0), 0, 0);
        ConfirmDialog.getDialog().findViewById(R.id.ioslikeui_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = (TextView) ConfirmDialog.getDialog().findViewById(R.id.ioslikeui_dialog_title);
        assertEquals(activity.getString(R.string.license_title_invalid), title.getText().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("remove_apphub_flag", false));
        assertNull(activity.pendingMessage);
    }
}
