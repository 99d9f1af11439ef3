/*
 * Robolectric starts the HOME activity on installed sample apps before each test and checks it
 * through real view calls and posted messages. Covered are the icons shown on the pages, a tap
 * launching an app, a swipe paging on, backup and restore through the main handler, a two-finger
 * spread opening the garden, and the garden's pattern lock. Touch input is built as MotionEvents,
 * including multi-pointer ones. Work done on other threads is awaited with waitFor, which polls
 * and runs the main looper.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import mobi.espier.launcher6.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import cn.belrotor.launcher2.garden.GardenView;
import cn.belrotor.launcher2.util.LockPatternView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (J1), a tap on an icon (J2) and paging (J3), from the HOME activity. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Activity launcher;
    private Workspace workspace;

    /**
     * Each test installs the sample apps and starts a fresh launcher, then keeps its workspace for
     * the touches.
     */
    @Before
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SampleApps.install(context);
        launcher = SampleApps.start(context, null);
        workspace = launcher.findViewById(R.id.workspace);
    }

    @Test
    public void startShowsTheAppsOnPageZeroAndTheDock() {
        List<String> page0 = SampleApps.titles(workspace.getScreen(0));
        // Only sample-app labels are counted, so other titled items on page 0 do not help reach
        // ten.
        page0.retainAll(Arrays.asList(SampleApps.LABELS));
        assertTrue(SampleApps.labels(launcher).toString(), page0.size() >= 10);
        assertTrue(SampleApps.titles(workspace.getScreen(-1)).size() > 0);
        for (int i = 0; i < workspace.getScreen(0).getCellChildCount(); i++) {
            assertNotNull(((BubbleTextView) workspace.getScreen(0).getCellView(i)).getIconDrawable());
        }
    }

    @Test
    public void tapStartsTheApp() {
        View icon = workspace.getScreen(0).getCellView(0);
        Intent expected = ((ItemInfo) icon.getTag()).getIntent();
        icon.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(expected.getComponent(), started.getComponent());
    }

    @Test
    public void flingMovesToTheNextPage() {
        assertTrue(workspace.getScreenCount() > 1);
        int width = workspace.getWidth();
        long t = SystemClock.uptimeMillis();
        float y = workspace.getHeight() / 2f;
        // The swipe starts at 80% of the width. Five moves step 12% left each, 10 ms apart, so
        // move 5 is at 0.8 - 0.6 = 20%. It lifts at 60 ms: 60% of the width in 60 ms.
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.8f, y, 0));
        for (int i = 1; i <= 5; i++) {
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    width * (0.8f - 0.12f * i), y, 0));
        }
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, width * 0.2f, y, 0));
        // Frames: each draw steps the page animation.
        View root = launcher.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            // Each 16 ms idle is followed by a draw, and the draw advances the scroll. Sixty
            // frames give the snap about 960 ms of clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
        assertEquals(1, workspace.getCurrentScreen());
    }

    @Test
    public void backupThenRestoreThroughTheMainHandlerRestartsOnTheRestoredScreen() throws Exception {
        Launcher home = (Launcher) launcher;
        home.getMainHandler().sendEmptyMessage(18);
        // waitFor gives up after 100 polls without failing, so a backup that never appears shows
        // up in the asserts below.
        waitFor(() -> HomeBackup.backupFile("espier_launcher_backup").exists());
        home.getMainHandler().sendEmptyMessage(17);
        // peek does not consume the started intent, so getNextStartedActivity further down still
        // returns it.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(launcher.getString(R.string.settings_restore_icon_config), ShadowToast.getTextOfLatestToast());
        assertEquals(Launcher.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, launcher.getSharedPreferences("home_settings", 0).getInt("icon_config_restore", 0));
    }

    @Test
    public void twoFingersMovingApartOpenTheGardenAndCloseFolderOrGardenHidesIt() {
        int x = workspace.getWidth() / 2;
        int y = workspace.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Pointer index 1, moved into the action's index bits, makes the POINTER_DOWN and
        // POINTER_UP below refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        workspace.dispatchTouchEvent(twoFingers(t, t, MotionEvent.ACTION_DOWN, 1, x, y, 0));
        workspace.dispatchTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, 2, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // The fingers sit 80 + 2 × spread apart: 80 px at the start, and 80 + 2 × 150 = 380 px
            // at step 5 and at the lift.
            workspace.dispatchTouchEvent(twoFingers(t, t + 10 + i * 10, MotionEvent.ACTION_MOVE, 2, x, y, i * 30));
        }
        workspace.dispatchTouchEvent(twoFingers(t, t + 70, MotionEvent.ACTION_POINTER_UP | second, 2, x, y, 150));
        GardenView garden = launcher.findViewById(R.id.garden);
        assertEquals(View.VISIBLE, garden.getVisibility());
        assertEquals(2, garden.getState());
        // Closing animates with the window's drawing clock, which a test does not run: the garden
        // is seen turning to its hiding state.
        ((Launcher) launcher).closeFolderOrGarden();
        assertEquals(1, garden.getState());
    }

    @Test
    public void theGardensLockOpensWithItsPatternOnly() {
        launcher.getSharedPreferences("home_settings", 0).edit().putBoolean("garden_switch", true)
                .putBoolean("hide_password_switch", false).commit();
        // The cells are numbered 0 to 8 row by row, so this is the top row and then the middle
        // cell of the right column.
        Launcher.guardController.getLockState().setPattern(Arrays.asList(0, 1, 2, 5));
        GardenView garden = launcher.findViewById(R.id.garden);
        ((Launcher) launcher).handleTwoFingerSwipe();
        shadowOf(Looper.getMainLooper()).idle();
        LockPatternView pattern = garden.findViewById(R.id.lockPattern);
        // The guard is the pattern view's grandparent; its visibility is what the test reads as
        // locked or open.
        View guard = (View) pattern.getParent().getParent();
        // Three of the four cells, in the right order, still leave the guard shown.
        drawPattern(pattern, 0, 1, 2);
        assertEquals(View.VISIBLE, guard.getVisibility());
        drawPattern(pattern, 0, 1, 2, 5);
        assertEquals(View.INVISIBLE, guard.getVisibility());
    }

    /** A finger through the centres of the cells (0-8, row by row). */
    private static void drawPattern(LockPatternView view, int... cells) {
        view.resetPattern();
        long t = SystemClock.uptimeMillis();
        // The width sets both the column and the row size, so cells are taken as square. With a
        // width of 300, cell 5 is touched at (250, 150).
        float third = view.getWidth() / 3f;
        // The loop runs one step past the cells: Math.min repeats the last cell for the ACTION_UP.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action,
                    third * (cell % 3 + 0.5f), third * (cell / 3 + 0.5f), 0));
        }
    }

    /** Two fingers above and below (x, y), each spread further away. */
    private static MotionEvent twoFingers(long down, long t, int action, int count, int x, int y, int spread) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x;
            // Pointer 0 is placed above the centre and pointer 1 below it, each 40 px plus the
            // spread away.
            coords[i].y = i == 0 ? y - 40 - spread : y + 40 + spread;
        }
        // Besides the pointers, the event has no meta or button state, a precision of 1 on both
        // axes, device 0, no edge or event flags, and a touchscreen source.
        return MotionEvent.obtain(down, t, action, count, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** The loader and the database work on their own threads. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each poll sleeps 50 ms and then runs the main looper, so that results posted back from
        // other threads are delivered. After 100 polls, about 5 s, it returns whether or not the
        // condition holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
