/*
 * Checks that the backup row of the icon sort screen starts the Launcher and that a backup file
 * named "espier_launcher_backup" then appears in the icon cache's path 1. First the Launcher is
 * set up with external storage reported as mounted. The guide intent from its first start is then
 * taken off the queue, so it is not mistaken for the one the backup row starts.
 */
package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.espier.launcher6.R;

/** Icon sort and backup (J19): the backup row has the home screen write its backup. */
@RunWith(RobolectricTestRunner.class)
public class IconSortActivityTest {

    @Test
    public void backupRowWritesTheHomeScreenBackup() throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(Launcher.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the first start's guide
        IconSortActivity activity = Robolectric.setupActivity(IconSortActivity.class);
        LinearLayout body = (LinearLayout) activity.findViewById(R.id.ioslikeui_settings_main);
        // The backup rows sit in the second group of the settings body, and row 1 is the one
        // clicked below.
        ListView backup = ((IosLikeListContainer) body.getChildAt(1)).getListView();

        backup.performItemClick(backup.getChildAt(1), 1, 1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), started.getComponent().getClassName());
        File file = new File(LauncherApplication.getIconCache().getPath(1), "espier_launcher_backup");
        // The loader writes it on its own thread.
        for (int i = 0; i < 100 && !file.exists(); i++) {
            // Each round sleeps 50 ms and then runs queued main-looper work. With up to 100
            // rounds, the file gets about five seconds to appear.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(file.exists());
    }
}
