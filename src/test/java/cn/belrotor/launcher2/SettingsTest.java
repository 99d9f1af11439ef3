/*
 * Drives the launcher's Settings preference screen and the hidden-apps settings, against a
 * launcher started with the sample apps before each test. Home-screen placement is read and
 * changed directly in launcher.db's favorites table through rows, swap and place. Their values are
 * container/screen/cellX/cellY strings keyed by the intent. Backup, restore and reset each go
 * through choose, which taps a preference, confirms its dialog and resumes the launcher. The
 * hidden-apps test walks a chain of activities by hand: it builds each started intent and passes
 * each result back with receiveResult, innermost screen first.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import cn.belrotor.ioslikeui.ConfirmDialog;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.launcher2.garden.GardenView;
import cn.belrotor.launcher2.ui.ios.HideAppSettingActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;
import cn.belrotor.launcher2.util.LockPatternView;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.espier.launcher6.R;

/** The preferences screen Settings (J15) and the hidden apps settings (J11's settings). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context context;
    private Launcher launcher;

    @Before
    public void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Set before the launcher starts, so anything checking the storage state during start or
        // backup sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SampleApps.install(context);
        launcher = (Launcher) SampleApps.start(context, null);
    }

    @Test
    public void backupRestoreAndResetFromSettingsPutTheHomeScreenBack() throws Exception {
        // The TreeMap sorts by intent, so apps[0] to apps[4] are the same five apps on every run.
        Map<String, String> firstRun = rows();
        String[] apps = firstRun.keySet().toArray(new String[0]);
        // Two swaps make a layout that differs from the first run, so the restore cannot pass just
        // by reloading the defaults.
        swap(apps[0], apps[1]);
        swap(apps[2], apps[3]);
        Map<String, String> backedUp = rows();
        // Deleted first, so the wait below passes only on a file that this backup wrote.
        HomeBackup.backupFile("espier_launcher_backup").delete();
        choose(openSettings(), "settings_backup", false);
        HomeScreenTest.waitFor(() -> HomeBackup.backupFile("espier_launcher_backup").exists());
        // Changed after the backup, so the restore has to put apps[0] and apps[4] back.
        swap(apps[0], apps[4]);
        assertNotEquals(backedUp, rows());

        choose(openSettings(), "settings_restore", true);
        // The restore is treated as finished once the launcher has started an activity; only then
        // is the table compared.
        HomeScreenTest.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(backedUp, rows());

        // Reset empties launcher.db and starts the launcher again, whose new process loads the
        // first-run layout into it.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // only what the reset starts is looked at
        }
        // The queue was emptied just above, so the next started activity checked is the one the
        // reset starts.
        choose(openSettings(), "settings_reset", true);
        // Right after the reset no row with an intent is left; the first-run layout comes back
        // only when the new process loads.
        assertTrue(rows().isEmpty());
        assertEquals(Launcher.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuKeyOnTheHomeScreenOffersSettingsWhoseAppLockRowOpensTheLockedAppsChooser() {
        // Key down and then key up through the decor view, as a hardware menu press would arrive.
        launcher.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        launcher.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(launcher).getOptionsMenu();
        MenuItem item = null;
        for (int i = 0; i < menu.size(); i++) {
            // Keeps the last item titled Settings, or null when none is found.
            item = "Settings".equals(menu.getItem(i).getTitle().toString()) ? menu.getItem(i) : item;
        }
        assertNotNull(item);
        assertTrue(menu.performIdentifierAction(item.getItemId(), 0));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Resolving through the package manager checks that the menu's intent really targets the
        // Settings class.
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(Settings.class.getName(), name);
        Settings settings = AppLockTest.build(intent.setClassName(context, name));
        Preference appLock = settings.findPreference("applock_chooser");
        // The click listener is called directly because the preference has no bound view to tap.
        appLock.getOnPreferenceClickListener().onPreferenceClick(appLock);
        ApplicationSelector selector = AppLockTest.build(shadowOf(settings).getNextStartedActivity());
        assertNotNull(selector.findViewById(R.id.applock_switch));
    }

    @Test
    public void aPatternSetInTheHiddenAppsSettingsAndTheGuardTurnedOnGuardTheGardenAndUnhideAllEmptiesIt()
            throws Exception {
        // The item behind cell view 2 on page 0 becomes the app that is hidden.
        AtomItemInfo hidden = (AtomItemInfo) ((Workspace) launcher.findViewById(R.id.workspace)).getScreen(0).getCellView(2).getTag();
        launcher.hiddenItems.hide(hidden);
        launcher.hideShowItem(hidden, true);
        // The test waits for the app's row to move to container -200; after unhide it expects -100
        // again.
        HomeScreenTest.waitFor(() -> rowOf(hidden).startsWith("-200/"));
        IosLikeSettingActivity list = Robolectric.setupActivity(IosLikeSettingActivity.class);
        HideAppSettingActivity hide = AppLockTest.build(clickRow(list, 0, "hide_app"));
        clickRow(hide, 0, "password");
        Intent toLock = shadowOf(hide).getNextStartedActivityForResult().intent;
        SettingsLockActivity settingsLock = AppLockTest.build(toLock);
        AppLockTest.click(settingsLock, "setlock_pattern");
        Intent toPattern = shadowOf(settingsLock).getNextStartedActivityForResult().intent;
        SetLockPatternActivity setPattern = AppLockTest.build(toPattern);
        // The same pattern (cells 0, 4, 8, 5) is drawn twice, once to enter it and once to confirm
        // it, each followed by the right footer button.
        for (int i = 0; i < 2; i++) {
            AppLockTest.drawPattern(setPattern.lockPatternView, 0, 4, 8, 5);
            setPattern.footerRightButton.performClick();
        }
        // Results travel back innermost first: the pattern screen answers the lock screen, which
        // then answers the hidden-apps screen.
        shadowOf(settingsLock).receiveResult(toPattern, shadowOf(setPattern).getResultCode(), null);
        shadowOf(hide).receiveResult(toLock, shadowOf(settingsLock).getResultCode(), null);
        ListView rows = group(hide, 0);
        // The guard switch is found by its key, so the row order does not matter.
        int guard = position(rows, "hide_password_switch");
        ((CompoundButton) rows.getChildAt(guard).findViewById(R.id.ioslikeui_row_toggle)).setChecked(false);

        // The two-finger swipe opens the garden; idling lets its views be built.
        launcher.handleTwoFingerSwipe();
        shadowOf(Looper.getMainLooper()).idle();
        GardenView garden = launcher.findViewById(R.id.garden);
        LockPatternView pattern = garden.findViewById(R.id.lockPattern);
        assertNotNull(pattern);
        // The pattern's grandparent must be visible, meaning the lock covers the garden.
        assertEquals(View.VISIBLE, ((View) pattern.getParent().getParent()).getVisibility());

        // Unhide all, after the garden's pattern: the hidden app is back on the pages.
        clickRow(hide, 0, "clear");
        // The positive button confirms unhiding all; the screen then asks for the pattern, which
        // starts the verify activity.
        ConfirmDialog.getDialog().findViewById(R.id.ioslikeui_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toVerify = shadowOf(hide).getNextStartedActivityForResult().intent;
        VerifyLockPatternActivity verify = AppLockTest.build(toVerify);
        AppLockTest.drawPattern((LockPatternView) verify.findViewById(R.id.lockPattern), 0, 4, 8, 5);
        // The verify result goes back with its intent, which the hidden-apps screen receives along
        // with the result code.
        shadowOf(hide).receiveResult(toVerify, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        HomeScreenTest.waitFor(() -> rowOf(hidden).startsWith("-100/"));
        assertTrue(rowOf(hidden), rowOf(hidden).startsWith("-100/"));
        // The unhidden item has views again, so it is shown on a page and not only moved in the
        // table.
        assertTrue(hidden.getViews().size() > 0);
    }

    /** Settings as its action opens it, showing its items. */
    @SuppressWarnings("deprecation")
    private Settings openSettings() {
        Intent intent = new Intent("cn.belrotor.launcher2.SETTINGS").setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Settings settings = (Settings) Robolectric.buildActivity(Settings.class, intent.setClassName(context, name)).setup().get();
        // The screen must list exactly five preferences, the set the tests' keys come from.
        assertEquals(5, settings.getPreferenceScreen().getPreferenceCount());
        return settings;
    }

    /** Taps the row, confirms its dialog if it asks, and lets the home screen show again. */
    @SuppressWarnings("deprecation")
    private void choose(Settings settings, String key, boolean confirm) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        if (confirm) {
            // The positive button of the last AlertDialog shown; idling runs the work it posts.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(settings.isFinishing());
        // Every chosen row finishes Settings; the launcher is resumed by hand, as when returning
        // to the home screen.
        launcher.onResume();
    }

    /** The rows of launcher.db's favorites table: intent to container/screen/cellX/cellY. */
    private Map<String, String> rows() {
        Map<String, String> rows = new TreeMap<String, String>();
        Cursor c = context.getContentResolver().query(FavoritesContract.favoritesUri,
                new String[] { "intent", "container", "screen", "cellX", "cellY" }, "intent IS NOT NULL", null, null);
        while (c.moveToNext()) {
            // A value looks like "-100/0/2/1": container, screen, cellX, cellY.
            rows.put(c.getString(0), c.getLong(1) + "/" + c.getLong(2) + "/" + c.getLong(3) + "/" + c.getLong(4));
        }
        c.close();
        return rows;
    }

    /** Where launcher.db has the item's app: container/screen/cellX/cellY. */
    private String rowOf(ItemInfo item) {
        for (Map.Entry<String, String> row : rows().entrySet()) {
            // The trailing ';' ends the component in the stored intent string, so one class name
            // cannot match as the prefix of a longer one.
            if (row.getKey().contains("component=" + item.getIntent().getComponent().flattenToShortString() + ";")) {
                return row.getValue();
            }
        }
        // Empty when the app has no row, so the startsWith checks fail instead of throwing.
        return "";
    }

    /** Two apps trade places in launcher.db. */
    private void swap(String a, String b) {
        Map<String, String> rows = rows();
        // Both positions come from one snapshot taken before either update, so b receives a's old
        // place.
        place(a, rows.get(b));
        place(b, rows.get(a));
    }

    private void place(String intent, String where) {
        // For example, "-100/0/2/1" splits into -100, 0, 2 and 1.
        String[] at = where.split("/");
        ContentValues values = new ContentValues();
        values.put("container", Long.parseLong(at[0]));
        values.put("screen", Long.parseLong(at[1]));
        values.put("cellX", Long.parseLong(at[2]));
        values.put("cellY", Long.parseLong(at[3]));
        // The row is matched by its full intent string, the same key that rows returns.
        context.getContentResolver().update(FavoritesContract.favoritesUriNoNotify, values, "intent=?", new String[] { intent });
    }

    private static ListView group(android.app.Activity activity, int index) {
        LinearLayout body = (LinearLayout) activity.findViewById(R.id.ioslikeui_settings_main);
        return ((IosLikeListContainer) body.getChildAt(index)).getListView();
    }

    private static int position(ListView list, String key) {
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((ListEntry) list.getItemAtPosition(i)).getKey())) {
                return i;
            }
        }
        // Thrown so that a missing key fails the test with its name.
        throw new AssertionError("no row " + key);
    }

    /** Taps the row of that key in the screen's list group; the screen it starts, if any. */
    private static Intent clickRow(android.app.Activity activity, int group, String key) {
        ListView list = group(activity, group);
        int i = position(list, key);
        list.performItemClick(list.getChildAt(i), i, i);
        // peek leaves the intent queued, so the caller can still take it with
        // getNextStartedActivity.
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** The red summary of a checked box goes when the box is bound again unchecked. */
    @Test
    public void aCheckBoxBoundUncheckedAfterCheckedLosesItsRedSummary() {
        Settings settings = openSettings();
        CustomCheckBoxPreference box = new CustomCheckBoxPreference(settings);
        box.setSummary("summary");
        box.setChecked(true);
        // Binding with a null view makes a new row view.
        View view = box.getView(null, settings.getListView());
        TextView summary = view.findViewById(android.R.id.summary);
        int red = settings.getResources().getColor(R.color.red);
        assertEquals(red, summary.getCurrentTextColor());
        box.setChecked(false);
        // Binding again with the old view reuses it, as a list does when it recycles a row.
        box.getView(view, settings.getListView());
        assertNotEquals(red, summary.getCurrentTextColor());
    }
}
