package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import cn.belrotor.lib.BitmapPool;

import mobi.espier.launcher6.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Folders (J9): made by a drop on an icon, opened, closed, renamed, dissolved by a drag out; edit
 * mode drawn after a folder closed, and slow drags in it (J4, J29).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderTest {
    private final EditModeTest home = new EditModeTest();
    private Launcher launcher;
    private FolderLayout folderLayout;
    private View a;
    private View b;
    private String titleA;
    private String titleB;

    /** From the start: a long press, then icon A dropped on the middle of icon B below it. */
    @After
    public void newProcess() {
        home.newProcess();
    }

    @Before
    public void makeFolder() throws Exception {
        // Must run first: it installs the sample apps and starts the Launcher this class uses.
        home.start();
        launcher = (Launcher) home.launcher;
        folderLayout = launcher.findViewById(R.id.folder);
        CellLayout page = home.workspace.getScreen(0);
        a = page.getCellView(1);
        b = page.getCellView(5);
        titleA = EditModeTest.title(a);
        titleB = EditModeTest.title(b);
        float[] p = home.at(a, a.getWidth() / 2f, a.getHeight() / 2f);
        home.touch(MotionEvent.ACTION_DOWN, p);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        home.touch(MotionEvent.ACTION_UP, p);
        // B's middle, not its edge: a drop there makes a folder of A and B.
        p = home.at(b, b.getWidth() / 2f, b.getHeight() / 2f);
        home.dragTo(a, p);
        home.touch(MotionEvent.ACTION_UP, p);
        // Back leaves edit mode before each test starts.
        launcher.onBackPressed();
    }

    /** The rows of launcher.db as "title container" (folders as "title folder id"). */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = launcher.getContentResolver().query(FavoritesContract.favoritesUri, null, null, null, null)) {
            while (c.moveToNext()) {
                // itemType 2 marks a folder row; it is reported by its _id, the value its items
                // hold as their container.
                boolean folder = c.getInt(c.getColumnIndexOrThrow("itemType")) == 2;
                rows.add(c.getString(c.getColumnIndexOrThrow("title")) + " "
                        + (folder ? "folder " + c.getLong(c.getColumnIndexOrThrow("_id")) : c.getLong(c.getColumnIndexOrThrow("container"))));
            }
        }
        return rows;
    }

    List<String> rowsWhen(java.util.function.Predicate<List<String>> until) throws InterruptedException {
        List<String> rows = rows();
        for (int i = 0; i < 100 && !until.test(rows); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            rows = rows();
        }
        return rows;
    }

    /** The last frame drawn. */
    private Bitmap frame;

    /**
     * Frames drawn: the folder's open and close animations run with them. They read the window's
     * drawing clock, which only a device's window sets: the test sets it before each frame.
     */
    void frames(int n) throws Exception {
        View root = launcher.getWindow().getDecorView();
        // Platform internals read by reflection: a renamed field throws NoSuchFieldException. The
        // decor view must be attached, or info is null and getClass throws.
        java.lang.reflect.Field attach = View.class.getDeclaredField("mAttachInfo");
        attach.setAccessible(true);
        Object info = attach.get(root);
        java.lang.reflect.Field clock = info.getClass().getDeclaredField("mDrawingTime");
        clock.setAccessible(true);
        // One bitmap the size of the window; after the loop it holds the last frame for pixel
        // checks.
        frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Set after each 16 ms idle, so the animations see the time move on by one frame.
            clock.setLong(info, SystemClock.uptimeMillis());
            root.draw(canvas);
        }
    }

    CellLayout folderPage() {
        return (CellLayout) folderLayout.getCurrentView();
    }

    void open() throws Exception {
        // The pages come to rest before the tap; the frames after it play the open animation.
        frames(30);
        home.tap(home.at(b, b.getWidth() / 2f, b.getHeight() / 2f));
        frames(30);
    }

    @Test
    public void dropOnAnIconMakesAFolderThatOpensClosesAndKeepsItsNewName() throws Exception {
        FolderInfo folder = (FolderInfo) b.getTag();
        assertEquals(2, folder.getItemCount());
        // The leading space matches the "title container" format of rows().
        String id = " " + folder.getId();
        List<String> rows = rowsWhen(r -> r.contains(titleA + id) && r.contains(titleB + id));
        assertTrue(rows.toString(), rows.contains(folder.getTitle() + " folder" + id));
        assertTrue(rows.toString(), rows.contains(titleA + id) && rows.contains(titleB + id));

        open();
        assertTrue(launcher.isFolderOpen());
        List<String> shown = SampleApps.titles(folderPage());
        assertTrue(shown.toString(), shown.contains(titleA) && shown.contains(titleB));
        launcher.onBackPressed();
        frames(30);
        assertFalse(launcher.isFolderOpen());
        assertEquals(View.VISIBLE, home.workspace.getVisibility());

        // Renamed in edit mode: a long press in the open folder, a new name, back and back.
        open();
        // A long press in the open folder turns edit mode on.
        folderPage().performLongClick();
        assertTrue(Launcher.isEditMode());
        ((EditText) folderLayout.getChildAt(1)).setText("Games");
        // The first back is drawn out with frames; edit mode is off only after the second.
        launcher.onBackPressed();
        frames(30);
        launcher.onBackPressed();
        assertFalse(Launcher.isEditMode());
        rows = rowsWhen(r -> r.contains("Games folder" + id));
        assertTrue(rows.toString(), rows.contains("Games folder" + id));
        Activity again = SampleApps.start(launcher, null);
        assertTrue(SampleApps.labels(again).toString(), SampleApps.labels(again).get(1).contains("Games"));
    }

    @Test
    public void draggingOneOfTwoItemsOutDissolvesTheFolder() throws Exception {
        FolderInfo folder = (FolderInfo) b.getTag();
        open();
        folderPage().performLongClick();
        View item = folderPage().getCellView(0);
        String out = EditModeTest.title(item);
        View page = folderPage();
        // The item's centre in the folder layout's coordinates, both its scrolls taken off.
        float x = page.getLeft() - folderLayout.getScrollX() + item.getLeft() + item.getWidth() / 2f;
        float y = page.getTop() - folderLayout.getScrollY() + item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        folderLayout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 150 ms hold, far short of the 1500 ms press that started edit mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // Ten moves straight down, 20 ms apart, to 300 px above the folder layout's bottom, where
        // the item is let go.
        float bottom = folderLayout.getHeight() - 300;
        for (int i = 1; i <= 10; i++) {
            folderLayout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + (bottom - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        folderLayout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, bottom, 0));
        frames(30);
        assertFalse(launcher.isFolderOpen());
        String left = out.equals(titleA) ? titleB : titleA;
        String id = " " + folder.getId();
        // Dissolved: the folder row is gone and both items are saved on the home screen.
        List<String> rows = rowsWhen(r -> !r.contains(folder.getTitle() + " folder" + id) && r.contains(left + " -100"));
        assertFalse(rows.toString(), rows.contains(folder.getTitle() + " folder" + id));
        assertTrue(rows.toString(), rows.contains(out + " -100") && rows.contains(left + " -100"));
        List<String> onPage = SampleApps.titles(home.workspace.getScreen(0));
        assertTrue(onPage.toString(), onPage.contains(out) && onPage.contains(left));
        launcher.onBackPressed();
        assertFalse(Launcher.isEditMode());
    }

    /** Issue 22: after a move to the end of page 0, a new start shows the page and the folder in the same order. */
    @Test
    public void aNewStartKeepsTheOrderOfThePageAndTheFolder() throws Exception {
        CellLayout page = home.workspace.getScreen(0);
        View first = SampleApps.findIcon(page, "Camera");
        View last = page.getCellView(page.getCellChildCount() - 1);
        frames(30);
        // A finger held on Camera starts edit mode.
        float[] p = home.at(first, first.getWidth() / 2f, first.getHeight() / 2f);
        home.touch(MotionEvent.ACTION_DOWN, p);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        home.touch(MotionEvent.ACTION_UP, p);
        // 12 px inside the last icon's left edge, so Camera takes that cell instead of making a
        // folder.
        p = home.at(last, 12, last.getHeight() / 2f);
        home.dragTo(first, p);
        home.touch(MotionEvent.ACTION_UP, p);
        launcher.onBackPressed();
        List<String> order = EditModeTest.cellTitles(page);
        assertEquals(EditModeTest.title(first), order.get(order.size() - 1));
        home.rows(r -> r.get(EditModeTest.title(first))[1] == order.size() - 1);
        FolderInfo folder = (FolderInfo) b.getTag();
        List<String> inFolder = folder.getItems().stream().map(ItemInfo::getTitle).collect(Collectors.toList());
        // B, the icon dropped on, comes first in the folder; A follows.
        assertEquals(List.of(titleB, titleA), inFolder);
        // The restart reads launcher.db, so A's folder row is awaited first.
        rowsWhen(r -> r.contains(titleA + " " + folder.getId()));

        // Raised before the second start, so it runs with the flag set.
        LauncherModel.reloadNeeded = true;
        Activity again = SampleApps.start(launcher, null);
        CellLayout pageAgain = ((Workspace) again.findViewById(R.id.workspace)).getScreen(0);
        assertEquals(order, EditModeTest.cellTitles(pageAgain));
        // The folder is looked up at B's cell index on the page as the new start lays it out.
        FolderInfo folderAgain = (FolderInfo) pageAgain.getCellView(page.getCellIndex(b)).getTag();
        assertEquals(inFolder, folderAgain.getItems().stream().map(ItemInfo::getTitle).collect(Collectors.toList()));
    }

    /**
     * Edit mode after the folder closed, all the pool's bitmaps lent: an icon whose cache is the
     * bitmap lent longest ago asks for its shake frames and still draws them from that cache.
     */
    @Test
    public void iconsShakeAfterTheFolderClosesInEditModeWhenThePoolIsShort() throws Exception {
        open();
        folderPage().performLongClick();
        launcher.onBackPressed();
        frames(30);
        assertTrue(Launcher.isEditMode() && !launcher.isFolderOpen());
        // An icon draws its cache anew, then the other icons take the pool's 63 other bitmaps.
        CellLayout page = home.workspace.getScreen(0);
        BubbleTextView icon = (BubbleTextView) page.getCellView(0);
        // Destroyed, then rebuilt, so this icon's cache is the first of the pool's bitmaps lent.
        icon.destroyDrawingCache();
        icon.getDrawingCache();
        for (int i = 0; i < 63; i++) {
            // i % 8 spreads the 63 loans over cells 1 to 8: i = 8 lends to cell 1 again.
            BitmapPool.attach(BitmapPool.obtain((BubbleTextView) page.getCellView(1 + i % 8)));
        }
        // One draw, so the icon asks for its shake frames with the pool already lent out.
        icon.draw(new Canvas(Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888)));
        // It shakes: its pixels change from frame to frame.
        int[] at = new int[2];
        // The icon's place in the window, to cut its pixels from the full frame.
        icon.getLocationInWindow(at);
        Set<Integer> looks = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            frames(2);
            int[] px = new int[icon.getWidth() * icon.getHeight()];
            // The stride is the icon's width; the region must lie within the frame, or getPixels
            // throws.
            frame.getPixels(px, 0, icon.getWidth(), at[0], at[1], icon.getWidth(), icon.getHeight());
            // Two or more different hashes over the 20 samples mean the pixels changed.
            looks.add(Arrays.hashCode(px));
        }
        assertTrue("the icon shakes", looks.size() > 1);
    }

    /** Moves the finger from `from` to `to` in 20 steps, a frame drawn after each. */
    void slowly(float[] from, float[] to) throws Exception {
        for (int i = 1; i <= 20; i++) {
            home.touch(MotionEvent.ACTION_MOVE, new float[] { from[0] + (to[0] - from[0]) * i / 20,
                    from[1] + (to[1] - from[1]) * i / 20 });
            frames(1);
        }
    }

    boolean menuShown() {
        // menuDialog is null until a menu has first been made.
        return launcher.menuDialog != null && launcher.menuDialog.isShowing();
    }

    /**
     * Slow drags in edit mode, in a page and tilted on to the next, a frame drawn at each step:
     * no item menu opens over them; a finger held still on an icon opens it.
     */
    @Test
    public void slowDragsInEditModeOpenNoItemMenuAndAFingerHeldStillOpensIt() throws Exception {
        // The pages come to rest; a long press starts edit mode, a slow drag takes D's cell.
        frames(30);
        CellLayout page = home.workspace.getScreen(0);
        View c = page.getCellView(1);
        View d = page.getCellView(3);
        float[] from = home.at(c, c.getWidth() / 2f, c.getHeight() / 2f);
        float[] to = home.at(d, 12, d.getHeight() / 2f);
        home.touch(MotionEvent.ACTION_DOWN, from);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        home.touch(MotionEvent.ACTION_UP, from);
        // A new press after the one that started edit mode: this one drags.
        home.touch(MotionEvent.ACTION_DOWN, from);
        slowly(from, to);
        assertFalse(menuShown());
        home.touch(MotionEvent.ACTION_UP, to);
        assertEquals(3, page.getCellIndex(c));

        // Past the touch slop, then held there while the tilt pages the drag on.
        from = home.at(c, c.getWidth() / 2f, c.getHeight() / 2f);
        // Three touch slops to the left, well past the slop, so the finger counts as moving, not
        // held still.
        to = new float[] { from[0] - 3 * ViewConfiguration.get(launcher).getScaledTouchSlop(), from[1] };
        home.touch(MotionEvent.ACTION_DOWN, from);
        slowly(from, to);
        SensorManager sensors = (SensorManager) launcher.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 0, 0, 45 })
                .build());
        frames(60);
        assertEquals(1, home.workspace.getCurrentScreen());
        assertFalse(menuShown());
        // The position is sent again before the release, so the drop is taken on page 1.
        home.touch(MotionEvent.ACTION_MOVE, to);
        home.touch(MotionEvent.ACTION_UP, to);
        assertEquals(home.workspace.getScreen(1), c.getParent());

        View e = home.workspace.getScreen(1).getCellView(1);
        float[] still = home.at(e, e.getWidth() / 2f, e.getHeight() / 2f);
        home.touch(MotionEvent.ACTION_DOWN, still);
        // 100 ms past the long-press timeout with no move: the item menu opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertTrue(menuShown());
        home.touch(MotionEvent.ACTION_UP, still);
    }

    /**
     * A folder of ten items: open in edit mode on its second screen, a tap on the title's clear
     * icon clears the title; closed, in edit mode again, it draws right after its text size
     * changed (its title's layout dropped until the next draw or measure).
     */
    @Test
    public void aFolderOfTenItemsClearsItsTitleOnItsSecondScreenAndDrawsInEditMode() throws Exception {
        CellLayout page = home.workspace.getScreen(0);
        frames(30);
        View first = page.getCellView(0);
        float[] p = home.at(first, first.getWidth() / 2f, first.getHeight() / 2f);
        home.touch(MotionEvent.ACTION_DOWN, p);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        home.touch(MotionEvent.ACTION_UP, p);
        // Each drop adds one item; at most 12 tries, stopping once the folder holds ten.
        for (int i = 0; i < 12 && ((FolderInfo) b.getTag()).getItemCount() < 10; i++) {
            frames(30);
            // The icon below the folder, or above it: dragged straight up or down it moves past no other.
            int below = page.getCellIndex(b) + Launcher.cellCountX;
            // The row below is one cellCountX on; if that is past the last cell, one row above is
            // taken (below - 2 * cellCountX). Example: cellCountX 4, folder at 5, 8 cells: below
            // is 9, so cell 1.
            View c = page.getCellView(below < page.getCellChildCount() ? below : below - 2 * Launcher.cellCountX);
            p = home.at(b, b.getWidth() / 2f, b.getHeight() / 2f);
            home.dragTo(c, p);
            home.touch(MotionEvent.ACTION_UP, p);
        }
        launcher.onBackPressed();
        open();
        folderPage().performLongClick();
        // The folder's second screen, reached without animation; it exists only with enough items.
        folderLayout.snapToScreen(1, 0, false);
        frames(30);
        assertEquals(1, folderLayout.getCurrentScreen());
        // A private field read by reflection; renaming it throws NoSuchFieldException.
        java.lang.reflect.Field field = FolderLayout.class.getDeclaredField("clearRect");
        field.setAccessible(true);
        android.graphics.Rect clear = (android.graphics.Rect) field.get(folderLayout);
        float x = clear.exactCenterX();
        // Only the vertical scroll is taken off the rectangle's centre.
        float y = clear.exactCenterY() - folderLayout.getScrollY();
        long down = SystemClock.uptimeMillis();
        folderLayout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down, at the same point: a tap.
        folderLayout.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("", ((EditText) folderLayout.getChildAt(1)).getText().toString());
        launcher.onBackPressed();
        frames(30);
        launcher.onBackPressed();
        assertFalse(launcher.isFolderOpen());
        // Back in edit mode the folder, of nine items or more, plays its expand frames.
        frames(30);
        first = page.getCellView(0);
        p = home.at(first, first.getWidth() / 2f, first.getHeight() / 2f);
        home.touch(MotionEvent.ACTION_DOWN, p);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        home.touch(MotionEvent.ACTION_UP, p);
        BubbleTextView folder = (BubbleTextView) b;
        // A new text size drops the title's layout until the next draw or measure; the draw right
        // after must not need it.
        folder.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 41.5f);
        folder.draw(new Canvas(Bitmap.createBitmap(folder.getWidth(), folder.getHeight(), Bitmap.Config.ARGB_8888)));
        launcher.onBackPressed();
    }
}
