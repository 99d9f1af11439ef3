/*
 * Checks that picking the first row on the font size screen finishes with RESULT_OK and returns
 * 1.1 as the float extra "fontsizes".
 */
package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.belrotor.ioslikeui.IosLikeListContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.espier.launcher6.R;

@RunWith(RobolectricTestRunner.class)
public class FontSizeSettingsTest {

    @Test
    public void pickedSizeIsReturned() {
        FontSizeSettings activity = Robolectric.setupActivity(FontSizeSettings.class);
        LinearLayout body = (LinearLayout) activity.findViewById(R.id.ioslikeui_settings_main);
        ListView list = ((IosLikeListContainer) body.getChildAt(0)).getListView();

        list.performItemClick(list.getChildAt(0), 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A zero delta demands the exact float. The default 0f is what a missing extra yields, so
        // an absent extra fails too.
        assertEquals(1.1f, shadowOf(activity).getResultIntent().getFloatExtra("fontsizes", 0f), 0f);
    }
}
