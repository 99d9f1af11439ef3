/*
 * Tests the APK installer screen opened from the home screen. HubServer answers the remote list
 * and download requests, and a TemporaryFolder passed as the apps_path extra holds the local .apk
 * files. The long test follows one installer through listing, installing a local file, downloading
 * and installing a remote one, and reloading with the server stopped, first with the cached list
 * and then without it. apk() makes an archive that the shadow package manager reports as a
 * package, and waitForList(), row() and rows() read the list once loading has ended.
 */
package cn.belrotor.launcher2.apkinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.launcher2.SampleApps;
import cn.belrotor.launcher2.service.DownloadTask;
import cn.belrotor.server.HubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mobi.espier.launcher6.R;

/** The APK installer (J25) from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ApkInstallerTest {
    /**
     * A new, empty folder is created for each test, so the channel test sees no local files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The server holds the lists; the task's preferences (kept in a static) are this app's. */
    @Before
    public void startServer() throws Exception {
        // Started before every test so list and download requests get answers.
        HubServer.start();
        // Setting the static to null through reflection keeps an earlier test's preferences object
        // from carrying over, so the task reads this app's preferences again.
        Field prefs = ApkLoadTask.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    @Test
    public void installerListsTheFolderAndTheChannelsRemoteAppsAndInstallsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SampleApps.install(context);
        apk(context, "mail.apk", "com.example.mail", "Mail");
        apk(context, "tetris.apk", "org.example.tetris", "Tetris");
        Activity launcher = SampleApps.start(context, null);
        // The installer's home-screen icon is found by its title; the assert message lists all
        // labels if it is missing.
        View icon = SampleApps.findIcon(launcher.getWindow().getDecorView(), context.getString(R.string.apkinstaller_title));
        assertNotNull(SampleApps.labels(launcher).toString(), icon);
        icon.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ApkInstallActivity.class.getName(),
                context.getPackageManager().resolveActivity(started, 0).activityInfo.name);

        // The folder of the device's downloads is this test's folder.
        started.putExtra("apps_path", Uri.fromFile(folder.getRoot()).toString());
        ApkInstallActivity installer = Robolectric.buildActivity(ApkInstallActivity.class, started).setup().get();
        ListView list = waitForList(installer);
        // The two folder files come first, then the server's entries. A row reads Installed when
        // its package is already present on the device.
        assertEquals("[Mail: Installed, Tetris: Install, Sky Notes: Install, Music: Installed]", rows(list).toString());

        // Row 1 is Tetris; its button must start ACTION_VIEW with the APK MIME type on the file in
        // the folder.
        row(list, 1).findViewById(R.id.btn_install).performClick();
        Intent install = shadowOf(installer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(folder.getRoot(), "tetris.apk").getPath(), install.getData().getPath());
        // Sends the broadcast the system gives after an install, after which the row must switch
        // to Installed.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.tetris")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tetris: Installed", rows(list).get(1));

        // Sky Notes downloads from the server, its row showing the progress, then installs.
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sky Notes' download URL, used below to find where the downloaded file is kept.
        String url = "http://www.launcher-hub.example/download/apk-installer/apps/org.example.skynotes.apk";
        row(list, 2).findViewById(R.id.btn_install).performClick();
        // One notification is posted while the download runs.
        assertEquals(1, shadowOf(notifications).size());
        List<Integer> shown = new ArrayList<Integer>();
        // Runs for up to 1000 turns until the install activity starts. Each turn either runs one
        // main-looper task or, when none is queued, sleeps 10 ms, and records the progress bar's
        // value while the bar is visible.
        for (int i = 0; i < 1000 && (install = shadowOf(installer).getNextStartedActivity()) == null; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            View progress = row(list, 2).findViewById(R.id.progress);
            if (progress.getVisibility() == View.VISIBLE) {
                shown.add(((android.widget.ProgressBar) progress).getProgress());
            }
        }
        // The first value seen must be below 100 and 100 must appear, so the progress was shown in
        // steps and then completed.
        assertTrue(shown.toString(), shown.get(0) < 100 && shown.contains(100));
        assertEquals(DownloadTask.getDownloadedFile(url), install.getData().getPath());
        // The archive's AndroidManifest.xml must name the package; the \A delimiter reads the
        // whole entry as a single token.
        try (ZipFile apk = new ZipFile(install.getData().getPath())) {
            assertTrue(new Scanner(apk.getInputStream(apk.getEntry("AndroidManifest.xml"))).useDelimiter("\\A").next()
                    .contains("package=\"org.example.skynotes\""));
        }
        // The download's notification is gone once the install starts.
        assertEquals(0, shadowOf(notifications).size());

        // Offline the cached list shows; with no cache either, the load-error text.
        HubServer.stop();
        installer = Robolectric.buildActivity(ApkInstallActivity.class, started).setup().get();
        List<String> cached = rows(waitForList(installer));
        // With the server down, the remote rows come from the cached list.
        assertTrue(cached.toString(), cached.contains("Sky Notes: Install") && cached.contains("Music: Installed"));
        // Clearing the cache and pointing apps_path at a new empty folder leaves neither source
        // with anything to list.
        context.getSharedPreferences("remote_appinfo", Context.MODE_PRIVATE).edit().clear().commit();
        started.putExtra("apps_path", Uri.fromFile(folder.newFolder()).toString());
        installer = Robolectric.buildActivity(ApkInstallActivity.class, started).setup().get();
        waitForList(installer);
        // The load error is shown as a toast and the installer finishes.
        assertEquals(context.getString(R.string.apkinstaller_load_error), ShadowToast.getTextOfLatestToast());
        assertTrue(installer.isFinishing());
    }

    /** A channel whose filter names the packages it keeps gets only those of the list. */
    @Test
    public void channelFilterKeepsOnlyItsPackages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Gives the app the channel "partner" through its metadata.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("channel", "partner");
        Intent intent = new Intent("cn.belrotor.launcher2.apkinstaller.START").putExtra("app_category", 0L)
                .putExtra("apps_path", Uri.fromFile(folder.getRoot()).toString());
        ApkInstallActivity installer = Robolectric.buildActivity(ApkInstallActivity.class, intent).setup().get();
        // The folder is empty, so only the channel-filtered remote list remains, and it keeps Sky
        // Notes alone.
        assertEquals("[Sky Notes: Install]", rows(waitForList(installer)).toString());
    }

    /** A .apk file in the folder whose archive the package manager reads as the package with the label. */
    private void apk(Context context, String file, String pkg, String label) throws Exception {
        File apk = new File(folder.getRoot(), file);
        // The zip holds only a 1024-byte zero-filled classes.dex. The package, label and version
        // come from the PackageInfo registered for this path, which the shadow package manager
        // returns when the archive is read.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[1024]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 3;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
    }

    private static ListView waitForList(Activity a) throws InterruptedException {
        ListView list = a.findViewById(R.id.app_list);
        // Waits up to 600 × 50 ms, 30 s in all, while the load progress view is visible, idling
        // the main looper each time so posted results reach the views.
        for (int i = 0; i < 600 && a.findViewById(R.id.load_progress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private static View row(ListView list, int position) {
        // Builds a new row view with no convertView, so reading a row never touches the list's own
        // children.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row as "name: button text". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            rows.add(((TextView) row.findViewById(R.id.app_name)).getText() + ": "
                    + ((Button) row.findViewById(R.id.btn_install)).getText());
        }
        return rows;
    }
}

