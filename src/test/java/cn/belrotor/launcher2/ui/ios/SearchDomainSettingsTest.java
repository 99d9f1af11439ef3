/*
 * Checks that picking the second search engine without a licence shows the invalid-licence dialog,
 * keeps "searching_engine_flag" true in the default preferences, and leaves "search_engine" unset
 * in "home_settings".
 */
package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

/** The search engine choice (J26) is licence-gated. */
@RunWith(RobolectricTestRunner.class)
public class SearchDomainSettingsTest {

    @Test
    public void pickingAnotherEngineIsRefusedWithoutALicence() {
        SearchDomainSettings activity = Robolectric.setupActivity(SearchDomainSettings.class);
        LinearLayout body = (LinearLayout) activity.findViewById(R.id.ioslikeui_settings_main);
        ListView engines = ((IosLikeListContainer) body.getChildAt(0)).getListView();

        engines.performItemClick(engines.getChildAt(1), 1, 1);
        // Idling runs the work the click posted to the main looper before the dialog's title is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = (TextView) ConfirmDialog.getDialog().findViewById(R.id.ioslikeui_dialog_title);
        assertEquals(activity.getString(R.string.license_title_invalid), title.getText().toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("searching_engine_flag", false));
        // contains is used rather than a read value, so any stored engine, even the default one,
        // fails the check.
        assertFalse(activity.getSharedPreferences("home_settings", Context.MODE_PRIVATE)
                .contains("search_engine"));
    }
}
