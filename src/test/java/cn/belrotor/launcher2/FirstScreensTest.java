/*
 * Robolectric checks that three screens come up in a usable state: the START action resolves to
 * AppPresenter, which then builds with one content child; ClearPreferredLauncher sets up with a
 * list view; and the app-lock toggle changes its text and its left drawable when it is checked.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstScreensTest {

    /** A desktop item's START action (as LauncherDatabaseHelper stores it) opens AppPresenter. */
    @Test
    public void presenterActionOpensAppPresenter() {
        // The action string is matched against the manifest's intent filters, so no component is
        // named here.
        Intent start = new Intent("cn.belrotor.launcher2.AppPresenter.START");
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(start, 0);
        // A null ResolveInfo, meaning no activity declares this action, fails here with a
        // NullPointerException.
        assertEquals(AppPresenter.class.getName(), ri.activityInfo.name);

        // The intent handed to the activity carries the resolved component, as a launch through
        // the resolver would.
        start.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        AppPresenter presenter = Robolectric.buildActivity(AppPresenter.class, start).setup().get();
        // The activity's view is placed under android.R.id.content, so exactly one child means
        // setup set a layout.
        assertEquals(1, ((ViewGroup) presenter.findViewById(android.R.id.content)).getChildCount());
    }

    /** Settings opens ClearPreferredLauncher by class; as a ListActivity it needs its list view. */
    @Test
    public void clearPreferredLauncherShowsItsList() {
        ClearPreferredLauncher screen = Robolectric.buildActivity(ClearPreferredLauncher.class).setup().get();
        assertNotNull(screen.getListView());
    }

    /** The app-lock switch of ApplicationSelector: text and drawable follow the checked state. */
    @Test
    public void appLockToggleShowsItsState() {
        AppLockToggle toggle = new AppLockToggle(RuntimeEnvironment.getApplication(), null);
        assertEquals("off", toggle.getText().toString());
        // Index 0 is the left compound drawable. It is kept so that the check below compares it by
        // identity, not by content.
        Drawable off = toggle.getCompoundDrawables()[0];

        toggle.setChecked(true);
        assertEquals("on", toggle.getText().toString());
        assertNotSame(off, toggle.getCompoundDrawables()[0]);
    }
}
