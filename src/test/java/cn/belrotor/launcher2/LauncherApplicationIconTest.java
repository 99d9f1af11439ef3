/*
 * Checks how LauncherApplication makes icon bitmaps. A component's icon comes from the package
 * manager's activity icon, drawn at the configured icon cell size, while a component that is not
 * installed gets null. A numeric id yields a placeholder bitmap or null.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherApplicationIconTest {
    private final LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
    private final ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");

    @Test
    public void anInstalledAppGetsItsOwnIconWithoutATheme() {
        // The shadow package manager is given the activity and a solid red icon for it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(app.getPackageManager()).addActivityIcon(notes, new ColorDrawable(Color.RED));
        Bitmap icon = app.getComponentIcon(notes, null);
        assertFalse(app.themeApplied);
        // No theme package: theming is on with the built-in icons.
        assertTrue(LauncherApplication.isThemeEnabled());
        // The centre pixel shows the app's own icon was drawn unchanged.
        assertEquals(Color.RED, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        // The bitmap's width is the icon cell size from DeviceConfig.
        assertEquals(DeviceConfig.getInstance(app).iconCellSize, icon.getWidth());
    }

    @Test
    public void anAppNotInstalledHasNoIcon() {
        assertNull(app.getComponentIcon(notes, null));
    }

    @Test
    public void slotIconsComeFromThePlaceholders() {
        // Id 10 has a placeholder, checked by its centre colour; id 1 has none.
        Bitmap badge = app.getIconById(10, null);
        assertEquals(0xFFE53935, badge.getPixel(badge.getWidth() / 2, badge.getHeight() / 2));
        assertNull(app.getIconById(1, null));
    }
}
