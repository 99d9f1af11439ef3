/*
 * Tests the settings hub reached from its home-screen icon and the notice list backed by the notes
 * provider at NOTES. The notice tests insert rows into that provider directly, then build
 * PushMsgActivity or call NoticeManager, NoteDbHelper and ImageLoader against them; titles() reads
 * the rows back ordered by bID. The image test also starts HubServer so that a notice picture can
 * be fetched.
 */
package cn.belrotor.launcher2.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.launcher2.SampleApps;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;
import cn.belrotor.server.HubServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.espier.launcher6.R;

/** The settings hub from the home screen (J16) and the notice list (J23). */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    /**
     * Notes provider URI. Rows use columns such as strTitle, urlDetails, urlIcon and isFlagRead,
     * the last stored as the string "0" or "1".
     */
    private static final Uri NOTES = Uri.parse("content://mobi.espier.launcher6.notes/note");

    @Test
    public void settingsIconStartsTheHubWhoseSettingsRowOpensTheSettingsList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SampleApps.install(context);
        Activity launcher = SampleApps.start(context, null);
        // The hub's icon is found by its title; the message lists all labels if it is missing.
        View icon = SampleApps.findIcon(launcher.getWindow().getDecorView(), context.getString(R.string.custom_settings_title));
        assertNotNull(SampleApps.labels(launcher).toString(), icon);
        icon.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HubActivity.class.getName(),
                context.getPackageManager().resolveActivity(started, 0).activityInfo.name);

        HubActivity hub = Robolectric.buildActivity(HubActivity.class, started).setup().get();
        ViewGroup body = hub.findViewById(R.id.ioslikeui_settings_main);
        // The settings list is the body's third child; its row 0 must start
        // IosLikeSettingActivity.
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
        // The inserted row's URI is kept so the read flag can be checked afterwards.
        Uri row = context.getContentResolver().insert(NOTES, values);

        PushMsgActivity activity = Robolectric.buildActivity(PushMsgActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.notice_listviews);
        assertEquals(1, list.getAdapter().getCount());
        View view = list.getAdapter().getView(0, null, list);
        assertEquals("New icons", ((TextView) view.findViewById(R.id.notice_title)).getText().toString());

        // Opening the notice must start a view of its urlDetails and mark it read.
        list.performItemClick(view, 0, 0);
        assertEquals("http://notice.example/1", shadowOf(activity).getNextStartedActivity().getDataString());
        try (Cursor c = context.getContentResolver().query(row, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("1", c.getString(c.getColumnIndex("isFlagRead")));
        }
    }

    @Test
    public void askingForUnreadNoticesKeepsThemAllAndTrimmingKeepsTheNewest() {
        Context context = RuntimeEnvironment.getApplication();
        NoticeManager notices = new NoticeManager(context);
        // With no notices stored, none are unread.
        assertFalse(notices.hasUnreadNotices());
        for (int i = 1; i <= 25; i++) {
            ContentValues values = new ContentValues();
            values.put("strTitle", "Notice " + i);
            values.put("isFlagRead", "0");
            context.getContentResolver().insert(NOTES, values);
        }
        assertTrue(notices.hasUnreadNotices());
        // Asking about unread notices neither removes nor changes them, so all 25 remain.
        assertEquals(25, titles(context).size());
        // bID order puts the oldest first. Trimming 25 down to 20 drops the five oldest, so Notice
        // 6 comes first.
        assertTrue(new NoteDbHelper(context).trimNotices(20));
        assertEquals(20, titles(context).size());
        assertEquals("Notice 6", titles(context).get(0));
    }

    @Test
    public void aRowShownAgainForANoticeWithoutImageShowsNoPictureAndImagesFromTheDiskAreClosed() throws Exception {
        HubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://m.launcher-hub.example/images/notice.png";
        ContentValues values = new ContentValues();
        values.put("strTitle", "With image");
        values.put("urlIcon", url);
        values.put("isFlagRead", "0");
        context.getContentResolver().insert(NOTES, values);
        // The second notice reuses the same values but without urlIcon.
        values.remove("urlIcon");
        values.put("strTitle", "Without image");
        context.getContentResolver().insert(NOTES, values);

        PushMsgActivity activity = Robolectric.buildActivity(PushMsgActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.notice_listviews);
        // Position 1 is the notice whose image loads here, and position 0 is the one without an
        // image.
        View row = list.getAdapter().getView(1, null, list);
        ImageView image = row.findViewById(R.id.notice_image);
        android.graphics.drawable.Drawable placeholder = image.getDrawable();
        // Waits up to 200 × 50 ms for the loaded picture to replace the placeholder.
        for (int i = 0; i < 200 && image.getDrawable() == placeholder; i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(image.getDrawable() != placeholder);
        // Reusing that row for the imageless notice must clear the picture, not keep the previous
        // one.
        list.getAdapter().getView(0, row, list);
        assertNull(image.getDrawable());

        // The image is now in the disk cache; a load from there leaves the file closed.
        ImageLoader loader = new ImageLoader(context);
        // A new loader finds the image in the disk cache written by the first load.
        assertNotNull(loader.loadBitmap(url));
        String cached = loader.diskCache.getFile(url).getCanonicalPath();
        // No open descriptor listed in Linux's /proc/self/fd may point at the cached file, so the
        // disk load must have closed it.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(cached, fd.getCanonicalPath());
        }
    }

    /** The notices' titles, oldest first. */
    private static java.util.List<String> titles(Context context) {
        java.util.List<String> titles = new java.util.ArrayList<String>();
        try (Cursor c = context.getContentResolver().query(NOTES, null, null, null, "bID")) {
            while (c.moveToNext()) {
                titles.add(c.getString(c.getColumnIndex("strTitle")));
            }
        }
        return titles;
    }
}
