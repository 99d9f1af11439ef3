/*
 * Exercises the launcher's loading against Robolectric's package manager. Apps are registered with
 * install, and a Launcher whose bind callbacks do nothing is bound so the model loads. The tests
 * then read the favorites provider or the data manager, polling with waitFor because loading runs
 * on other threads. The first test checks where three apps are placed, then adds and removes
 * packages by broadcast. The second checks that the calendar item's icon depends on the date. The
 * third swaps the device config's toolbar and restores it in a finally block, so later tests see
 * the original values.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/** The first load stores the installed apps in launcher.db; a removed app's row goes. */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    /**
     * Robolectric's application instance. Its model, data manager and content resolver are what
     * the tests drive and read.
     */
    private final LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();

    /**
     * Registers a package with one activity named pkg + ".Main", labeled label, that answers MAIN
     * with the LAUNCHER category, so a query for launchable apps finds it. For example,
     * install("com.example.alpha", "Alpha") yields the component
     * com.example.alpha/com.example.alpha.Main.
     */
    static void install(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        // addActivityIfNotPresent returns the activity's info, so the label is set on that info
        // directly.
        pm.addActivityIfNotPresent(cn).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
    }

    /** Lets the loader and database threads and the main thread run until until() holds. */
    static void waitFor(java.util.function.BooleanSupplier until) throws InterruptedException {
        // Polls at most 200 times, about 4 seconds in all. Each pass idles the main looper so
        // posted results are delivered, then sleeps 20 ms so the other threads can run. The loop
        // ends early once until holds.
        for (int i = 0; i < 200 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks again after the loop, so a timeout fails the test instead of returning quietly.
        assertTrue(until.getAsBoolean());
    }

    /** The rows of the apps' components: package to {screen, cellX}. */
    Map<String, int[]> appRows() {
        Map<String, int[]> rows = new HashMap<>();
        ContentResolver cr = app.getContentResolver();
        // Reads every favorites row with no projection or filter; the intent check below drops
        // rows that are not app rows.
        try (Cursor c = cr.query(FavoritesContract.favoritesUri, null, null, null, null)) {
            while (c.moveToNext()) {
                String intent = c.getString(c.getColumnIndexOrThrow("intent"));
                // Only rows whose intent names a com.example. component count, so the launcher's
                // own default items are ignored.
                if (intent != null && intent.contains("component=com.example.")) {
                    // Keeps the package from the intent's component=pkg/class part:
                    // "...component=com.example.alpha/.Main;end" gives "com.example.alpha". A
                    // second row for the same package overwrites the first in the map.
                    String pkg = intent.replaceAll(".*component=([^/;]*)/.*", "$1");
                    rows.put(pkg, new int[] { c.getInt(c.getColumnIndexOrThrow("screen")),
                            c.getInt(c.getColumnIndexOrThrow("cellX")) });
                }
            }
        }
        return rows;
    }

    /** A Launcher without its views: it binds nothing, the test reads launcher.db. */
    public static class HeadlessLauncher extends Launcher {
        /**
         * Each callback is empty, so loading touches no views and only its database writes are
         * observable.
         */
        public void startBinding(java.util.ArrayList<ItemInfo> items) { }
        public void bindItems(java.util.ArrayList<ItemInfo> items, int start, int count) { }
        public void finishBindingItems() { }
        public void bindItemsAdded(java.util.ArrayList<ItemInfo> items) { }
        public void bindAppsRemoved(java.util.ArrayList<AppListEntry> apps) { }
        public void bindAllApplications(java.util.ArrayList<AppListEntry> apps, boolean diff) { }
        public void bindAppWidget(LauncherAppWidgetInfo item) { }
        public void updateItems(java.util.ArrayList items) { }
        public boolean deferLoad() { return false; }
        public void prepareReload() { }
        public void startUnbinding() { }
        public void onLoaderFinished(boolean stopped) { }
    }

    @Test
    public void firstLoadStoresAppsAndRemovalDeletesTheRow() throws Exception {
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        install("com.example.gamma", "Gamma");

        // Binding the headless activity to the application starts the first load.
        app.bindLauncher(Robolectric.buildActivity(HeadlessLauncher.class).get());
        waitFor(() -> appRows().size() == 3);
        Map<String, int[]> rows = appRows();
        java.util.HashSet<Integer> cells = new java.util.HashSet<>();
        for (int[] place : rows.values()) {
            assertTrue("on a page", place[0] >= 1);
            assertTrue("in a cell", place[1] >= 0);
            // Encodes page and cell as one number: screen 2, cellX 3 gives 203. Three distinct
            // codes mean no two apps share a cell, as long as cellX stays below 100.
            cells.add(place[0] * 100 + place[1]);
        }
        assertEquals("each in its own cell", 3, cells.size());

        install("com.example.delta", "Delta");
        // The package name travels as a package: URI in the broadcast's data.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.delta")));
        waitFor(() -> appRows().containsKey("com.example.delta"));

        // With no Launcher bound to show it, the model itself deletes a removed app's items.
        app.model.setCallbacks(null);
        // The package leaves the package manager before the broadcast, so any re-query by the
        // model no longer finds it.
        shadowOf(app.getPackageManager()).removePackage("com.example.beta");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.beta")));
        waitFor(() -> !appRows().containsKey("com.example.beta"));
        // Alpha, gamma and delta remain, three of the four stored apps.
        assertEquals(3, appRows().size());
        assertNotNull(appRows().get("com.example.alpha"));
    }

    static Intent calendarIntent() {
        // The intent the calendar item is found by; its package is the one installed in the
        // calendar test.
        return new Intent(Intent.ACTION_MAIN).setClassName("com.android.calendar", "com.android.calendar.Main");
    }

    /** The calendar app's item draws the date: the icon changes with the day (time zones a day apart). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void calendarItemDrawsTheDay() throws Exception {
        install("com.android.calendar", "Calendar");
        app.bindLauncher(Robolectric.buildActivity(HeadlessLauncher.class).get());
        waitFor(() -> app.getDataManager().findItem(calendarIntent()) instanceof CalendarItemInfo);
        CalendarItemInfo calendar = (CalendarItemInfo) app.getDataManager().findItem(calendarIntent());
        TimeZone saved = TimeZone.getDefault();
        try {
            // Etc/GMT-14 is UTC+14 and Etc/GMT+12 is UTC-12, because the sign is inverted in these
            // zone names. The two zones are 26 hours apart, so at any instant their local dates
            // differ.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
            Bitmap today = calendar.getIcon(app, app.getDataManager());
            // Two icons drawn in the same zone must match, so a later difference comes from the
            // date and not from drawing variance.
            assertTrue(today.sameAs(calendar.getIcon(app, app.getDataManager())));
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            assertFalse(today.sameAs(calendar.getIcon(app, app.getDataManager())));
        } finally {
            // The default time zone is process-wide, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(saved);
        }
    }

    /**
     * A configured dock of five shortcuts, one of whose theme components has no "/", with at
     * most four: four shortcuts, whose components are listed once however often they are asked.
     */
    @Test
    public void aConfiguredToolbarGivesAtMostItsMaximumOfShortcutsListedOnce() {
        DeviceConfig config = DeviceConfig.getInstance(app);
        String[] saved = config.defaultToolbar;
        int savedNumber = config.toolbarIconsNumber;
        // Each shortcut takes three strings: intent URI, theme component and icon name. Five
        // shortcuts therefore fill 15 slots.
        String[] toolbar = new String[15];
        for (int i = 0; i < 5; i++) {
            toolbar[3 * i] = "#Intent;action=android.intent.action.MAIN;component=com.example.app" + i + "/.Main;end";
            // Only the second shortcut's theme component, "Dial", lacks a "/".
            toolbar[3 * i + 1] = i == 1 ? "Dial" : "mobi.espier.THEME/.Dial";
            toolbar[3 * i + 2] = "toolbar_phone";
        }
        config.defaultToolbar = toolbar;
        config.toolbarIconsNumber = 4;
        // Cleared so the results come from the toolbar set above; it is cleared again in finally
        // once the config is restored.
        ShortcutRegistry.clearAll();
        try {
            // Five shortcuts are configured but the maximum is four, so only four come back.
            assertEquals(4, ShortcutRegistry.getShortcutInfos(app).size());
            // A first call before the asserted one, so the assertion checks that asking twice does
            // not list components twice.
            ShortcutRegistry.getShortcutComponents(app);
            assertEquals(4, ShortcutRegistry.getShortcutComponents(app).size());
        } finally {
            config.defaultToolbar = saved;
            config.toolbarIconsNumber = savedNumber;
            ShortcutRegistry.clearAll();
        }
    }
}
