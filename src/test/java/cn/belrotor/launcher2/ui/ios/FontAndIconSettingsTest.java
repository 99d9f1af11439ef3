/*
 * Drives the font and icon settings screen and its picker screens under Robolectric. Each test
 * opens a row, hands the picker's result back through receiveResult, presses the right button and
 * confirms, then checks what ScreenLayout or the preferences hold. ScreenLayout's column, row and
 * size settings are static and shared by every test in the run. The fields copy them when each
 * test instance is made, and restoreLayout puts them back after each test. Tests that change the
 * grid call SampleApps.start first.
 */
package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.belrotor.ioslikeui.ConfirmDialog;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.launcher2.SampleApps;
import cn.belrotor.launcher2.ScreenLayout;
import cn.belrotor.theme.manager.online.ChangedIconSizeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mobi.espier.launcher6.R;

/** Font and icon settings (J18): a new grid reaches the home screen's layout. */
@RunWith(RobolectricTestRunner.class)
public class FontAndIconSettingsTest {
    /**
     * JUnit makes a new instance for each test, so these hold the values from before that test,
     * after the previous test's restore.
     */
    private final int columns = ScreenLayout.iconColumnSetting;
    private final int rows = ScreenLayout.iconRowSetting;
    private final int size = ScreenLayout.iconSizeSetting;

    @After
    public void restoreLayout() {
        ScreenLayout.iconColumnSetting = columns;
        ScreenLayout.iconRowSetting = rows;
        ScreenLayout.iconSizeSetting = size;
    }

    @Test
    public void changedColumnCountIsStoredForTheHomeScreenLayout() throws Exception {
        SampleApps.start(RuntimeEnvironment.getApplication(), null); // waits for the load; keeps the guide aside
        FontAndIconSettings activity = Robolectric.setupActivity(FontAndIconSettings.class);
        LinearLayout body = (LinearLayout) activity.findViewById(R.id.ioslikeui_settings_main);
        ListView list = ((IosLikeListContainer) body.getChildAt(0)).getListView();
        // Row 4 is the one that opens IconSizeSettingsActivity, as the next assertion checks; the
        // view, position and id passed are all 4.
        list.performItemClick(list.getChildAt(4), 4, 4);
        Intent sizeScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(IconSizeSettingsActivity.class.getName(), sizeScreen.getComponent().getClassName());

        // Acts as the size screen's answer, using the keys "iconsize", "iconrows" and "iconclomn".
        // The column count is one below the saved one, so a change is visible.
        Intent picked = new Intent().putExtra("iconsize", 3).putExtra("iconrows", 4)
                .putExtra("iconclomn", columns - 1);
        shadowOf(activity).receiveResult(sizeScreen, Activity.RESULT_OK, picked);
        // The right button raises a ConfirmDialog; its positive button is pressed to go through
        // with the change.
        activity.getRightButton().performClick();
        ConfirmDialog.getDialog().findViewById(R.id.ioslikeui_dialog_positive).performClick();

        // applyLayout recomputes the cell metrics from the stored settings. The label width is
        // then expected to be cell size plus horizontal spacing, minus 2.
        ScreenLayout.applyLayout(activity);
        assertEquals(columns - 1, ScreenLayout.iconColumnSetting);
        assertEquals(ScreenLayout.cellSize + ScreenLayout.cellSpacingX - 2, ScreenLayout.cellTextWidth);
    }

    /** The first start on a tall phone over 640 px wide, with the default settings, takes five rows. */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xhdpi")
    public void firstStartOnATallWidePhoneTakesFiveRows() throws Exception {
        // At w360dp on xhdpi the screen is 720 px wide and 1560 px tall. The first load is
        // expected to write 5 under "iconrowsvalues" in the "iconrows" preferences.
        SampleApps.start(RuntimeEnvironment.getApplication(), null);
        assertEquals(5, RuntimeEnvironment.getApplication().getSharedPreferences("iconrows", 0).getInt("iconrowsvalues", 0));
    }

    /**
     * Settings screens put their list groups in the settings body; this returns the list view of
     * the first group.
     */
    private static ListView list(Activity activity) {
        LinearLayout body = (LinearLayout) activity.findViewById(R.id.ioslikeui_settings_main);
        return ((IosLikeListContainer) body.getChildAt(0)).getListView();
    }

    /** The font colour screen opens with its swatch rows; the colour picked there is saved by Done. */
    @Test
    public void fontColourPickedOnItsScreenIsSaved() {
        FontAndIconSettings activity = Robolectric.setupActivity(FontAndIconSettings.class);
        // Row 0 opens the font colour screen. Its started intent is used to build that screen, so
        // the colour goes back as a real result.
        list(activity).performItemClick(list(activity).getChildAt(0), 0, 0);
        Intent colourScreen = shadowOf(activity).getNextStartedActivity();
        FontColorSettings colours = Robolectric.buildActivity(FontColorSettings.class, colourScreen).setup().get();
        // Picking row 1 sets the colour screen's result code and intent, which are handed back to
        // the settings activity unchanged.
        list(colours).performItemClick(list(colours).getChildAt(1), 1, 1);

        shadowOf(activity).receiveResult(colourScreen, shadowOf(colours).getResultCode(),
                shadowOf(colours).getResultIntent());
        activity.getRightButton().performClick();
        // Done is expected to write the colour from row 1 under "fontcolorvalues" in the
        // "font_color" preferences.
        assertEquals(0xFFFFC0CB, activity.getSharedPreferences("font_color", 0).getInt("fontcolorvalues", 0));
    }

    /**
     * On a screen too narrow for the best-fit size, a column count picked on the columns screen is
     * applied in place, as one from the rows or size screen is.
     */
    @Test
    @Config(qualifiers = "w320dp-h640dp-xhdpi")
    public void columnCountPickedOnItsScreenIsAppliedInPlace() throws Exception {
        SampleApps.start(RuntimeEnvironment.getApplication(), null); // waits for the load; keeps the guide aside
        FontAndIconSettings activity = Robolectric.setupActivity(FontAndIconSettings.class);
        // Row 3 opens the columns screen, IconClumnSettings, which is then built from the started
        // intent.
        list(activity).performItemClick(list(activity).getChildAt(3), 3, 3);
        Intent columnScreen = shadowOf(activity).getNextStartedActivity();
        IconClumnSettings columnsScreen = Robolectric.buildActivity(IconClumnSettings.class, columnScreen).setup().get();
        // Row 0 of the columns screen is picked; the test expects it to give 3 columns.
        list(columnsScreen).performItemClick(list(columnsScreen).getChildAt(0), 0, 0);

        shadowOf(activity).receiveResult(columnScreen, shadowOf(columnsScreen).getResultCode(),
                shadowOf(columnsScreen).getResultIntent());
        activity.getRightButton().performClick();
        ConfirmDialog.getDialog().findViewById(R.id.ioslikeui_dialog_positive).performClick();

        // At w320dp on xhdpi the screen is 640 px wide. Confirming here starts
        // ChangedIconSizeActivity, and the column count 3 still reaches ScreenLayout.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangedIconSizeActivity.class.getName(), started.getComponent().getClassName());
        ScreenLayout.applyLayout(activity);
        assertEquals(3, ScreenLayout.iconColumnSetting);
    }
}
