/*
 * Drives the HOME launcher under Robolectric through its item menu. Each test takes a sample app
 * icon from page 0, opens the menu with a long press and then a held press on the workspace, and
 * clicks a menu row by its label. Results are checked on screen and in the provider's favorites,
 * applock and custom icon tables, polling where the database write lands later than the view
 * change. The designer tests build the designer and its sub-screens as real activities and pass
 * each result back under the request intent that started it, parceling intents on the way. Setup
 * installs the sample set, and teardown resets edit mode and the static model so each test starts
 * fresh.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.launcher2.garden.GardenView;
import cn.belrotor.launcher2.ui.ios.IosLikeIconDesignerActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeIconOriginalIconActivity;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import mobi.espier.launcher6.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The item menu (J29), its icon designer (J21) and hiding an app in the garden (J11), from the HOME activity. */
@RunWith(RobolectricTestRunner.class)
public class ItemMenuTest {
    /**
     * Reassigned when a test restarts the launcher, so the helpers read whichever instance is
     * current.
     */
    private Launcher launcher;
    /**
     * The page container the icon lookups and the synthetic presses go through; it belongs to one
     * launcher instance.
     */
    private Workspace workspace;
    /** The designer the item menu started last. */
    private ShadowActivity.IntentForResult designing;

    @Before
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Installed before the launcher starts, so its first load finds the sample apps.
        SampleApps.install(context);
        // Shortcuts here go to the icon pages (position 1; 0, the widget pages: ShortcutPositionTest).
        SettingsHelper.getInstance(context).getPreferences().edit().putInt("shortcut_position", 1).commit();
        launcher = (Launcher) SampleApps.start(context, null);
        workspace = launcher.findViewById(R.id.workspace);
    }

    /** Edit mode and the loaded model are statics: the next test starts as a new process would. */
    @After
    public void leaveEditMode() {
        launcher.onBackPressed();
        SampleApps.newProcess();
    }

    /** On the pages a long press starts edit mode; in edit mode (and in the garden) it opens the menu. */
    private AtomItemInfo openMenu(View icon) {
        // Outside edit mode the first long press only switches into edit mode; the check right
        // after confirms that no menu came up yet. Garden icons skip this step.
        if (!Launcher.isEditMode() && !(icon.getParent() instanceof GardenCellLayout)) {
            assertTrue(icon.performLongClick());
            assertTrue(launcher.menuDialog == null || !launcher.menuDialog.isShowing());
        }
        // Garden icons open the menu on a long click, while page icons in edit mode need a held
        // press delivered through the workspace's own touch handling.
        if (icon.getParent() instanceof GardenCellLayout) {
            assertTrue(icon.performLongClick());
        } else {
            press(icon);
        }
        assertTrue(launcher.menuDialog.isShowing());
        // The tag is returned so callers can look up the item's stored row by its id.
        return (AtomItemInfo) icon.getTag();
    }

    /** The n-th icon of page 0 that starts one of the sample apps. */
    private View appIcon(int n) {
        CellLayout page = workspace.getScreen(0);
        for (int i = 0; i < page.getCellChildCount(); i++) {
            // Items without an intent or without a component are passed over.
            Intent intent = ((ItemInfo) page.getCellView(i).getTag()).getIntent();
            // Because of the short-circuit, n is counted down only for matching icons: with n = 1,
            // the first sample icon takes n to 0 and the second one is returned.
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getPackageName().startsWith("com.example.") && n-- == 0) {
                return page.getCellView(i);
            }
        }
        // The launcher's labels go into the failure message to show what page 0 held instead.
        throw new AssertionError("no app icon " + SampleApps.labels(launcher));
    }

    /** A finger held still on the icon's middle, as the workspace gets it. */
    private void press(View icon) {
        int[] at = new int[2];
        int[] ws = new int[2];
        icon.getLocationInWindow(at);
        workspace.getLocationInWindow(ws);
        // Coordinates are made relative to the workspace, because that is where the event is
        // dispatched. For example, an icon at window x 300 with the workspace at x 0 and an icon
        // width of 120 gives x = 300 - 0 + 60 = 360.
        float x = at[0] - ws[0] + icon.getWidth() / 2f;
        float y = at[1] - ws[1] + icon.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the main looper past the long-press timeout lets the workspace's pending
        // long-press work run while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The up event ends the gesture at the same point; 700 ms only gives it a later event
        // time.
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the up event posted, so the menu is showing when openMenu checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickRow(int labelId) {
        // The menu's rows live in a ListView somewhere inside the dialog window, found by
        // searching the decor view.
        ListView list = findList(launcher.menuDialog.getWindow().getDecorView());
        String label = launcher.getString(labelId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are compared to the resource string with equals, so this only
            // works while the menu's items are the label strings themselves.
            if (label.equals(list.getAdapter().getItem(i))) {
                // Each click gets a freshly made row view, with i as both position and id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Lets the work the click posted (dialogs, toasts, activity starts) run before the
                // caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Depth-first search in child order that returns the first ListView it meets, or null if the
     * tree holds none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private String stored(AtomItemInfo item, String column) {
        // Reads a single column of the item's favorites row, matched by _id, as a string.
        try (Cursor c = launcher.getContentResolver().query(FavoritesContract.favoritesUri,
                new String[] { column }, "_id=?", new String[] { String.valueOf(item.getId()) }, null)) {
            // Gives null when no row matches, so a waitFor comparing against a literal just keeps
            // polling.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void menuRenamesReviewsAndAddsAShortcut() throws Exception {
        BubbleTextView icon = (BubbleTextView) appIcon(0);
        AtomItemInfo item = openMenu(icon);
        clickRow(R.string.rename_button);
        // The rename prompt is the dialog opened most recently.
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findEdit(rename.getWindow().getDecorView())).setText("Inbox");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The view changes at once, but the stored title is written later, so it is polled for
        // before the assertion.
        assertEquals("Inbox", icon.getDisplayText().toString());
        HomeScreenTest.waitFor(() -> "Inbox".equals(stored(item, "title")));
        assertEquals("Inbox", stored(item, "title"));

        openMenu(icon);
        clickRow(R.string.appliction_review);
        Intent review = shadowOf(launcher).getNextStartedActivity();
        // The review row starts a market URI built from the item's package name.
        assertEquals("market://details?id=" + item.getComponentName().getPackageName(), review.getDataString());

        // Splitting with limit -1 keeps a trailing empty piece, so the piece count is the number
        // of occurrences plus one. For example, "[Inbox]" splits into 2 pieces. Adding a shortcut
        // must raise the count by exactly one.
        int before = SampleApps.labels(launcher).toString().split("Inbox", -1).length;
        openMenu(icon);
        clickRow(R.string.add_shortcut_button);
        assertEquals(before + 1, SampleApps.labels(launcher).toString().split("Inbox", -1).length);
    }

    private static View findEdit(View v) {
        if (v instanceof EditText) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void lockRowLocksTheAppAndAVerifiedUnlockFreesIt() {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        View icon = appIcon(2);
        AtomItemInfo item = openMenu(icon);
        clickRow(R.string.applock_list_title);
        // With no password set, the lock row only shows a tip toast and writes nothing.
        assertEquals(launcher.getString(R.string.tips_lock_setting_lockmode), ShadowToast.getTextOfLatestToast());
        // After a password is set, the same row stores one applock row for the app's package.
        Launcher.appLock.getLockState().setPassword("1234");
        openMenu(icon);
        clickRow(R.string.applock_list_title);
        assertEquals(1, locks(item));
        // Locked, the row unlocks after the verify screen (request 101) says the entry was right.
        openMenu(icon);
        clickRow(R.string.applock_verifybox_title);
        ShadowActivity.IntentForResult verify = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(101, verify.requestCode);
        // The result hands back the request's appIntent extra, as the verify screen would, and the
        // row for the package must then be gone.
        shadowOf(launcher).receiveResult(verify.intent, Activity.RESULT_OK,
                new Intent().putExtra("appIntent", verify.intent.<Intent>getParcelableExtra("appIntent")));
        assertEquals(0, locks(item));
    }

    /**
     * Counts the applock rows for the item's package; the lock test expects 1 while locked and 0
     * after unlocking.
     */
    private int locks(AtomItemInfo item) {
        try (Cursor c = launcher.getContentResolver().query(AppLockUris.applockUri, null, "pkgName=?",
                new String[] { item.getComponentName().getPackageName() }, null)) {
            return c.getCount();
        }
    }

    /** The item menu's "Design icon" opens the designer for the item; its answer goes back parceled, as between activities. */
    private Activity openDesigner(View icon) {
        AtomItemInfo item = openMenu(icon);
        clickRow(R.string.design);
        designing = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(14, designing.requestCode);
        // Ids are compared rather than objects, because the designer works on its own copy of the
        // item.
        assertEquals(item.getId(), ((ItemInfo) designing.intent.getParcelableExtra("icon_shortcut_info")).getId());
        // Started with a parceled copy of the request, the designer gets its extras as separately
        // built objects, as it would when started from another activity.
        return Robolectric.buildActivity(IosLikeIconDesignerActivity.class, parceled(designing.intent)).setup().get();
    }

    /** The designer's done: its design goes to the launcher, whose pages came to rest meanwhile (a frame). */
    private void done(Activity designer) {
        // The designer's right-hand button finishes it with a result.
        designer.findViewById(R.id.buttonRight).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        workspace.computeScroll();
        // The designer's result code and a parceled copy of its result intent reach the launcher
        // under the original request intent.
        shadowOf(launcher).receiveResult(designing.intent, shadowOf(designer).getResultCode(),
                parceled(shadowOf(designer).getResultIntent()));
    }

    /** The intent as another activity gets it: its extras (the item) are copies. */
    private static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel before reading back what was just written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the app's class loader, the item classes inside the extras could not be found
        // when the copy's extras are unparceled.
        copy.setExtrasClassLoader(AtomItemInfo.class.getClassLoader());
        return copy;
    }

    /** Taps the settings row with the label: a switch row's toggle flips, another row is clicked. */
    private static boolean tapRow(View v, String label) {
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // The settings adapters hold ListEntry items, matched here on their title.
                if (label.equals(((ListEntry) list.getAdapter().getItem(i)).getTitle())) {
                    View row = list.getAdapter().getView(i, null, list);
                    // The row is inflated to tell switch rows from plain rows by whether the
                    // toggle is visible.
                    CompoundButton toggle = row.findViewById(R.id.ioslikeui_row_toggle);
                    if (toggle.getVisibility() == View.VISIBLE) {
                        // Toggling the compound button changes its checked state, which the row's
                        // change listener receives.
                        toggle.toggle();
                    } else {
                        list.performItemClick(row, i, i);
                    }
                    return true;
                }
            }
        }
        // Otherwise the search goes depth-first into children and stops at the first row tapped; a
        // view that is not a group ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tapRow(((ViewGroup) v).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    /** The designer's row opens its screen, where the row picked answers the designer. */
    private void pick(Activity designer, int row, int picked) throws Exception {
        assertTrue(tapRow(designer.getWindow().getDecorView(), designer.getString(row)));
        // The tapped row started a screen for a result from the designer.
        ShadowActivity.IntentForResult opened = shadowOf(designer).getNextStartedActivityForResult();
        // The screen is built from the class its intent names, so any designer sub-screen can be
        // driven the same way.
        Activity screen = Robolectric.buildActivity(Class.forName(opened.intent.getComponent().getClassName())
                .asSubclass(Activity.class), opened.intent).setup().get();
        assertTrue(tapRow(screen.getWindow().getDecorView(), designer.getString(picked)));
        // The screen's answer goes back to the designer under the intent that opened it,
        // completing that request.
        shadowOf(designer).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void replacedIconShowsThePickedImage() throws Exception {
        BubbleTextView icon = (BubbleTextView) appIcon(0);
        AtomItemInfo item = (AtomItemInfo) icon.getTag();
        Activity designer = openDesigner(icon);
        assertTrue(tapRow(designer.getWindow().getDecorView(), designer.getString(R.string.icon_design_original_icon_name)));
        ShadowActivity.IntentForResult picker = shadowOf(designer).getNextStartedActivityForResult();
        // The original-icon row opens the picker activity, which is handed the same item.
        assertEquals(IosLikeIconOriginalIconActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(item.getId(), ((ItemInfo) picker.intent.getParcelableExtra("icon_shortcut_info")).getId());
        // The picker answers with the gallery's image (request 2) for the item.
        File png = new File(launcher.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 37 by 41 bitmap has a size the shown icon can be recognised by.
            Bitmap.createBitmap(37, 41, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(designer).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse(png.getPath())).putExtra("request", 2));
        done(designer);
        Bitmap shown = icon.getIconDrawable().getBitmap();
        assertEquals(37, shown.getWidth());
        assertEquals(41, shown.getHeight());
        HomeScreenTest.waitFor(() -> png.getPath().equals(stored(item, "customIconPath")));
        assertEquals(png.getPath(), stored(item, "customIconPath"));
    }

    /** The icons drawn on the pages and the dock, by title. */
    private Map<String, Bitmap> drawnIcons() {
        Map<String, Bitmap> icons = new HashMap<String, Bitmap>();
        // Index -1 is read along with every page from 0 up to the screen count.
        for (int page = -1; page < workspace.getScreenCount(); page++) {
            for (int i = 0; i < workspace.getScreen(page).getChildCount(); i++) {
                View v = workspace.getScreen(page).getChildAt(i);
                if (v.getTag() instanceof AtomItemInfo) {
                    // Keyed by title, so an icon with a repeated title replaces the one read
                    // earlier.
                    icons.put(((ItemInfo) v.getTag()).getTitle(), ((BubbleTextView) v).getIconDrawable().getBitmap());
                }
            }
        }
        return icons;
    }

    /** The designer (J21): a design goes to the icons its apply rule names, and stays after a new start. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void designGoesToTheIconsItsRuleNamesAndStays() throws Exception {
        // Snapshot of every icon before any design, used as the baseline for all the comparisons
        // below.
        Map<String, Bitmap> plain = drawnIcons();
        View icon = appIcon(0);
        String designed = ((ItemInfo) icon.getTag()).getTitle();
        Activity designer = openDesigner(icon);
        // Scaling rule 1 together with rounded corners makes up the first design.
        pick(designer, R.string.icon_design_scaling_rule, R.string.icon_design_scaling_rule_1);
        assertTrue(tapRow(designer.getWindow().getDecorView(), designer.getString(R.string.icon_design_rounded_corners)));
        done(designer);
        Map<String, Bitmap> drawn = drawnIcons();
        for (String title : plain.keySet()) {
            // For each title, whether its bitmap changed must equal whether it is the designed
            // item. For example, with "Mail" designed, Mail must differ and every other title must
            // stay the same.
            assertEquals(title, title.equals(designed), !plain.get(title).sameAs(drawn.get(title)));
        }

        designer = openDesigner(icon);
        // Apply rule 2 makes every icon differ from the baseline.
        pick(designer, R.string.icon_design_apply_rules, R.string.icon_design_apply_rules_2);
        done(designer);
        drawn = drawnIcons();
        for (String title : plain.keySet()) {
            assertFalse(title, plain.get(title).sameAs(drawn.get(title)));
        }
        // One stored design row with cut_fillet=1 and icon_rule=0 is expected per distinct icon
        // key among the loaded items.
        try (Cursor c = launcher.getContentResolver().query(CustomIconColumns.customIconUri, null,
                "cut_fillet=1 AND icon_rule=0", null, null)) {
            assertEquals(launcher.itemStore.getAtomItems().stream().map(AtomItemInfo::getIconKey).distinct().count(),
                    c.getCount());
        }

        // Set before the restart, whose icons must then match the ones drawn before it, pixel for
        // pixel.
        LauncherModel.reloadNeeded = true;
        launcher = (Launcher) SampleApps.start(launcher, null);
        workspace = launcher.findViewById(R.id.workspace);
        Map<String, Bitmap> restarted = drawnIcons();
        assertEquals(drawn.keySet(), restarted.keySet());
        for (String title : drawn.keySet()) {
            assertTrue(title, drawn.get(title).sameAs(restarted.get(title)));
        }
    }

    @Test
    public void installedShortcutShowsItsIconAndTheCornerMarkItsSwitchAsks() {
        // The install-shortcut broadcast carries the target intent, the name and a 37 by 41 bitmap
        // icon.
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Site")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(37, 41, Bitmap.Config.ARGB_8888));
        launcher.sendBroadcast(install);
        shadowOf(Looper.getMainLooper()).idle();
        // Every page is searched; if no icon is titled "Site", shortcut stays null and the size
        // check fails.
        BubbleTextView shortcut = null;
        for (int page = 0; page < workspace.getScreenCount(); page++) {
            for (int i = 0; i < workspace.getScreen(page).getCellChildCount(); i++) {
                View v = workspace.getScreen(page).getCellView(i);
                if ("Site".equals(((ItemInfo) v.getTag()).getTitle())) {
                    shortcut = (BubbleTextView) v;
                }
            }
        }
        // The shortcut keeps the bitmap's own size.
        assertEquals(37, shortcut.getIconDrawable().getBitmap().getWidth());
        assertEquals(41, shortcut.getIconDrawable().getBitmap().getHeight());
        // The switch (on when never set) draws the mark, one bitmap more than with it off.
        int marked = bitmapsDrawn(shortcut);
        SettingsHelper.getInstance(launcher).getPreferences().edit().putBoolean("shortcut_enable_tag", false).commit();
        // Calling onResume makes the changed switch take effect before the shortcut is drawn
        // again.
        ReflectionHelpers.callInstanceMethod(launcher, "onResume");
        assertEquals(marked - 1, bitmapsDrawn(shortcut));
    }

    private static int bitmapsDrawn(View view) {
        // A one-element array lets the anonymous canvas add to the count.
        int[] count = { 0 };
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                count[0]++;
                super.drawBitmap(bitmap, left, top, paint);
            }
        };
        view.draw(canvas);
        return count[0];
    }

    /** The garden opened by two fingers, and the view of item in it. */
    private View hiddenView(ItemInfo item) {
        // The two-finger swipe opens the garden, and only its first page is searched.
        launcher.handleTwoFingerSwipe();
        CellLayout gardenPage = (CellLayout) ((GardenView) launcher.findViewById(R.id.garden)).getScreenView(0);
        for (int i = 0; i < gardenPage.getChildCount(); i++) {
            if (((ItemInfo) gardenPage.getChildAt(i).getTag()).getId() == item.getId()) {
                return gardenPage.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void hiddenAppLeavesThePagesForTheGardenAndComesBack() throws Exception {
        View icon = appIcon(1);
        AtomItemInfo item = openMenu(icon);
        clickRow(R.string.hide_button);
        // Once hidden, the title is gone from the launcher's labels.
        assertFalse(SampleApps.labels(launcher).toString().contains(item.getTitle()));
        HomeScreenTest.waitFor(() -> "-200".equals(stored(item, "container")));
        assertEquals("-200", stored(item, "container"));

        // The garden places it; a new start still leaves it off the pages, in the garden.
        launcher.onBackPressed();
        assertTrue(hiddenView(item) != null);
        // The test waits for screen 0 to be stored before restarting, so the new start loads the
        // garden placement.
        HomeScreenTest.waitFor(() -> "0".equals(stored(item, "screen")));
        launcher = (Launcher) SampleApps.start(launcher, null);
        assertFalse(SampleApps.labels(launcher).toString().contains(item.getTitle()));
        View hidden = hiddenView(item);
        assertTrue(hidden != null);
        // A garden icon's menu opens on a long click alone.
        openMenu(hidden);
        clickRow(R.string.unhide_button);
        assertTrue(SampleApps.labels(launcher).toString(), SampleApps.labels(launcher).toString().contains(item.getTitle()));
        HomeScreenTest.waitFor(() -> "-100".equals(stored(item, "container")));
        assertEquals("-100", stored(item, "container"));
    }

    /** Frames drawn: the garden's pages and its closing run with them, on the clock the test sets (as FolderTest). */
    private void frames(int n) {
        View root = launcher.getWindow().getDecorView();
        // The attach info holds the drawing time that views read while they are drawn.
        Object info = ReflectionHelpers.getField(root, "mAttachInfo");
        // One bitmap canvas the size of the window is reused for every frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Each frame's drawing time is set to the clock just advanced, so animations drawn in
            // that frame see 16 ms more.
            ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
        }
        // Runs anything the last frame posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gardenLeftOnItsSecondPageOpensOnItsFirstAfterUnhideAll() {
        // The items of two pages fill more than one page of the garden.
        for (int page = 0; page < 2; page++) {
            CellLayout layout = workspace.getScreen(page);
            // Walks from the last cell down, so a cell removed by hiding does not shift the cells
            // still to be visited.
            for (int i = layout.getCellChildCount() - 1; i >= 0; i--) {
                if (layout.getCellView(i).getTag() instanceof AtomItemInfo) {
                    AtomItemInfo item = (AtomItemInfo) layout.getCellView(i).getTag();
                    launcher.hiddenItems.hide(item);
                    launcher.hideShowItem(item, true);
                }
            }
        }
        GardenView garden = launcher.findViewById(R.id.garden);
        launcher.handleTwoFingerSwipe();
        // Two frames let the garden lay itself out before its pages are counted.
        frames(2);
        assertEquals(2, garden.getScreenCount());
        // A finger moving left over the garden turns it to its second page; the garden closes there.
        int w = garden.getWidth();
        int y = garden.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // The finger goes down at 80% of the width. Each move steps left by 10% every 20 ms, so
        // after six moves it is at 0.8 - 0.6 = 20%.
        garden.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
        for (int i = 1; i <= 6; i++) {
            garden.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.8f - i * 0.1f), y, 0));
            frames(1);
        }
        // The up event lands where the last move ended, 140 ms after the down event.
        garden.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
        // Thirty frames let the page scroll come to rest.
        frames(30);
        assertEquals(1, garden.getCurrentScreen());
        launcher.closeFolderOrGarden();
        // Forty frames let the closing run to its end, after which the garden is invisible.
        frames(40);
        assertEquals(View.INVISIBLE, garden.getVisibility());

        // With every app back on the pages the empty garden opens on its one page.
        launcher.unhideAll();
        launcher.handleTwoFingerSwipe();
        assertEquals(View.VISIBLE, garden.getVisibility());
        assertEquals(0, garden.getCurrentScreen());
    }
}
