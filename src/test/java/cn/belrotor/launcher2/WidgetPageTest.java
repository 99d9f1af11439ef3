/*
 * Drives the launcher's widget page under Robolectric. install() registers a clock widget provider
 * whose minimum size is 2 x 2 cells, plus two shortcut makers. Each test starts a Launcher through
 * SampleApps and acts on it with menu clicks, dialog rows, simulated activity results and raw
 * touch events, then checks the views and the favorites rows that row() reads back. storeWidget()
 * seeds the database before start(), so a test sees what a new Launcher loads, and newProcess()
 * runs after every test so no test depends on another.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;

import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;

import mobi.espier.launcher6.R;

/** The widget page (J10): add, restore, move and delete a widget; the add dialog's other rows; the browser choice. */
@RunWith(RobolectricTestRunner.class)
public class WidgetPageTest {
    /**
     * Provider of the test widget: install() registers it, and addWidget() and storeWidget() bind
     * widget ids to it.
     */
    private static final ComponentName PROVIDER = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
    private Context context;
    /**
     * Shadow of the app's AppWidgetManager, used to add the provider and to bind ids as the system
     * would.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void install() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SampleApps.install(context);
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        // The provider needs an activity entry so that providerInfo has something to point at.
        ActivityInfo receiver = pm.addActivityIfNotPresent(PROVIDER);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = PROVIDER;
        info.providerInfo = receiver;
        info.minWidth = 200;  // 2 x 2 cells of 160 px
        info.minHeight = 200;
        // Horizontal resizing only; the edit-mode test widens the widget by one cell.
        info.resizeMode = AppWidgetProviderInfo.RESIZE_HORIZONTAL;
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        widgets.addInstalledProvider(info);
        // Two activities answering ACTION_CREATE_SHORTCUT are the makers the shortcut row must
        // list, which is why that test expects a count of 2.
        for (String maker : new String[] { "Contact", "Bookmark" }) {
            ComponentName cn = new ComponentName("com.example." + maker.toLowerCase(), "com.example.MakeShortcut");
            ActivityInfo a = pm.addActivityIfNotPresent(cn);
            // The label goes on the application info rather than on the activity.
            a.applicationInfo.nonLocalizedLabel = maker;
            pm.addIntentFilterForActivity(cn, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        }
    }

    /** The next test starts as a new process would. */
    @After
    public void newProcess() {
        SampleApps.newProcess();
    }

    /**
     * SampleApps.start is given no extra intent; the result is cast to Launcher for its edit-mode,
     * screen and dialog queries.
     */
    private Launcher start() throws Exception {
        return (Launcher) SampleApps.start(context, null);
    }

    /** Opens the add-item dialog from the options menu and taps a row. */
    private static void addItemRow(Launcher launcher, int row) {
        // Menu item 1 opens the add-item dialog. In these tests row 0 is the shortcut row, row 1
        // the widget row and row 3 the wallpaper row.
        shadowOf(launcher).clickMenuItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        // Idling runs whatever the row click posted, such as starting the picker, before the
        // caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The widget row: the picker (played here, as the system's picker binds the id) returns it. */
    private int addWidget(Launcher launcher) {
        addItemRow(launcher, 1);
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        // The launcher allocates the id and puts it in the pick intent; -1 would mean it is
        // missing.
        int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // Bound before the result is delivered, as the system's picker does, so the launcher finds
        // a provider behind the id.
        widgets.bindAppWidgetId(id, PROVIDER);
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        return id;
    }

    /** screen, cellX, cellY, spanX, spanY of the widget's row, or null. */
    private int[] row(int appWidgetId) {
        // Looks up the favorites row by appWidgetId; the five columns come back in the order
        // requested.
        try (Cursor c = context.getContentResolver().query(FavoritesContract.favoritesUri,
                new String[] { "screen", "cellX", "cellY", "spanX", "spanY" }, "appWidgetId=?",
                new String[] { String.valueOf(appWidgetId) }, null)) {
            // Only the first match is read. The result is null when no row exists, which the
            // delete checks wait for.
            return c.moveToFirst() ? new int[] { c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4) } : null;
        }
    }

