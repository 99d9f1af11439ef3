/*
 * Runs the font and icon settings screen. It lists font colour, font size, icon rows, columns and
 * size, opens a sub-screen for each through startActivityForResult, and copies each result into
 * static fields that start as none-chosen markers (0xFFFF0000 colour, 10 rows, 8 columns, size
 * 12). Each summary shows the chosen value or, while a field still holds its marker, the current
 * value from Launcher or ScreenLayout. The right button then does one of three things: writes only
 * the font choices, writes the icon choices and re-lays out or restarts the launcher, or shows a
 * hint dialog. The fields are public static, so FontColorSettings can read fontColor while this
 * screen waits.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.HintDialogs;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.SettingsListBuilder;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.ScreenLayout;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.lib.BitmapUtils;
import cn.belrotor.launcher2.util.BitmapScaler;
import cn.belrotor.theme.manager.online.ChangedIconSizeActivity;

import java.util.List;

import mobi.espier.launcher6.R;

public class FontAndIconSettings extends AbsSettingsActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Chosen row count; 10 means none chosen, and updateIconRowsItem, onClick and applyChanges all
     * test against that value.
     */
    public static int iconRows;
    /**
     * Chosen column count; 8 is the none-chosen marker.
     */
    public static int iconColumns;
    /**
     * Chosen icon size step; 12 means none chosen, and the summary maps 1, 2, 3 and 5 to small,
     * middle, big and the best-fit title.
     */
    public static int iconSize;
    /**
     * Chosen font colour; while it holds 0xFFFF0000, Launcher.sFontColor is shown instead and
     * FontColorSettings starts from that colour.
     */
    public static int fontColor;
    /**
     * Font scale under edit, seeded from Launcher.sFontScale, so any difference from it counts as
     * a change.
     */
    private float fontScale;
    /**
     * Row whose summary the update methods write; updateListItems points it at each SettingsItem
     * before dispatching on the key.
     */
    private SettingsItem mSettingsItem;
    public static int defaultRows;
    public static int defaultColumns;
    public static int defaultIconSize;
    public static int defaultIconWidth;
    public static int defaultIconHeight;
    private Button buttonSave;
    private List mItemList;
    /**
     * Set from ScreenLayout.fitsColumns(4); hasIconPrefs is only recomputed, with fitsColumns(5),
     * when this is true, and otherwise keeps its previous static value.
     */
    public static boolean hasFontPrefs = false;
    public static boolean hasIconPrefs = false;
    /**
     * Key of the last tapped row, kept after onItemClick dispatches on it.
     */
    String mKey = "";

    @Override
    protected void initContent() {
        // Each initContent resets the choice fields to their markers, so choices from an earlier
        // visit do not carry over into this one.
        fontScale = Launcher.sFontScale;
        fontColor = 0xFFFF0000;
        iconRows = 10;
        iconColumns = 8;
        iconSize = 12;
        defaultIconWidth = ScreenLayout.cellSize;
        defaultIconHeight = ScreenLayout.iconTextHeight;
        defaultRows = ScreenLayout.columnCount;
        defaultColumns = ScreenLayout.labelSpacing;
        defaultIconSize = ScreenLayout.cellWidthPx;
        hasFontPrefs = ScreenLayout.fitsColumns(4);
        if (hasFontPrefs){
            hasIconPrefs = ScreenLayout.fitsColumns(5);
        }
        // A current size setting of 5 is copied into iconSize, so the summary shows the best-fit
        // title and iconSize no longer holds the 12 marker.
        if( ScreenLayout.iconSizeSetting == 5 ){
            iconSize = 5;
        }
        setTitle(R.string.font_sizes);
        // The right button is routed to onClick, where R.id.buttonRight starts the save checks.
        buttonSave = getRightButton();
        buttonSave.setOnClickListener(this);
        buttonSave.setText(R.string.icon_design_done);
        buttonSave.setVisibility(View.VISIBLE);
        // Rows come from R.array.fontandiconsettings framed by settings_begin and settings_end;
        // updateListItems fills each summary before the container shows them.
        mItemList = SettingsListBuilder.create(this, R.array.settings_begin,
                R.array.settings_end).buildItems(R.array.fontandiconsettings);
        updateListItems(mItemList);
        IosLikeListContainer listContainer = new IosLikeListContainer(this);
        listContainer.setItems(mItemList);
        listContainer.getListView().setOnItemClickListener(this);
        addView(listContainer);
    }

    /**
     * Refreshes the summaries for the five keys it knows and leaves rows with other keys alone.
     * Every entry is cast to ListEntry, so the list may hold only ListEntry objects. Apart from
     * font_colors, the update methods write to mSettingsItem. They therefore act on the current
     * row only when it is a SettingsItem, and otherwise on the last SettingsItem seen.
     */
    private void updateListItems(List list) {
        int count = list.size();
        for (int i = 0; i < count; i++) {
            if (list.get(i) instanceof SettingsItem)
                mSettingsItem = (SettingsItem) list.get(i);
            if (((ListEntry) list.get(i)).getKey().equals(
                    "font_colors")) {
                final SettingsItem item = (SettingsItem) list
                        .get(i);
                updateColorItem(item);
            } else if (((ListEntry) list.get(i)).getKey().equals(
                    "font_sizes")) {
                updateFontSizeItem();
            } else if (((ListEntry) list.get(i)).getKey().equals(
                    "icon_row_settings")) {
                updateIconRowsItem();
            } else if (((ListEntry) list.get(i)).getKey().equals(
                    "icon_columns_settings")) {
                // Shows the chosen column count or, while still 8, ScreenLayout.iconColumnSetting;
                // a choice of 5 shows "5".
                if(iconColumns != 8){
                    mSettingsItem.setSummary(String.valueOf(iconColumns));
                }
                else{
                    mSettingsItem.setSummary(String.valueOf(ScreenLayout.iconColumnSetting)); 
                }
            } else if (((ListEntry) list.get(i)).getKey().equals(
                    "icon_size_settings")) {
               updateIconSizeItem(); 
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Each key opens its sub-screen under a fixed request code (rows 1, columns 2, size 3,
        // font size 4, colour 5), which onActivityResult switches on; unknown keys do nothing. Row
        // and font-size keys match ignoring case, the others exactly.
        mKey = ((ListEntry) parent.getItemAtPosition(position)).getKey();
        if ("icon_row_settings".equalsIgnoreCase(mKey)) {
            Intent intent = new Intent(this, IconRowSettings.class);
            startActivityForResult(intent, 1);
        } else if ("icon_columns_settings".equals(mKey)) {
            Intent intent = new Intent(this, IconClumnSettings.class);
            startActivityForResult(intent, 2);
        } else if ("icon_size_settings".equals(mKey)) {
            Intent intent = new Intent(this, IconSizeSettingsActivity.class);
            startActivityForResult(intent, 3);
        } else if ("font_sizes".equalsIgnoreCase(mKey)) {
            Intent intent = new Intent(this, FontSizeSettings.class);
            // FontSizeSettings reads this as the scale to check, so an unsaved choice from an
            // earlier visit stays checked.
            intent.putExtra("fontsizes", fontScale);
            startActivityForResult(intent, 4);
        } else if ("font_colors".equals(mKey)) {
            Intent intent = new Intent(this, FontColorSettings.class);
            startActivityForResult(intent, 5);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no data or no extras nothing is copied; resultCode is not checked, so any returned
        // bundle is taken as a choice.
        if (data == null)
            return;
        Bundle bundle = data.getExtras();
        if (bundle == null)
            return;
        // Bundle.getInt and getFloat give 0 for a missing key, so a screen that omits its key sets
        // the field to 0 rather than leaving its marker.
        switch (requestCode) {
        case 5:
            // font color
            fontColor = bundle.getInt("fontcolors");
            break;
        case 1:
            // Icon rows
            iconRows = bundle.getInt("IconRows");
            break;
        case 2:
            // icon columns
            iconColumns = bundle.getInt("iconcolumn");
            break;
        case 3:
            //icon size;
            iconRows = bundle.getInt("iconrows");
            iconColumns = bundle.getInt("iconclomn");
            iconSize = bundle.getInt("iconsize");
            break;	
        case 4:
            // font size
            fontScale = bundle.getFloat("fontsizes");
            break;
        }
        // All summaries are rebuilt after any result, not only the one for the returning screen.
        updateListItems(mItemList);
    }

    /**
     * Uses fontColor when chosen, else Launcher.sFontColor, and picks swatch and label by
     * comparing against FontColorSettings.colorValues. Indices 3 and 4 cross because
     * colorDrawableIds lists green before blue while colorValues lists blue first, so
     * colorValues[3] takes drawable 4. A colour matching none leaves the summary unchanged and
     * passes a null bitmap to BitmapUtils.toDrawable.
     */
    void updateColorItem(SettingsItem item) {
        int color = Launcher.sFontColor;
        if (fontColor != 0xFFFF0000)
            color = fontColor;

        Bitmap bitmap = null;
        Resources res = getResources();
        if (color == 0xFFFFFFFF) {
            bitmap = BitmapFactory.decodeResource(res,
                    FontColorSettings.colorDrawableIds[0]);
            item.setSummary(res.getString(R.string.font_color_white));
        } else if (color == FontColorSettings.colorValues[1]) {
            bitmap = BitmapFactory.decodeResource(res,
                    FontColorSettings.colorDrawableIds[1]);
            item.setSummary(res.getString(R.string.font_color_pink));
        } else if (color == FontColorSettings.colorValues[2]) {
            bitmap = BitmapFactory.decodeResource(res,
                    FontColorSettings.colorDrawableIds[2]);
            item.setSummary(res.getString(R.string.font_color_yellow));
        } else if (color == FontColorSettings.colorValues[3]) {
            bitmap = BitmapFactory.decodeResource(res,
                    FontColorSettings.colorDrawableIds[4]);
            item.setSummary(res.getString(R.string.font_color_blue));
        } else if (color == FontColorSettings.colorValues[4]) {
            bitmap = BitmapFactory.decodeResource(res,
                    FontColorSettings.colorDrawableIds[3]);
            item.setSummary(res.getString(R.string.font_color_green));
        } else if (color == FontColorSettings.colorValues[5]) {
            bitmap = BitmapFactory.decodeResource(res,
                    FontColorSettings.colorDrawableIds[5]);
            item.setSummary(res.getString(R.string.font_color_croci));
        }
        item.setDrawables(BitmapUtils.toDrawable(bitmap), null, null, null);

    }
        
    /**
     * Shows the edited scale when it differs from Launcher.sFontScale. 1.0 is middle, 1.1 and
     * above big, 0.8 to 0.9 small. Anything else, such as the 0.0 FontSizeSettings returns for its
     * last row or a value like 0.95, gets the font_size_empty label. Comparisons are exact, and
     * these float literals equal FontSizeSettings.sizeScales.
     */
    void updateFontSizeItem() {
        float scale = Launcher.sFontScale;
        if (fontScale != scale)
            scale = fontScale;

        Resources res = getResources();
        if (scale == 1.0f)
            mSettingsItem.setSummary(res.getString(R.string.font_size_middle));
        else if (scale >= 1.1f)
            mSettingsItem.setSummary(res.getString(R.string.font_size_bigs));
        else if (scale <= 0.9f && scale >= 0.8f)
            mSettingsItem.setSummary(res.getString(R.string.font_size_small));
        else
            mSettingsItem.setSummary(res.getString(R.string.font_size_empty));
    }
    
    /**
     * While iconSize is 12 the current ScreenLayout.iconSizeSetting is shown instead; any value
     * other than 1, 2, 3 or 5 also shows middle, and the row's icon is cleared each time.
     */
    void updateIconSizeItem() {
        int size = (iconSize == 12 ? ScreenLayout.iconSizeSetting : iconSize);
        Resources res = getResources();
        if (size == 2)
            mSettingsItem.setSummary(res.getString(R.string.font_size_middle));
        else if (size == 3)
            mSettingsItem.setSummary(res.getString(R.string.font_size_bigs));
        else if (size ==1)
            mSettingsItem.setSummary(res.getString(R.string.font_size_small));
        else if(size == 5)
            mSettingsItem.setSummary(res.getString(R.string.setting_icon_best_fit_title));
        else
            mSettingsItem.setSummary(res.getString(R.string.font_size_middle));
        mSettingsItem.setDrawables(null, null, null, null);
    }

    /**
     * Shows the chosen rows or, while 10, ScreenLayout.iconRowSetting. A result of 1 or less shows
     * ScreenLayout.columnCount - 1 instead, so a stored setting of 0 with columnCount 5 shows "4".
     */
    void updateIconRowsItem() {
        int rows = (iconRows == 10 ? (ScreenLayout.iconRowSetting)
                : iconRows);
        if (rows > 1)
            mSettingsItem.setSummary(String.valueOf(rows));
        else
            mSettingsItem.setSummary(String.valueOf(ScreenLayout.columnCount - 1));
    }

    /**
     * The left button closes without saving. The right button saves only when rows and columns are
     * both unchanged (10 and 8) or equal the current ScreenLayout settings; any other grid shows
     * the hint dialog instead.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.buttonLeft:
            finish();
            break;
        case R.id.buttonRight:
            if ((iconRows == 10 && iconColumns == 8)
                    || (iconRows == ScreenLayout.iconRowSetting
                            && iconColumns == ScreenLayout.iconColumnSetting)) {
                // applyChanges runs only when the grid came back from a sub-screen yet matches the
                // current layout and a size was chosen, for example rows and columns equal to
                // iconRowSetting and iconColumnSetting with iconSize 2. Otherwise only a changed
                // font scale or colour is saved, and with nothing changed the button does nothing.
                if (((iconRows != 10 || iconColumns != 8) &&
                    (iconRows == ScreenLayout.iconRowSetting
                        && iconColumns == ScreenLayout.iconColumnSetting))
                    && iconSize != 12) {
                    applyChanges();
                } else if (fontScale != Launcher.sFontScale
                        || fontColor != 0xFFFF0000) {
                    savePreferences();
                }
            } else {
                showSettingsHintDialog();
            }
            break;
        }
    }

    /**
     * Asks the user to confirm a grid change; what confirming does is up to HintConfirmListener,
     * which is handed this activity.
     */
    void showSettingsHintDialog() {
        HintDialogs.show(this, getResources().getString(R.string.settings_icon_setting_hint_content),
                getResources().getString(R.string.settings_icon_setting_hint_title),
                new HintConfirmListener(this), this);
    }

    /**
     * Writes only the font values that differ from their start point, each with a synchronous
     * commit, then calls BitmapScaler.reload with the base context whether or not anything was
     * written.
     */
    void savePreferences() {
        if (fontScale != Launcher.sFontScale) {
            SharedPreferences sizePrefs = getSharedPreferences("size", Context.MODE_PRIVATE);
            SharedPreferences.Editor sizeEditor = sizePrefs.edit();
            sizeEditor.putFloat("sizevalues", fontScale);
            sizeEditor.commit();
        }
        if (fontColor != 0xFFFF0000) {
            SharedPreferences colorPrefs = getSharedPreferences("font_color", Context.MODE_PRIVATE);
            SharedPreferences.Editor colorEditor = colorPrefs.edit();
            colorEditor.putInt("fontcolorvalues", fontColor);
            colorEditor.commit();
        }
        BitmapScaler.reload(this.getBaseContext());
    }

    /**
     * Stores each changed value in its own preferences file. toast ends up as the message of the
     * last changed group, in the order size, columns, rows, so with size and rows changed it is
     * the rows message. With iconSize still 12 and the current size setting not 5, the launcher is
     * re-laid out and restarted. Otherwise the grid is applied in place and the theme changer
     * opens.
     */
    void applyChanges() {
        //we should disable the BestFit when apply changed 
        SharedPreferences bestFitPrefs = getSharedPreferences("isbestfit", Context.MODE_PRIVATE);
        SharedPreferences.Editor bestFitEditor = bestFitPrefs.edit();
        bestFitEditor.putBoolean("isBestFitvalues", false);
        bestFitEditor.commit();
        //and then apply changed
        String toast = "";
        if (iconSize != 12) {
            toast = getResources().getString(R.string.ChangedFontSizes);
            final SharedPreferences iconSizePrefs = getSharedPreferences(
                    "iconsizesettting", Context.MODE_PRIVATE);
            final SharedPreferences.Editor iconSizeEditor = iconSizePrefs
                    .edit();
            // The old flag is removed and committed through a separate editor before the new size
            // and flag are committed through the first one.
            iconSizePrefs.edit().remove("iconchangeds").commit();
            iconSizeEditor.putInt("iconsizesetttingvalues", iconSize);
            iconSizeEditor.putInt("iconchangeds", 1);
            iconSizeEditor.commit();
        }
        if (iconColumns != 8) {
            toast = getResources().getString(R.string.ChangedIconClumnNubers);
            final SharedPreferences columnPrefs = getSharedPreferences("iconcolumn", Context.MODE_PRIVATE);
            final SharedPreferences.Editor columnEditor = columnPrefs.edit();
            columnEditor.putInt("iconcolumnvalues", iconColumns);
            columnEditor.commit();
        }
        if (iconRows != 10) {
            toast = getResources().getString(R.string.ChangedIconRows);
            final SharedPreferences rowPrefs = getSharedPreferences("iconrows", Context.MODE_PRIVATE);
            final SharedPreferences.Editor rowEditor = rowPrefs.edit();
            // An existing stored row count is removed and committed before the new one is put
            // through the other editor.
            int rows = rowPrefs.getInt("iconrowsvalues", 0);
            if (rows != 0) {
                rowPrefs.edit().remove("iconrowsvalues").commit();
            }
            rowEditor.putInt("iconrowsvalues", iconRows);
            rowEditor.commit();
        }
        if (fontScale != Launcher.sFontScale) {
            final SharedPreferences sizePrefs = getSharedPreferences("size", Context.MODE_PRIVATE);
            final SharedPreferences.Editor sizeEditor = sizePrefs.edit();
            sizeEditor.putFloat("sizevalues", fontScale);
            sizeEditor.commit();
        }
        if (fontColor != 0xFFFF0000) {
            SharedPreferences colorPrefs = getSharedPreferences("font_color", Context.MODE_PRIVATE);
            SharedPreferences.Editor colorEditor = colorPrefs.edit();
            colorEditor.putInt("fontcolorvalues", fontColor);
            colorEditor.commit();
        }
        if (iconSize == 12 && ScreenLayout.iconSizeSetting != 5) {
            restartLauncher(this, toast);
        } else {
            showToast(this, getResources().getString(R.string.apply_icon));
            // Markers fall back to the current settings; relayoutItems runs only when the
            // resulting grid differs, with columns compared against ScreenLayout.cellColumns.
            int rows = iconRows == 10 ? ScreenLayout.iconRowSetting : iconRows;
            int columns = iconColumns == 8 ? ScreenLayout.cellColumns
                    : iconColumns;
            if (rows != ScreenLayout.iconRowSetting
                    || columns != ScreenLayout.cellColumns) {
                LauncherApplication app = (LauncherApplication) getApplication();

                app.getLauncherModel().relayoutItems(this, rows, columns);

            }
            // The icon cache is told to ignore database icons before the theme changer starts.
            IconCache cache = IconCache.getInstance((LauncherApplication) null);
            cache.setIgnoreDbIcon(true);
            launchThemeChanger(this);
        }
    }

    /**
     * Shows the toast on another thread, then sleeps the calling thread for two seconds before the
     * process ends. Stored rows and columns below 2, including the 0 read for a key never saved,
     * fall back to ScreenLayout.rowCount and cellColumns, so columns saved as 5 with no rows gives
     * rowCount by 5. It then re-lays out, starts the Launcher activity in a new task, ignores a
     * start failure and kills its own process, so nothing after this call runs.
     */
    public void restartLauncher(Context context, String toast) {
        showToast(context, toast);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int rows = getSharedPreferences("iconrows", Context.MODE_PRIVATE).getInt("iconrowsvalues",
                0);
        int columns = getSharedPreferences("iconcolumn", Context.MODE_PRIVATE).getInt(
                "iconcolumnvalues", 0);

        if (columns < 2)
            columns = ScreenLayout.cellColumns;
        if (rows < 2)
            rows = ScreenLayout.rowCount;

        LauncherApplication app = (LauncherApplication) getApplication();
        app.getLauncherModel().relayoutItems(this, rows, columns);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName("mobi.espier.launcher6",
                "cn.belrotor.launcher2.Launcher"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Opens ChangedIconSizeActivity with this package name, the Launcher class name, a default
     * theme id and an immutable PendingIntent that re-sends a copy of this screen's launching
     * intent.
     */
    public void launchThemeChanger(Context context) {
        Intent intent = new Intent(FontAndIconSettings.this,
                ChangedIconSizeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("pkg", getPackageName());
        intent.putExtra("", Launcher.class.getName());
        intent.putExtra("default_theme", "mobi.espier.launcher6/base_theme");
        intent.putExtra(
                "pending_intent",
                PendingIntent.getActivity(getBaseContext(), 0, new Intent(
                        getIntent()), PendingIntent.FLAG_IMMUTABLE));
        startActivity(intent);
    }

    /**
     * ToastThread receives this activity as well as the given context; every caller here passes
     * this activity for both.
     */
    private void showToast(Context context, String text) {
        new ToastThread(this,"toast",context,text).start();
    }
}
