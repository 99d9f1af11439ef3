package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.launcher2.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.espier.launcher6.R;

/** Icon sort and backup (J19): the backup row hands the backup to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class IconSortActivityTest {

    @Test
    public void backupRowSendsTheBackupRequestToTheHomeScreen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        IconSortActivity activity = Robolectric.setupActivity(IconSortActivity.class);
        LinearLayout body = (LinearLayout) activity.findViewById(R.id.ioslikeui_settings_main);
        ListView backup = ((IosLikeListContainer) body.getChildAt(1)).getListView();

        backup.performItemClick(backup.getChildAt(1), 1, 1);

        assertTrue(launcher.getMainHandler().hasMessages(18));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), started.getComponent().getClassName());
    }
}
