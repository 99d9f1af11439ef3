/*
 * Checks that the widget settings screen's effect row opens WidgetEffectSettingsActivity. A result
 * carrying effect 2, followed by Done, must store 2 under "widget_effect_position" in
 * "home_settings" and finish the screen.
 */
package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.belrotor.ioslikeui.IosLikeListContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.espier.launcher6.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsActivityTest {

    @Test
    public void pickedEffectIsSavedOnDone() {
        WidgetSettingsActivity activity = Robolectric.setupActivity(WidgetSettingsActivity.class);
        LinearLayout body = (LinearLayout) activity.findViewById(R.id.ioslikeui_settings_main);
        ListView effect = ((IosLikeListContainer) body.getChildAt(1)).getListView();

        effect.performItemClick(effect.getChildAt(0), 0, 0);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WidgetEffectSettingsActivity.class.getName(), picker.getComponent().getClassName());
        // The result code handed back is 1002, not RESULT_OK, and the screen is expected to take
        // the effect from such a result.
        shadowOf(activity).receiveResult(picker, 1002, new Intent().putExtra("widget_settings_effect", 2));
        activity.getRightButton().performClick();

        assertEquals(2, activity.getSharedPreferences("home_settings", Context.MODE_PRIVATE)
                .getInt("widget_effect_position", 0));
        // isFinishing is true once finish has been called, so Done must both save and close.
        assertTrue(activity.isFinishing());
    }
}
