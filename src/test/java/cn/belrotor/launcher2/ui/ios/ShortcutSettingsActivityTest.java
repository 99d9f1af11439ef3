/*
 * Checks the shortcut settings screen's groups. Turning off the switch in group 1 must store false
 * under "shortcut_enable" and hide group 2. Picking row 1 in group 3 must move the visible mark to
 * it and save position 1 once the activity pauses. Both tests read the "home_settings"
 * preferences.
 */
package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.belrotor.ioslikeui.IosLikeListContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mobi.espier.launcher6.R;

@RunWith(RobolectricTestRunner.class)
public class ShortcutSettingsActivityTest {

    /**
     * Returns the container itself rather than its list, so the visibility of a whole group can be
     * checked.
     */
    private static IosLikeListContainer group(ShortcutSettingsActivity activity, int index) {
        LinearLayout body = (LinearLayout) activity.findViewById(R.id.ioslikeui_settings_main);
        return (IosLikeListContainer) body.getChildAt(index);
    }

    @Test
    public void switchRowStoresItsStateAndHidesTheRepeatRow() {
        ShortcutSettingsActivity activity = Robolectric.setupActivity(ShortcutSettingsActivity.class);
        ListView enable = group(activity, 1).getListView();

        enable.performItemClick(enable.getChildAt(0), 0, 0);

        SharedPreferences prefs = activity.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        // The default is true, so the check fails both when nothing is stored and when true is
        // stored.
        assertFalse(prefs.getBoolean("shortcut_enable", true));
        assertEquals(View.GONE, group(activity, 2).getVisibility());
    }

    @Test
    public void checkRowMovesTheMarkAndIsSaved() {
        ActivityController<ShortcutSettingsActivity> controller =
                Robolectric.buildActivity(ShortcutSettingsActivity.class).setup();
        ListView position = group(controller.get(), 3).getListView();

        position.performItemClick(position.getChildAt(1), 1, 1);
        // Measuring and laying out makes the list rebuild its row views, so the marks read below
        // show the new choice.
        position.measure(0, 0);
        position.layout(0, 0, 480, 800);
        // Pausing is where the position is expected to be written, so the preference is read only
        // after it.
        controller.pause();

        assertEquals(View.GONE, position.getChildAt(0).findViewById(R.id.ioslikeui_row_mark).getVisibility());
        assertEquals(View.VISIBLE, position.getChildAt(1).findViewById(R.id.ioslikeui_row_mark).getVisibility());
        SharedPreferences prefs = controller.get().getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("shortcut_position", 0));
    }
}
