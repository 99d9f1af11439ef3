/*
 * Runs the launcher against the local HubServer and checks the hub folder end to end: which apps
 * it shows, their server icons, downloading and installing one, Wi-Fi-only fetching, the saved
 * list when the server is down, locale changes and the More apps screen. Each test installs the
 * sample apps, starts the launcher, finds the hub folder once it has views, then polls the main
 * looper until the folder titles settle. The server runs for the whole class; the hub manager is
 * reset around every test, and afterwards the locale and server are restored because tests change
 * both.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.belrotor.launcher2.apphub.AppHubManager;
import cn.belrotor.launcher2.apphub.HubAppItem;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.server.HubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import mobi.espier.launcher6.R;

/** The App Hub folder from the start, with the server stand-in holding four apps (J24). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHubTest {
    /**
     * The Robolectric application, used to read preferences, send broadcasts and inspect started
     * activities.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        HubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        HubServer.stop();
    }

    @Before
    public void freshHub() {
        // Reset before the launcher starts, so the hub manager carries nothing over from an
        // earlier test.
        AppHubManager.reset();
        // As a new process: no folder left open (the flags are static) by the test before.
        Workspace.stateFlags = 0;
    }

    @After
    public void english() throws Exception {
        // Undoes what tests change: one test switches the locale to China, and another stops the
        // server.
        Locale.setDefault(Locale.US);
        AppHubManager.reset();
        HubServer.start();
    }

    @Test
    public void hubFolderHoldsTheAppsNotInstalledWithServerIconsAndATapDownloadsAndInstalls() throws Exception {
        Launcher launcher = startLauncher();
        FolderInfo folder = hubFolder(launcher);
        // The server lists four apps, but Mail is installed by the sample apps, so only Chat,
        // Paint and Tasks appear, followed by More apps; the failure message prints the actual
        // titles.
        waitFor(() -> titles(folder).equals("[Chat, Paint, Tasks, More apps]"), () -> titles(folder));
        AppHubItemInfo chat = (AppHubItemInfo) item(folder, "Chat");
        IconCache store = IconCache.getInstance((LauncherApplication) null);
        // The server's placeholder for chat.png is one colour picked from the name.
        int expected = java.awt.Color.getHSBColor(("chat.png".hashCode() & 0xff) / 255f, 0.6f, 0.8f).getRGB();
        // Samples pixel (4, 4), so the wait ends only once the server's icon, in that exact
        // colour, is in the cache.
        waitFor(() -> store.getCachedBitmap(chat) != null && store.getCachedBitmap(chat).getPixel(4, 4) == expected);

        // The first tap opens the folder so the Chat icon is shown, since click only taps a view
        // that is shown.
        click(launcher.findViewById(R.id.workspace), folder);
        click(launcher.findViewById(R.id.workspace), chat);
        // The loop below runs at most 200 rounds of 50 ms, about 10 seconds, and stops as soon as
        // an ACTION_VIEW start has been seen.
        List<Integer> progress = new ArrayList<Integer>();
        List<Intent> started = new ArrayList<Intent>();
        // The downloader's reports are run one by one, so the percent on the icon is seen as it goes.
        for (int i = 0; i < 200 && started.stream().noneMatch(s -> Intent.ACTION_VIEW.equals(s.getAction())); i++) {
            Thread.sleep(50);
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                // Progress is read after each single main-looper task, so a value between 0 and
                // 100 is recorded before a later report overwrites it.
                shadowOf(Looper.getMainLooper()).runOneTask();
                progress.add(chat.getProgress());
            }
            // Drains every activity start recorded so far, since the install start may come after
            // other starts.
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(s);
            }
        }
        // At least one sample must lie strictly between 0 and 100, proving the icon showed
        // progress mid-download rather than jumping to the end.
        assertTrue(progress.toString(), progress.stream().anyMatch(p -> p > 0 && p < 100));
        // The install start is an ACTION_VIEW whose type is the package-archive MIME type and
        // whose data points at the downloaded file.
        Intent install = started.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file lies in DownloadTask's download directory and is named after the app's package.
        assertEquals(DownloadTask.DOWNLOAD_DIR + "com.example.chat-espier.apk", apk.getPath());
        // The file must be larger than 49,152 bytes (48 × 1024).
        assertTrue(apk.length() > 48 * 1024);

        // Once installed, the app leaves the hub's folder (a package change of a hub package refreshes it).
        shadowOf(context.getPackageManager()).installPackage(newPackage("com.example.chat"));
        // After the shadow install, a package-added broadcast naming the package in its package:
        // URI is sent by hand.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
        // Chat leaves the folder and the remaining items keep their order.
        waitFor(() -> titles(folder).equals("[Paint, Tasks, More apps]"), () -> titles(folder));
    }

    @Test
    public void withTheWlanSwitchOnAndNoWifiNothingIsFetchedAndWithTheServerStoppedTheCacheIsUsed() throws Exception {
        Launcher launcher = startLauncher();
        FolderInfo folder = hubFolder(launcher);
        waitFor(() -> titles(folder).equals("[Chat, Paint, Tasks, More apps]"));
        // The server's list for zh is only Chat; the hub asks for it from now on.
        Locale.setDefault(Locale.CHINA);
        AppHubManager.reset();
        // Written and committed through SettingsHelper's preferences so the switch is set before
        // the refresh reads it.
        SettingsHelper.getInstance(context).getPreferences().edit().putBoolean("app_hub_wlan_switch", true).commit();
        // With the WLAN switch on and no Wi-Fi network registered, the refresh must fetch nothing,
        // so the folder still shows the English titles.
        refresh(launcher);
        assertEquals("[Chat, Paint, Tasks, More apps]", titles(folder));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected Wi-Fi network in the shadow connectivity manager; the
        // CONNECTIVITY_ACTION broadcast then lets the hub fetch the zh list.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> titles(folder).equals("[聊天, More apps]"), () -> titles(folder));

        // With the server stopped and the manager reset, the refresh must fall back to the list
        // kept from the last fetch, so the zh titles remain.
        HubServer.stop();
        AppHubManager.reset();
        refresh(launcher);
        assertEquals("[聊天, More apps]", titles(folder));
    }

    @Test
    public void moreAppsOpensAScreenListingTheHubsAppsForTheLocale() throws Exception {
        Launcher launcher = startLauncher();
        FolderInfo folder = hubFolder(launcher);
        waitFor(() -> titles(folder).equals("[Chat, Paint, Tasks, More apps]"), () -> titles(folder));
        // As on a device, a start that no activity answers throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(launcher.findViewById(R.id.workspace), folder);
        click(launcher.findViewById(R.id.workspace), item(folder, "More apps"));

        // Resolves the started intent against the package manager; a null result means no declared
        // activity answers it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ResolveInfo screen = context.getPackageManager().resolveActivity(started, 0);
        assertNotNull(started.toString(), screen);
        // Builds that activity by class name with the same intent and takes it through setup to
        // the visible state.
        Activity more = Robolectric.buildActivity(Class.forName(screen.activityInfo.name).asSubclass(Activity.class), started).setup().get();
        // Takes the list to be the first child of the screen's content view.
        ListView list = (ListView) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
        // Polled because the adapter may be set only after the screen's list request completes.
        waitFor(() -> list.getAdapter() != null);
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(list.getAdapter().getItem(i));
        }
        // The hub's list for en, installed Mail too: not the folder's items.
        assertEquals("[Mail, Chat, Paint, Tasks]", shown.toString());
    }

    /**
     * A minimal PackageInfo for the shadow package manager, holding only the package name in both
     * the package and its ApplicationInfo.
     */
    private static PackageInfo newPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    private Launcher startLauncher() throws Exception {
        // Installs the sample apps first; a null activity name starts the HOME activity, which
        // here is the Launcher.
        SampleApps.install(context);
        return (Launcher) SampleApps.start(context, null);
    }

    /** Message 34, the hub's refresh, until its request (on AsyncTask's serial executor) has ended. */
    private static void refresh(Launcher launcher) throws Exception {
        launcher.getMainHandler().sendEmptyMessage(34);
        // Idles the main looper so the handler runs message 34 and queues the request.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty task queued behind the request on the serial executor; because that executor
        // runs tasks one at a time in order, its completion means the request has finished.
        FutureTask<Void> after = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        // Waits at most 20 seconds, otherwise a TimeoutException fails the test.
        after.get(20, TimeUnit.SECONDS);
        // Runs what the finished request posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FolderInfo hubFolder(Launcher launcher) throws InterruptedException {
        List<FolderInfo> found = new ArrayList<FolderInfo>();
        // Polls until the icon cache lists an AppHubFolderInfo placed on screen 0 or higher that
        // has at least one view; on failure the message lists the cached folders, the first one's
        // views and the labels on screen.
        waitFor(() -> {
            for (ItemInfo item : IconCache.getInstance((LauncherApplication) null).getFolders()) {
                if (item instanceof AppHubFolderInfo && item.getScreen() >= 0 && !item.getViews().isEmpty()) {
                    found.add((FolderInfo) item);
                }
            }
            return !found.isEmpty();
        }, () -> IconCache.getInstance((LauncherApplication) null).getFolders() + " views " + IconCache.getInstance((LauncherApplication) null).getFolders().get(0).getViews() + SampleApps.labels(launcher));
        // If several hub folders match in the same poll, the first is used.
        return found.get(0);
    }

    /** The folder's titles in the order of their places. */
    private static String titles(FolderInfo folder) {
        // One slot per item, so the array length equals the item count.
        String[] titles = new String[folder.getItemCount()];
        for (AtomItemInfo item : folder.getItems()) {
            // Each item's absolute place is screen × folderCellLimit + cell; for example, with a
            // limit of 12, screen 1 cell 2 is place 14.
            int place = item.getScreen() * FolderInfo.folderCellLimit + item.getCell();
            // A place beyond the array falls back to index 0, and a slot no item fills prints as
            // null.
            titles[place < titles.length ? place : 0] = item.getTitle();
        }
        return java.util.Arrays.toString(titles);
    }

    private static AtomItemInfo item(FolderInfo folder, String title) {
        for (AtomItemInfo item : folder.getItems()) {
            // Titles match exactly and case-sensitively; no match fails the test with the title as
            // its message.
            if (title.equals(item.getTitle())) {
                return item;
            }
        }
        throw new AssertionError(title);
    }

    /** Taps the shown view of item (under root). */
    private static void click(ViewGroup root, ItemInfo item) {
        // An item can have several views; only the first one that is shown is tapped, and the
        // looper is idled so the click's work runs. root appears only in the failure message.
        for (View view : item.getViews()) {
            if (view.isShown()) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no view of " + item.getTitle() + " shows in " + root);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, () -> "");
    }

    private static void waitFor(BooleanSupplier condition, java.util.function.Supplier<String> what) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about 10 seconds, idling the main looper each time so
        // posted results are delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is evaluated once more here, so one that became true on the last idle
        // still passes.
        assertTrue(what.get(), condition.getAsBoolean());
    }

    @Test
    public void aRefreshWhoseAnswerChangedGivesTheNewEntries() throws Exception {
        Launcher launcher = startLauncher();
        FolderInfo folder = hubFolder(launcher);
        waitFor(() -> titles(folder).equals("[Chat, Paint, Tasks, More apps]"), () -> titles(folder));
        // The server's list for zh names Chat 聊天.
        AppHubManager.hubUrl = AppHubManager.hubUrl.replaceAll("locale=[^&]*", "locale=zh_CN");
        refresh(launcher);
        // Reads the title from the manager's own entry for the package rather than from the
        // folder.
        assertEquals("聊天", AppHubManager.getInstance(context, launcher).findItem("com.example.chat").title);
    }

    @Test
    public void aWaitingDownloadToggledIsLoadingAndTheNextTogglePausesIt() throws Exception {
        Launcher launcher = startLauncher();
        FolderInfo folder = hubFolder(launcher);
        waitFor(() -> titles(folder).equals("[Chat, Paint, Tasks, More apps]"), () -> titles(folder));
        AppHubItemInfo paint = (AppHubItemInfo) item(folder, "Paint");
        // Looks up the server's entry by the folder item's app id to get its download URL and
        // package name.
        HubAppItem app = AppHubManager.getInstance(launcher, launcher).findItem(paint.getAppId());
        // A new task built directly, not started from an icon tap.
        DownloadTask task = new DownloadTask(launcher, paint);
        task.setUrl(app.downloadUrl);
        task.setFileName(app.packageName);
        // The first toggle on a waiting task makes it loading.
        task.toggleDownload();
        assertEquals(context.getString(R.string.appdownload_loading), task.getLabel());
        // A second toggle on the same task pauses it.
        task.toggleDownload();
        assertEquals(context.getString(R.string.appdownload_paused), task.getLabel());
    }
}
