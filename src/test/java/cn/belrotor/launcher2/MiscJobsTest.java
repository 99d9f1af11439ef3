package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;

import cn.belrotor.launcher2.hub.NoticeManager;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.espier.launcher6.R;

/** Badges (J7), the task view's back, hot words (J28), crash report, revive and guide (J31). */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {
    private static final Uri NOTES = Uri.parse("content://mobi.espier.launcher6.notes/note");

    @Test
    public void missedCallsBadgeThePhoneAndUnreadNoticesTheHub() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
        missedCall(context, 3);
        missedCall(context, 3);
        missedCall(context, 1);
        notice(context, "1");
        SampleApps.install(context);
        Activity launcher = SampleApps.start(context, null);
        ItemInfo phone = item(launcher, context.getString(R.string.toolbar_phone));
        ItemInfo hub = item(launcher, context.getString(R.string.custom_settings_title));
        assertEquals(2, phone.getBadgeNumber());
        assertEquals(1, hub.getBadgeNumber());

        missedCall(context, 3);
        notice(context, "2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, phone.getBadgeNumber());
        assertEquals(2, hub.getBadgeNumber());

        new NoticeManager(context).markNoticeRead("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, hub.getBadgeNumber());
    }

    @Test
    public void backHidesTheTaskViewWhoseWidgetStaysAcrossSwipes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SampleApps.install(context);
        Launcher launcher = (Launcher) SampleApps.start(context, null);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, "Clock");
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(7, info);
        SettingsHelper.getInstance(context).getPreferences().edit()
                .putBoolean("taskview_widget_switch", true).putInt("taskview_widget_id", 7).commit();
        TaskView taskView = launcher.findViewById(R.id.taskView);
        ViewGroup widgets = ((TaskScroller) launcher.findViewById(R.id.taskScroller)).getWidgetContainer();

        launcher.captureToTaskView();
        View widget = widgets.getChildAt(0);
        assertEquals(View.VISIBLE, taskView.getVisibility());
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, taskView.getVisibility());

        launcher.captureToTaskView();
        assertSame(widget, widgets.getChildAt(0));
    }

    private static void missedCall(Context context, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.NEW, 1);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    private static void notice(Context context, String id) {
        ContentValues values = new ContentValues();
        values.put("bID", id);
        values.put("strTitle", "Notice " + id);
        values.put("isFlagRead", "0");
        context.getContentResolver().insert(NOTES, values);
        // As NoticeManager.saveNotices' data update tells the observers.
        context.getContentResolver().notifyChange(NOTES, null);
    }

    /** The item shown with the title. */
    static ItemInfo item(Activity launcher, String title) {
        View view = find(launcher.getWindow().getDecorView(), title);
        assertNotNull(SampleApps.labels(launcher).toString(), view);
        return (ItemInfo) view.getTag();
    }

    private static View find(View view, String title) {
        if (view.getTag() instanceof ItemInfo && title.equals(((ItemInfo) view.getTag()).getTitle())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Robolectric's call log: the calls table behind the call log's authority. */
    public static class Calls extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, type INTEGER, new INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("calls", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
