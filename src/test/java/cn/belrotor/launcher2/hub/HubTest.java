package cn.belrotor.launcher2.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.launcher2.SampleApps;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.espier.launcher6.R;

/** The settings hub from the home screen (J16) and the notice list (J23). */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    private static final Uri NOTES = Uri.parse("content://mobi.espier.launcher6.notes/note");

    @Test
    public void settingsIconStartsTheHubWhoseSettingsRowOpensTheSettingsList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SampleApps.install(context);
        Activity launcher = SampleApps.start(context, null);
        View icon = SampleApps.findIcon(launcher.getWindow().getDecorView(), context.getString(R.string.custom_settings_title));
        assertNotNull(SampleApps.labels(launcher).toString(), icon);
        icon.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HubActivity.class.getName(),
                context.getPackageManager().resolveActivity(started, 0).activityInfo.name);

        HubActivity hub = Robolectric.buildActivity(HubActivity.class, started).setup().get();
        ViewGroup body = hub.findViewById(R.id.ioslikeui_settings_main);
        ListView settings = ((IosLikeListContainer) body.getChildAt(2)).getListView();
        settings.performItemClick(settings.getAdapter().getView(0, null, settings), 0, 0);
        assertEquals(IosLikeSettingActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void insertedNoticeIsListedAndOpeningItMarksItRead() {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("strTitle", "New icons");
        values.put("strDescription", "Twelve new icons");
        values.put("urlDetails", "http://notice.example/1");
        values.put("strType", "NEWS");
        values.put("isFlagRead", "0");
        Uri row = context.getContentResolver().insert(NOTES, values);

        PushMsgActivity activity = Robolectric.buildActivity(PushMsgActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.notice_listviews);
        assertEquals(1, list.getAdapter().getCount());
        View view = list.getAdapter().getView(0, null, list);
        assertEquals("New icons", ((TextView) view.findViewById(R.id.notice_title)).getText().toString());

        list.performItemClick(view, 0, 0);
        assertEquals("http://notice.example/1", shadowOf(activity).getNextStartedActivity().getDataString());
        try (Cursor c = context.getContentResolver().query(row, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("1", c.getString(c.getColumnIndex("isFlagRead")));
        }
    }
}
