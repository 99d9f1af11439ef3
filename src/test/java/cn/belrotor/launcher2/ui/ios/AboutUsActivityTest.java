/*
 * Starts the about screen under Robolectric, clicks the first row of its first list group, and
 * checks that the activity it started is a chooser wrapping a send intent whose text contains
 * "Launcher".
 */
package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
public class AboutUsActivityTest {

    @Test
    public void shareRowSendsTheShareText() {
        AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);
        LinearLayout body = (LinearLayout) activity.findViewById(R.id.ioslikeui_settings_main);
        ListView list = ((IosLikeListContainer) body.getChildAt(0)).getListView();

        list.performItemClick(list.getChildAt(0), 0, 0);

        // A chooser carries the real intent in EXTRA_INTENT, so the send action and text are read
        // from that inner intent, not from the started one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Launcher"));
    }
}
