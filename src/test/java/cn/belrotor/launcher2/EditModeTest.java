package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import mobi.espier.launcher6.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Edit mode (J4): a drag saves every moved icon, the tilt pages a drag, the delete emblem. */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {
    Context context;
    Activity launcher;
    Workspace workspace;
    private long down;

    /** The next test starts as a new process would. */
    @After
    public void newProcess() {
        SampleApps.newProcess();
    }

    @Before
    public void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Edit mode is static on Launcher, so it is reset here; a test that ended in edit mode
        // would otherwise start the next one in it.
        Launcher.setEditMode(false);
        SampleApps.install(context);
        // A finger on the screen: the views are in touch mode, as on a device.
        new Instrumentation().setInTouchMode(true);
        // The tilt paging below needs this switch on and an orientation sensor present; both are
        // in place before the Launcher is started. commit() writes synchronously, apply() would
        // not.
        context.getSharedPreferences("home_settings", 0).edit().putBoolean("sensor_switch", true).commit();
        // Without this sensor getDefaultSensor(TYPE_ORIENTATION) in the test has none to name in
        // the tilt event.
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        launcher = SampleApps.start(context, null);
        workspace = launcher.findViewById(R.id.workspace);
    }

    /** The point (dx, dy) of view v in the workspace's coordinates. */
    float[] at(View v, float dx, float dy) {
        // Pages lie side by side in the workspace, so x subtracts its horizontal scroll; y has no
        // scroll term. Example: layout left 1080, scrollX 1080, v left 20, dx 10 gives x 30.
        View layout = (View) v.getParent();
        return new float[] { layout.getLeft() - workspace.getScrollX() + v.getLeft() + dx,
                layout.getTop() + v.getTop() + dy };
    }

    void touch(int action, float[] p) {
        if (action == MotionEvent.ACTION_DOWN) {
            // Every event of a gesture carries the time of its ACTION_DOWN as its down time.
            down = SystemClock.uptimeMillis();
        }
        workspace.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[0], p[1], 0));
        // The 20 ms idle runs what the event posted and lets the clock move between events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    void tap(float[] p) {
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);
    }

    /** Picks v up and moves it in steps to the point `to`, then holds it there; no release. */
    void dragTo(View v, float[] to) {
        float[] from = at(v, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(MotionEvent.ACTION_DOWN, from);
        // Fourteen moves: f = min(i, 10) / 10 reaches the target at step 10 (step 5 is halfway),
        // and steps 11 to 14 hold it there for about 80 ms more.
        for (int i = 1; i <= 14; i++) {
            float f = Math.min(i, 10) / 10f;
            touch(MotionEvent.ACTION_MOVE, new float[] { from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f });
        }
    }

    /** Frames of the page animation (each draw computes the scroll). */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            // No draw runs here, so each frame calls computeScroll itself after 16 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            workspace.computeScroll();
        }
    }

    /** launcher.db's home-screen rows (title to {screen, cell}) once they match until. */
    Map<String, int[]> rows(Predicate<Map<String, int[]>> until) throws InterruptedException {
        Map<String, int[]> rows = rows();
        // At most 100 polls of 50 ms, about 5 s; the rows are returned even if unmet and the
        // caller's assertions fail then. Real sleeps let the database threads work.
        for (int i = 0; i < 100 && !until.test(rows); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            rows = rows();
        }
        return rows;
    }

    Map<String, int[]> rows() {
        Map<String, int[]> rows = new HashMap<>();
        // Rows are keyed by title, so a second row with the same title replaces the first.
        try (Cursor c = context.getContentResolver().query(FavoritesContract.favoritesUri, null,
                "container = ?", new String[] { "-100" }, null)) {
            while (c.moveToNext()) {
                rows.put(c.getString(c.getColumnIndexOrThrow("title")), new int[] {
                        c.getInt(c.getColumnIndexOrThrow("screen")), c.getInt(c.getColumnIndexOrThrow("cellX")) });
            }
        }
        return rows;
    }

    static List<String> cellTitles(CellLayout page) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page.getCellChildCount(); i++) {
            // Every cell child must carry an ItemInfo tag, or this cast throws.
            titles.add(((ItemInfo) page.getCellView(i).getTag()).getTitle());
        }
        return titles;
    }

    static String title(View v) {
        return ((ItemInfo) v.getTag()).getTitle();
    }

    @Test
    public void dragSavesBothCellsTiltPagesTheDragAndTheEmblemAsksForTheUninstall() throws Exception {
        CellLayout page = workspace.getScreen(0);
        View a = page.getCellView(1);
        View b = page.getCellView(3);
        float[] p = at(a, a.getWidth() / 2f, a.getHeight() / 2f);
        touch(MotionEvent.ACTION_DOWN, p);
        // A 1500 ms hold is a long press; it turns edit mode on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        touch(MotionEvent.ACTION_UP, p);
        assertTrue(Launcher.isEditMode());

        // A held at the edge of B's cell takes it; B moves up one cell. Both are saved.
        p = at(b, 12, b.getHeight() / 2f);
        dragTo(a, p);
        touch(MotionEvent.ACTION_UP, p);
        assertEquals(3, page.getCellIndex(a));
        assertEquals(2, page.getCellIndex(b));
        Map<String, int[]> rows = rows(r -> r.get(title(a))[1] == 3 && r.get(title(b))[1] == 2);
        assertEquals(3, rows.get(title(a))[1]);
        assertEquals(2, rows.get(title(b))[1]);
        java.util.Set<Integer> cells = new java.util.HashSet<>();
        for (int[] row : rows.values()) {
            // screen * 100 + cell is one number per cell while cells stay under 100: screen 2,
            // cell 5 gives 205. Equal sizes mean no two rows share a cell.
            cells.add(row[0] * 100 + row[1]);
        }
        assertEquals("one row per cell", rows.size(), cells.size());

        // A tilt during a drag pages it on; let go there, the icon is saved on that page.
        View c = page.getCellView(0);
        // The finger stays 30 px right of C's centre; the drag is not released before the tilt.
        p = at(c, c.getWidth() / 2f + 30, c.getHeight() / 2f);
        dragTo(c, p);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 0, 0, 45 }).build());
        // The idle and 60 frames of 16 ms give the page animation about 1.4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        frames(60);
        assertEquals(1, workspace.getCurrentScreen());
        // A move at the same point before the release, so the drop is taken on the new page.
        touch(MotionEvent.ACTION_MOVE, p);
        touch(MotionEvent.ACTION_UP, p);
        assertEquals(workspace.getScreen(1), c.getParent());
        // The page at workspace index 1 is saved with screen 2.
        assertEquals(2, rows(r -> r.get(title(c))[0] == 2).get(title(c))[0]);

        // After the drags paging left still reaches the widget and search pages.
        workspace.setCurrentScreen(-2);
        assertEquals(-2, workspace.getCurrentScreen());
        workspace.setCurrentScreen(0);

        // A tap on an app's emblem asks the system to uninstall it; a tap on its body does not.
        View d = page.getCellView(5);
        // (5, 5) is the icon's top-left corner, where the emblem is tapped.
        tap(at(d, 5, 5));
        Intent asked = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, asked.getAction());
        // The delete intent's data is a package: URI; its scheme-specific part is the package
        // name.
        assertEquals(((ItemInfo) d.getTag()).getIntent().getComponent().getPackageName(),
                asked.getData().getSchemeSpecificPart());
        tap(at(d, d.getWidth() / 2f, d.getHeight() / 2f));
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Back leaves edit mode; a new Launcher shows the same order.
        launcher.onBackPressed();
        assertFalse(Launcher.isEditMode());
        List<String> order = cellTitles(page);
        // The new Launcher reads launcher.db, so the saved order is awaited first.
        rows(r -> r.get(title(a))[1] == order.indexOf(title(a)));
        Activity again = SampleApps.start(context, null);
        assertEquals(order, cellTitles(((Workspace) again.findViewById(R.id.workspace)).getScreen(0)));
    }

    /** The uninstall an emblem asked for: the icons after the app's move up a cell, saved so. */
    @Test
    public void iconsAfterAnUninstalledAppMoveUpAndAreSaved() throws Exception {
        CellLayout page = workspace.getScreen(0);
        ((Launcher) launcher).onLongClick(workspace);
        View d = page.getCellView(5);
        tap(at(d, 5, 5));
        String pkg = shadowOf(launcher).getNextStartedActivity().getData().getSchemeSpecificPart();
        // The package leaves the shadow package manager and the removal broadcast is sent by hand.
        shadowOf(context.getPackageManager()).removePackage(pkg);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:" + pkg)));
        HomeScreenTest.waitFor(() -> d.getParent() == null);
        launcher.onBackPressed();
        List<String> order = cellTitles(page);
        // The last icon's saved cell equals its index only once the shift has been saved to the
        // end of the page.
        Map<String, int[]> rows = rows(r -> r.get(order.get(order.size() - 1))[1] == order.size() - 1);
        assertFalse(rows.containsKey(title(d)));
        for (String t : order) {
            assertEquals(t, order.indexOf(t), rows.get(t)[1]);
        }
    }
}
