/*
 * Runs the about screen's update check and the launcher's notice download against HubServer, which
 * is started once for the class and stopped afterwards. Each job finishes on background threads,
 * so waitFor idles the main looper in 50 ms steps until a dialog, a toast or rows in the notes
 * table appear. Notices are stored in the provider at NOTES and read back newest first by bID.
 * HeldNoticeApp puts a row into that table before the application starts, to check which notices
 * are fetched when one is already held.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.ConfirmDialog;
import cn.belrotor.ioslikeui.IosLikeDialog;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.launcher2.hub.PushMsgActivity;
import cn.belrotor.launcher2.ui.ios.AboutUsActivity;
import cn.belrotor.server.HubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import mobi.espier.launcher6.R;

/** The jobs that reach the .example hosts, with the server stand-in running (J22, J23). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * The notice table that titles reads and HeldNoticeApp writes.
     */
    private static final Uri NOTES = Uri.parse("content://mobi.espier.launcher6.notes/note");

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for all tests; the timeout test stops it and starts it again in its
        // finally, so later tests still find it running.
        HubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        HubServer.stop();
    }

    @Test
    public void aboutUpdateRowShowsTheNewerVersionOfThisChannel() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Kept so the wait below passes only on a dialog other than any left over from an earlier
        // test.
        IosLikeDialog before = ConfirmDialog.getDialog();
        clickUpdateRow(about);
        waitFor(() -> ConfirmDialog.getDialog() != before && ConfirmDialog.getDialog().isShowing());
        IosLikeDialog dialog = ConfirmDialog.getDialog();
        assertEquals(about.getString(R.string.title_update), text(dialog, R.id.ioslikeui_dialog_title));
        // The message begins with the server's version name followed by a newline.
        assertTrue(text(dialog, R.id.ioslikeui_dialog_message).startsWith("Version 6.1:\n"));
    }

    @Test
    public void aboutUpdateRowSaysNoUpdateForTheNewestAndTimeoutWithTheServerStopped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package's versionCode is set to 61 before the activity starts; the check is then
        // expected to answer with the no-update toast, unlike the first test that keeps the
        // default version.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 61;
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        clickUpdateRow(about);
        waitFor(() -> about.getString(R.string.check_update_noupdate).equals(ShadowToast.getTextOfLatestToast()));
        // The same click with the server down must end in the timeout toast; the finally restarts
        // the server even if that wait fails.
        HubServer.stop();
        try {
            clickUpdateRow(about);
            waitFor(() -> about.getString(R.string.check_update_timeout).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            HubServer.start();
        }
    }

    @Test
    public void dataUpdateSavesTheServersNoticesAndShowsThePopupOnTheLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Object> unread = new ArrayList<Object>();
        NoteObserver observer = new NoteObserver(context, null);
        // The listener records each count it is called with, so unread.get(2) is the third report,
        // expected to be 3 once all three notices are stored.
        observer.setListener((source, count) -> unread.add(count));
        observer.registerNoteObserver();
        SampleApps.install(context);
        Activity launcher = SampleApps.start(context, null);
        // Three notices are expected; titles orders them by bID descending.
        waitFor(() -> titles(context).size() == 3);
        assertEquals(3, unread.get(2));
        assertEquals("[Version 6.1 is out, New icon themes, Welcome]", titles(context).toString());
        IosLikeDialog dialog = ConfirmDialog.getDialog();
        assertEquals("Version 6.1 is out", text(dialog, R.id.ioslikeui_dialog_title));
        assertTrue(dialog.isShowing());
        // The dialog's base context is the started launcher, so the popup belongs to that activity
        // and not to the application.
        assertEquals(launcher, ((ContextWrapper) dialog.getContext()).getBaseContext());

        PushMsgActivity list = Robolectric.buildActivity(PushMsgActivity.class).setup().get();
        // Idled so the notice list's adapter is filled before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ListView) list.findViewById(R.id.notice_listviews)).getAdapter().getCount());
    }

    @Test
    @Config(application = HeldNoticeApp.class)
    public void dataUpdateBringsOnlyTheNoticesAfterTheNewestHeld() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only the application is created here, yet two rows are expected: the held row and the
        // one fetched notice listed beside it.
        waitFor(() -> titles(context).size() == 2);
        assertEquals("[Version 6.1 is out, held]", titles(context).toString());
    }

    /** The app on a later start: notes.db already holds notice 2. */
    public static class HeldNoticeApp extends LauncherApplication {
        @Override
        public void onCreate() {
            ContentValues values = new ContentValues();
            // bID 2 is the id the fetched notices are compared against; isFlagRead "1" stores it
            // as already read.
            values.put("bID", 2);
            values.put("strTitle", "held");
            values.put("isFlagRead", "1");
            // Inserted before super.onCreate, so the row is in place before the application's own
            // start work runs.
            getContentResolver().insert(NOTES, values);
            super.onCreate();
        }
    }

    private static void clickUpdateRow(AboutUsActivity about) {
        ViewGroup body = about.findViewById(R.id.ioslikeui_settings_main);
        ListView rows = null;
        // Walks the body's children until it reaches the first list container; that list holds the
        // update row.
        for (int i = 0; rows == null; i++) {
            rows = body.getChildAt(i) instanceof IosLikeListContainer
                    ? ((IosLikeListContainer) body.getChildAt(i)).getListView() : null;
        }
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("update".equals(((ListEntry) rows.getAdapter().getItem(i)).getKey())) {
                // getView builds a fresh row view, so the click works even if the list has not
                // laid out its children; every row keyed "update" is clicked.
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
    }

    private static List<String> titles(Context context) {
        List<String> titles = new ArrayList<String>();
        // try-with-resources closes the cursor; "bID desc" puts the newest notice first.
        try (Cursor c = context.getContentResolver().query(NOTES, null, null, null, "bID desc")) {
            while (c.moveToNext()) {
                titles.add(c.getString(c.getColumnIndex("strTitle")));
            }
        }
        return titles;
    }

    private static String text(IosLikeDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (the requests run on their own threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s; the assertion after the loop fails the test if
        // the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
