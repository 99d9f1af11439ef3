/*
 * Starts the launcher with the sample apps, sets the shortcut_position preference to 0 and sends
 * an INSTALL_SHORTCUT broadcast for a web link named Site. It then checks that the first widget
 * page shows Site. Once the database write lands, it checks that Site's stored screen is -100.
 * After the test, newProcess drains the loader and database threads.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import mobi.espier.launcher6.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shortcut position 0 (the widget pages): an INSTALL_SHORTCUT broadcast's shortcut lands there. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutPositionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void newProcess() {
        SampleApps.newProcess();
    }

    /**
     * Returns 0 while no row titled Site exists, so the wait below looks for a non-zero value; a
     * stored 0 would read the same as no row.
     */
    private int storedScreen() {
        try (Cursor c = context.getContentResolver().query(FavoritesContract.favoritesUri,
                new String[] { "screen" }, "title=?", new String[] { "Site" }, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    @Test
    public void positionZeroPutsTheBroadcastShortcutOnTheWidgetPage() throws Exception {
        SampleApps.install(context);
        Launcher launcher = (Launcher) SampleApps.start(context, null);
        // commit writes the preference before returning, so the receiver reads position 0.
        SettingsHelper.getInstance(launcher).getPreferences().edit().putInt("shortcut_position", 0).commit();
        launcher.sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Site"));
        // Idling the main looper delivers the broadcast and runs its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup page = (ViewGroup) ((WidgetGroupContainer) ((Workspace) launcher.findViewById(R.id.workspace))
                .getWidgetContainer()).getPageAt(0);
        assertEquals("[Site]", SampleApps.titles(page).toString());
        // The database row is written off the main thread, so the test polls for it.
        HomeScreenTest.waitFor(() -> storedScreen() != 0);
        assertEquals(-100, storedScreen());
    }
}
