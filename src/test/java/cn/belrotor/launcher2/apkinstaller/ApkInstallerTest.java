package cn.belrotor.launcher2.apkinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.SampleApps;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.espier.launcher6.R;

/** The APK installer (J25) from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ApkInstallerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void installerListsTheFolderAndTheChannelsRemoteAppsAndInstallsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SampleApps.install(context);
        apk(context, "mail.apk", "com.example.mail", "Mail");
        apk(context, "tetris.apk", "org.example.tetris", "Tetris");
        Activity launcher = SampleApps.start(context, null);
        View icon = findIcon(launcher.getWindow().getDecorView(), context.getString(R.string.apkinstaller_title));
        assertNotNull(SampleApps.labels(launcher).toString(), icon);
        icon.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ApkInstallActivity.class.getName(),
                context.getPackageManager().resolveActivity(started, 0).activityInfo.name);

        // The folder of the device's downloads is this test's folder.
        started.putExtra("apps_path", Uri.fromFile(folder.getRoot()).toString());
        ApkInstallActivity installer = Robolectric.buildActivity(ApkInstallActivity.class, started).setup().get();
        ListView list = waitForList(installer);
        assertEquals("[Mail: Installed, Tetris: Install]", rows(list).toString());

        row(list, 1).findViewById(R.id.btn_install).performClick();
        Intent install = shadowOf(installer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(folder.getRoot(), "tetris.apk").getPath(), install.getData().getPath());
    }

    /** A .apk file in the folder whose archive the package manager reads as the package with the label. */
    private void apk(Context context, String file, String pkg, String label) throws Exception {
        File apk = new File(folder.getRoot(), file);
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

    private static ListView waitForList(Activity a) {
        ListView list = a.findViewById(R.id.app_list);
        for (int i = 0; i < 200 && a.findViewById(R.id.load_progress).getVisibility() == View.VISIBLE; i++) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private static View row(ListView list, int position) {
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

    /** The view, in the tree under view, of the home screen item with the title. */
    private static View findIcon(View view, String title) {
        if (view.getTag() instanceof ItemInfo && title.equals(((ItemInfo) view.getTag()).getTitle())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findIcon(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