    /**
     * Takes the first child of the given widget page as the widget, so it suits pages holding a
     * single view; it returns null when the page is missing or empty.
     */
    private static View widgetView(Launcher launcher, int page) {
        Workspace workspace = launcher.findViewById(R.id.workspace);
        WidgetGroupContainer container = (WidgetGroupContainer) workspace.getWidgetContainer();
        ViewGroup group = (ViewGroup) container.getPageAt(page);
        return group == null || group.getChildCount() == 0 ? null : group.getChildAt(0);
    }

    /**
     * launcher.db as a new Launcher finds it: on the second widget page an app at cell 0,0 and a
     * widget (bound id 7) at cell 1,2, 3 x 1.
     */
    private void storeWidget() {
        // Id 7 is bound before the rows are written, so the loader can show a working widget for
        // it.
        widgets.bindAppWidgetId(7, PROVIDER);
        // An item built from the mail app's launch intent becomes the shortcut at cell 0,0.
        ItemInfo app = ((LauncherApplication) context).getDataManager().createItem(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.example.mail", "com.example.mail.MainActivity"));
        LauncherAppWidgetInfo item = new LauncherAppWidgetInfo(new Intent().setComponent(PROVIDER));
        item.setAppWidgetId(7);
        item.setCellY(2);
        item.setSpanX(3);
        item.setSpanY(1);
        ContentValues appRow = new ContentValues();
        app.setCellY(0);
        // The two writeValues calls share their first two arguments and differ only in the last: 0
        // for the app and 1 for the widget.
        app.writeValues(appRow, -100, -101, 0);
        ContentValues row = new ContentValues();
        item.writeValues(row, -100, -101, 1);
        // Both rows are inserted before start(), so the Launcher reads them on its first load.
        context.getContentResolver().insert(FavoritesContract.favoritesUriNoNotify, appRow);
        context.getContentResolver().insert(FavoritesContract.favoritesUriNoNotify, row);
    }

    @Test
    public void widgetRowAddsTheWidgetToTheWidgetPageAndItsRow() throws Exception {
        Launcher launcher = start();
        int id = addWidget(launcher);
        View view = widgetView(launcher, 0);
        assertEquals(id, ((LauncherAppWidgetInfo) view.getTag()).getAppWidgetId());
        // Adding leaves the launcher on screen -1, the same screen the list-mode test switches to
        // before touching its widget.
        assertEquals(-1, launcher.getCurrentScreen());
        // A minWidth and minHeight of 200 px with 160 px cells need two cells each, so the new
        // widget lands at 0,0 spanning 2 x 2.
        assertEquals("widget page 0, cell 0,0, 2 x 2", "[-100, 0, 0, 2, 2]", Arrays.toString(row(id)));
    }

    @Test
    public void aStoredWidgetAndAShortcutShowAtTheirPlacesOnTheWidgetPage() throws Exception {
        storeWidget();
        Launcher launcher = start();
        WidgetGroupContainer pages = (WidgetGroupContainer) ((Workspace) launcher.findViewById(R.id.workspace))
                .getWidgetContainer();
        // Loading is asynchronous, so the test waits until a second page exists and holds both
        // stored items.
        LoaderTest.waitFor(() -> pages.getPageCount() > 1 && ((ViewGroup) pages.getPageAt(1)).getChildCount() == 2);
        ViewGroup page = (ViewGroup) pages.getPageAt(1);
        // Child 0 is the shortcut and child 1 the widget.
        assertEquals("com.example.mail", ((ItemInfo) page.getChildAt(0).getTag()).getIntent().getComponent().getPackageName());
        AppWidgetHostView shown = (AppWidgetHostView) page.getChildAt(1);
        assertEquals(7, shown.getAppWidgetId());
        WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) shown.getLayoutParams();
        // The layout params must carry the stored cell and span, not the provider's 2 x 2 minimum.
        assertEquals("[1, 2, 3, 1]", Arrays.toString(new int[] { lp.cellX, lp.cellY, lp.spanX, lp.spanY }));
        assertEquals("the start stays on page 0", 0, launcher.getCurrentScreen());
    }

