/*
 * Checks that the home page settings screen has exactly one row, titled "Customize home page", and
 * that clicking it starts HomePageEditActivity.
 */
package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeListContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.espier.launcher6.R;

@RunWith(RobolectricTestRunner.class)
public class HomePageSettingActivityTest {

    @Test
    public void showsItsRowAndOpensTheEditor() {
        HomePageSettingActivity activity = Robolectric.setupActivity(HomePageSettingActivity.class);
        LinearLayout body = (LinearLayout) activity.findViewById(R.id.ioslikeui_settings_main);
        ListView list = ((IosLikeListContainer) body.getChildAt(0)).getListView();
        // The title is read from the first row view's ioslikeui_row_title child; after
        // setupActivity that view is row 0.
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.ioslikeui_row_title);
        assertEquals(1, list.getCount());
        assertEquals("Customize home page", title.getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);

        // getNextStartedActivity takes the oldest intent off the shadow's queue, so this is the
        // first activity started since setup.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageEditActivity.class.getName(), started.getComponent().getClassName());
    }
}
