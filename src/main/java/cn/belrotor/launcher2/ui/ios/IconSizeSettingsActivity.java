/*
 * Offers icon size choices from the iconsizesetingsss array. It returns the chosen size, together
 * with the row and column counts that size gives, as the "iconsize", "iconrows" and "iconclomn"
 * extras with RESULT_OK. Entry values 2, 3 and 4 go through saveIconSize with size codes 3, 2 and
 * 1, and value 5 returns the current ScreenLayout grid directly. saveIconSize writes the size into
 * shared preferences and ScreenLayout for a moment, recomputes the layout, restores the earlier
 * values and refreshes the measured defaults in FontAndIconSettings. The static isSaving flag is
 * true only while saveIconSize runs.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.SettingsListBuilder;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.ScreenLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.espier.launcher6.R;

public class IconSizeSettingsActivity extends AbsSettingsActivity implements
        AdapterView.OnItemClickListener {
    private Intent intent;
    private Resources resources;
    private List items;
    private int suitableRow = 0;
    public static boolean isSaving = false; 
    /**
     * This is the icon size code in use; taps that map to it do nothing.
     */
    private int currentSize = 1;
    private final int defaultColumns = 4;
    private final int defaultRows = 5;

    /**
     * Marks the SettingsItem at position "true" and every other SettingsItem "false".
     */
    private void markSelected(List items, int position) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ListEntry obj = (ListEntry) items.get(i);
            if ((obj instanceof SettingsItem)) {
                ((SettingsItem) obj).value = (i == position ? "true" : "false");
            }
        }
    }

    @Override
    protected void initContent() {
        List list = new ArrayList();
        // When font prefs are set, hasIconPrefs is recomputed from whether 5 columns fit.
        if(FontAndIconSettings.hasFontPrefs){
            FontAndIconSettings.hasIconPrefs = ScreenLayout.fitsColumns(5);
        }
        currentSize = FontAndIconSettings.iconSize;
        // A size of 12 is replaced by ScreenLayout.iconSizeSetting, as in the row and column
        // screens.
        if(currentSize == 12){
            currentSize = ScreenLayout.iconSizeSetting;
        }
        resources = getResources();
        intent = getIntent();
        setTitle(R.string.icon_size_settings);
        
        SettingsListBuilder builder = SettingsListBuilder.create(this,
                R.array.settings_begin, R.array.settings_end);
        list.addAll(builder.buildItems(R.array.iconsizesetingsss));
        // An int extra "scaling_rule_value_key" overrides the index. Without it, sizeIndex maps
        // currentSize to a list position.
        int i = intent.getIntExtra("scaling_rule_value_key", sizeIndex());

        // The selection is marked on the full list, before the removal below. If the first entry
        // is then dropped, the marked item moves up one position.
        markSelected(list, i);
        // On screens wider than 960, the first option is dropped unless currentSize is 3, which
        // sizeIndex maps to position 0.
        if (ScreenLayout.screenWidth > 960 && currentSize!=3) {
                list.remove(0);
        }
        items = list;
        IosLikeListContainer listContainer = new IosLikeListContainer(this);
            listContainer.setDescription(resources.getString(R.string.setting_icon_best_fit_desc));
        listContainer.setItems(items);
        listContainer.getListView().setOnItemClickListener(this);
        addView(listContainer);

        setResult(Activity.RESULT_CANCELED, intent);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        int value = Integer.valueOf(((ListEntry) parent
                .getItemAtPosition(position)).getValue());
        // Any tap while Launcher.sFontScale differs from 1 first stores a scale of 1, even if the
        // tap changes nothing else.
        if (Launcher.sFontScale != 1f) {
            resetScale();
        }
        switch (value) {
        case 2:
            if (currentSize!=3) {
                saveIconSize(3);
            }
            break;
        case 3:
            if (currentSize!=2) {
                // Codes 2 and 1 need a stored suitable row count. While suitableRow stays 0, the
                // tap is ignored.
                loadSuitableRows();
                if(suitableRow!=0)
                    saveIconSize(2);
            }
            break;
        case 4:
            if (currentSize!=1) {
                loadSuitableRows();
                if(suitableRow!=0)
                    saveIconSize(1);
            }
            break;
        case 5:
            if (currentSize!=5) {
                // Value 5 skips measuring and returns size 5 with the current rowCount and
                // cellColumns.
                finishWithLayout(5,ScreenLayout.rowCount,ScreenLayout.cellColumns);
            }
            break;
        }

    }
    /**
     * Replaces the cancelled result with a new intent carrying the size, rows and columns under
     * the same three keys that saveIconSize uses, then closes the screen.
     */
    private void finishWithLayout(int iconSize,int rows, int columns) {
        Bundle bundle = new Bundle();
        bundle.putInt("iconsize", iconSize);
        bundle.putInt("iconrows", rows);
        bundle.putInt("iconclomn", columns);
        Intent it = new Intent();
        it.putExtras(bundle);
        setResult(Activity.RESULT_OK, it);
        finish();
    }

    /**
     * Temporarily stores the given size and applies the layout to measure its rows and columns. The old
     * stored size is then written back, so the result intent carries the new layout without
     * persisting it. Sizes other than 3 report suitableRow rows and 4 columns.
     */
    public void saveIconSize(int size) {
        isSaving = true;
        SharedPreferences spf = getSharedPreferences("iconsizesettting",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        // The stored size is read before it is overwritten, so it can be written back after
        // measuring. If none is stored, the default 2 is used.
        int savedIconSize = spf.getInt("iconsizesetttingvalues", 2);
        spf.edit().remove("iconchangeds").commit();
        editor.putInt("iconsizesetttingvalues", size);
        editor.putInt("iconchangeds", 1);
        editor.commit();
        SharedPreferences rowPrefs = getSharedPreferences("iconrows",MODE_PRIVATE);
        SharedPreferences columnPrefs = getSharedPreferences("iconcolumn",MODE_PRIVATE);
        // Stored rows and columns default to 1, which is then replaced by the current layout
        // value. Both are written back near the end, so measuring leaves these preferences holding
        // what was read here.
        int savedIconRows = rowPrefs.getInt("iconrowsvalues", 1);
        int savedIconColumns = columnPrefs.getInt("iconcolumnvalues", 1);
        if(savedIconRows==1) savedIconRows = ScreenLayout.rowCount;
        if(savedIconColumns==1) savedIconColumns = ScreenLayout.cellColumns;
        int currentRow = ScreenLayout.rowCount;
        int currentColumns = ScreenLayout.cellColumns;
        int currentIconSize = ScreenLayout.iconSizeSetting;
        // An iconSizeSetting of 0 is restored later as 2.
        if(currentIconSize==0)
            currentIconSize = 2;
        // Setting the size and applying the layout makes ScreenLayout compute rowCount and
        // cellColumns for that size, and those give the candidate result.
        ScreenLayout.iconSizeSetting = size;
        ScreenLayout.applyLayout(this);
        int newColumns = ScreenLayout.cellColumns;
        int newRow = ScreenLayout.rowCount;
        editor.remove("iconsizesetttingvalues").commit();
        editor.putInt("iconsizesetttingvalues", savedIconSize).commit();
        if(currentRow !=newRow||currentColumns !=newColumns){
            newRow = ScreenLayout.rowCount;
            newColumns = ScreenLayout.cellColumns;
        }
        ScreenLayout.iconSizeSetting = currentIconSize;
        if(size!=3){
            newRow = suitableRow;
            newColumns = 4;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("iconsize", size);
        bundle.putInt("iconrows", newRow);
        bundle.putInt("iconclomn", newColumns);
        Intent it = new Intent();
        it.putExtras(bundle);
        // Refresh the measured defaults from the layout computed for that size, before the original
        // size is reapplied below.
        FontAndIconSettings.defaultIconWidth = ScreenLayout.cellSize;
        FontAndIconSettings.defaultIconHeight = ScreenLayout.iconTextHeight;
        FontAndIconSettings.defaultRows = ScreenLayout.columnCount;
        FontAndIconSettings.defaultColumns = ScreenLayout.labelSpacing;
        FontAndIconSettings.defaultIconSize = ScreenLayout.cellWidthPx; 
        // hasFontPrefs records whether 4 columns fit, and hasIconPrefs whether 5 fit, only when 4
        // do. IconClumnSettings reads both flags to decide how many column choices to show.
        FontAndIconSettings.hasFontPrefs = ScreenLayout.fitsColumns(4);
        if(FontAndIconSettings.hasFontPrefs){
            FontAndIconSettings.hasIconPrefs = ScreenLayout.fitsColumns(5);
        }
        SharedPreferences.Editor rowEditor = rowPrefs.edit();
        int storedRows = rowPrefs.getInt("iconrowsvalues", 0);
        if (storedRows != 0) {
            rowPrefs.edit().remove("iconrowsvalues").commit();
        }
        rowEditor.putInt("iconrowsvalues", savedIconRows);
        rowEditor.commit();
        
        SharedPreferences.Editor columnEditor = columnPrefs.edit();
        columnEditor.putInt("iconcolumnvalues", savedIconColumns);
        columnEditor.commit();
        setResult(Activity.RESULT_OK, it);
        // Applying the layout again after iconSizeSetting has been restored recomputes
        // ScreenLayout for the original size.
        ScreenLayout.applyLayout(this);
        isSaving = false;
        finish();
    }

    /**
     * Replaces the "sizevalues" float in the "size" preferences with 1.
     */
    public void resetScale() {
        SharedPreferences spf = getSharedPreferences("size",
                MODE_PRIVATE);
        float scale = 1;
        spf.edit().remove("sizevalues")
                .commit();
        SharedPreferences.Editor editor = spf.edit();
        editor.putFloat("sizevalues", scale);
        editor.commit();
    }

    /**
     * Reads "suitableiconrowvalues" and keeps the current suitableRow, which starts at 0, when
     * nothing is stored.
     */
    void loadSuitableRows() {
        SharedPreferences spf = getSharedPreferences("suitableiconrow", MODE_PRIVATE);
        suitableRow = spf.getInt("suitableiconrowvalues", suitableRow);

    }

    /**
     * Maps size codes to list positions: 3 to 0, 2 to 1, 1 to 2 and 5 to 3. Any other code gives
     * 1.
     */
    int sizeIndex() {
        int n = 1;
        if (currentSize == 3) {
            n = 0;
        } else if (currentSize == 2) {
            n = 1;
        } else if (currentSize == 1) {
            n = 2;
        } else if (currentSize == 5) {
            n = 3;
        }
        return n;
    }
}