    @Test
    public void inEditModeAWidgetIsDraggedResizedAndDeleted() throws Exception {
        Launcher launcher = start();
        int id = addWidget(launcher);
        // Advances the main looper clock by 100 ms so posted and delayed work runs before sizes
        // and positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Workspace workspace = launcher.findViewById(R.id.workspace);
        View view = widgetView(launcher, 0);
        // The widget spans 2 x 2, so half its size is one cell; every later coordinate is
        // expressed in these cell units.
        int cellW = view.getWidth() / 2;
        int cellH = view.getHeight() / 2;
        int[] at = place(workspace, view);
        long t = SystemClock.uptimeMillis();
        // The touch goes down 10 px inside the widget, then the long click picks it up and enters
        // edit mode.
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        assertTrue(view.performLongClick());
        assertTrue(Launcher.isEditMode());
        // Four moves of 3/10 cell each drag it 1.2 cells diagonally; with cellW 160, x advances 48
        // px per step to +192, and the UP below repeats that final point.
        for (int i = 1; i <= 4; i++) {
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    at[0] + 10 + i * cellW * 3 / 10, at[1] + 10 + i * cellH * 3 / 10, 0));
        }
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP,
                at[0] + 10 + cellW * 6 / 5, at[1] + 10 + cellH * 6 / 5, 0));
        // A drop 1.2 cells from 0,0 must save the widget at cell 1,1.
        LoaderTest.waitFor(() -> row(id)[1] == 1 && row(id)[2] == 1);

        // Its right handle (mid right edge) pulled one cell wider; back ends the drag and saves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The widget now starts one cell right of and below at. Its right edge is therefore at
        // at[0] + 3 cells (2 px inside is used), and its vertical middle is at at[1] + 1 + 1
        // cells.
        int right = at[0] + 3 * cellW - 2;
        int middle = at[1] + 2 * cellH;
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_DOWN, right, middle, 0));
        // The handle is pulled in four quarter-cell steps and released a full cell further right,
        // so spanX goes from 2 to 3.
        for (int i = 1; i <= 4; i++) {
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 120 + i * 20, MotionEvent.ACTION_MOVE, right + i * cellW / 4, middle, 0));
        }
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, right + cellW, middle, 0));
        // Back ends the drag and edit mode; the save shows up as spanX 3 in the row.
        launcher.onBackPressed();
        LoaderTest.waitFor(() -> row(id)[3] == 3);
        assertFalse(Launcher.isEditMode());

        // Picked up again, a tap on its delete icon (its top left corner) removes it and its row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // at still holds the original position, so the widget's top left corner is now at plus one
        // cell, and the tap lands 4 px inside it.
        assertTrue(view.performLongClick());
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, at[0] + cellW + 4, at[1] + cellH + 4, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, at[0] + cellW + 4, at[1] + cellH + 4, 0));
        LoaderTest.waitFor(() -> row(id) == null);
        // The deleted widget's view must be gone from page 0 as well as its row.
        assertEquals(null, widgetView(launcher, 0));
        launcher.onBackPressed();
        assertFalse(Launcher.isEditMode());
    }

    /** Where view's top left corner lies in workspace's touch coordinates. */
    private static int[] place(View workspace, View view) {
        // Both locations are window coordinates, and their difference is the offset in workspace's
        // own coordinates that dispatchTouchEvent expects. For example, workspace at 0,100 and
        // view at 20,340 give 20,240.
        int[] w = new int[2];
        int[] v = new int[2];
        workspace.getLocationInWindow(w);
        view.getLocationInWindow(v);
        return new int[] { v[0] - w[0], v[1] - w[1] };
    }

    @Test
    public void listModeShowsTheStoredWidgetInTheListAndDeletesIt() throws Exception {
        // Mode 2 puts the workspace in list mode, where the container is a WidgetScrollContainer
        // as the cast below requires. commit() writes the value before the Launcher reads it.
        context.getSharedPreferences("home_settings", 0).edit().putInt("widget_layer_mode", 2).commit();
        storeWidget();
        Launcher launcher = start();
        Workspace workspace = launcher.findViewById(R.id.workspace);
        ViewGroup list = ((WidgetScrollContainer) workspace.getWidgetContainer()).getWidgetLayout();
        // Once loading finishes, the list holds two views, and the widget is the second.
        LoaderTest.waitFor(() -> list.getChildCount() == 2);
        AppWidgetHostView view = (AppWidgetHostView) list.getChildAt(1);
        assertEquals(7, view.getAppWidgetId());

        // Picked up there, a tap on its delete icon removes it and its row.
        workspace.setCurrentScreen(-1);
        // The switch to screen -1 and the 100 ms that follow come before the widget's position is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = place(workspace, view);
        assertTrue(view.performLongClick());
        long t = SystemClock.uptimeMillis();
        // The tap goes 4 px inside the widget's top left corner, where the delete icon sits.
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 4, at[1] + 4, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 4, at[1] + 4, 0));
        LoaderTest.waitFor(() -> row(7) == null);
        // Only the widget's view is removed; the list's other child stays.
        assertEquals(1, list.getChildCount());
        launcher.onBackPressed();
    }

    @Test
    public void shortcutRowListsTheShortcutMakersAndThePickedOnesShortcutLandsOnAPage() throws Exception {
        Launcher launcher = start();
        addItemRow(launcher, 0);
        ListAdapter makers = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // These are the two makers registered in install().
        assertEquals(2, makers.getCount());
        // Picks the second maker, which must start an ACTION_CREATE_SHORTCUT request for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult create = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, create.intent.getAction());
        Intent target = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://example.com/"));
        // Delivers the shortcut a maker would return: a VIEW intent with the name "Example".
        shadowOf(launcher).receiveResult(create.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example"));
        shadowOf(Looper.getMainLooper()).idle();
        // The assert message lists every label, so a failure shows what was added instead.
        assertTrue(SampleApps.labels(launcher).toString(), SampleApps.labels(launcher).toString().contains("Example"));
    }

    @Test
    public void wallpaperRowReachesTheChooserAndAPickSetsTheWallpaper() throws Exception {
        Launcher launcher = start();
        addItemRow(launcher, 3);
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        // The chooser wraps the set-wallpaper intent, which must resolve to the app's own
        // WallpaperChooser.
        Intent set = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ActivityInfo answer = context.getPackageManager().resolveActivity(set, 0).activityInfo;
        assertEquals(WallpaperChooser.class.getName(), answer.name);
        WallpaperChooser activity = Robolectric.buildActivity(WallpaperChooser.class, set).setup().get();
        GridView grid = activity.findViewById(R.id.wallpaper_grid);
        // wallpaperResource is a static that outlives each test, so it is reset here; the
        // assertion then proves that this click set it.
        WallpaperManagerShadow.wallpaperResource = 0;
        // Grid item 1 must set wallpaper_green, and the chooser finishes after the pick.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(R.drawable.wallpaper_green, WallpaperManagerShadow.wallpaperResource);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browserShortcutRowListsTheBrowsersAndAddsThePickedOne() throws Exception {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        // Two activities that handle VIEW for http count as browsers, so the dialog must list
        // exactly 2.
        for (String browser : new String[] { "Surf", "Roam" }) {
            ComponentName cn = new ComponentName("com.example." + browser.toLowerCase(), "com.example.Browse");
            pm.addActivityIfNotPresent(cn).nonLocalizedLabel = browser;
            IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
            web.addDataScheme("http");
            pm.addIntentFilterForActivity(cn, web);
        }
        Launcher launcher = start();
        IosLikeSettingActivity settings = Robolectric.setupActivity(IosLikeSettingActivity.class);
        LinearLayout body = settings.findViewById(R.id.ioslikeui_settings_main);
        // The settings body's third child holds the shortcut list; its row 0 opens the browser
        // choice.
        ListView shortcuts = ((IosLikeListContainer) body.getChildAt(2)).getListView();
        shortcuts.performItemClick(shortcuts.getChildAt(0), 0, 0);
        ListAdapter browsers = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals(2, browsers.getCount());
        // The picked title is read from the adapter, so the check does not depend on the order the
        // browsers come in.
        String picked = ((ShortcutItem) browsers.getItem(1)).title;
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SampleApps.labels(launcher).toString(), SampleApps.labels(launcher).toString().contains(picked));
    }

    @Test
    public void aRowPickedInTheAddItemDialogLeavesItNotShowing() throws Exception {
        Launcher launcher = start();
        // The menu is opened directly, not through addItemRow, so the flag can be checked while
        // the dialog is showing.
        shadowOf(launcher).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.addItemDialogShowing);
        // Picking any row, here row 2, must clear the flag.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(launcher.addItemDialogShowing);
    }
}
