/*
 * Lets the user pick a number of icon columns and returns it to the caller as the "iconcolumn"
 * extra with RESULT_OK. The current count comes from FontAndIconSettings.iconColumns, with
 * fallbacks to ScreenLayout. The choices come from the iconcolumnnumbers array and are copied into
 * shownItems, which is then shortened according to static flags in FontAndIconSettings, and one
 * entry is marked "true". The result stays RESULT_CANCELED with the launching intent until the
 * user taps a count different from the current one.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.SettingsListBuilder;
import cn.belrotor.launcher2.ScreenLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.espier.launcher6.R;

public class IconClumnSettings extends AbsSettingsActivity implements
        AdapterView.OnItemClickListener {
    /**
     * This is the column count treated as current; tapping the entry for this same count does
     * nothing.
     */
    private int currentColumns = 1;
    private Intent intent;
    private List columnItems;
    private SettingsItem lastItem;
    private List shownItems = new ArrayList();

    /**
     * Also leaves lastItem pointing at the last SettingsItem in the list.
     */
    private void markSelected(List items, int position) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ListEntry obj = (ListEntry) items.get(i);
            if ((obj instanceof SettingsItem)) {
                lastItem = (SettingsItem) obj;
                ((SettingsItem) obj).value = (i == position ? "true" : "false");
            }
        }
    }

    Message m = null;

    @Override
    protected void initContent() {
        intent = getIntent();
        currentColumns = FontAndIconSettings.iconColumns;
        // An iconColumns value of 8 is replaced by ScreenLayout.iconColumnSetting, and that by
        // cellColumns if it is below 2. Example: 8 with a setting of 0 and cellColumns 4 gives 4.
        if(currentColumns ==8){
            currentColumns = ScreenLayout.iconColumnSetting;
            if(ScreenLayout.iconColumnSetting<2){
                currentColumns = ScreenLayout.cellColumns;
            }
        }
        setTitle(R.string.icon_columns_settings);
        SettingsListBuilder builder = SettingsListBuilder.create(this,
                R.array.settings_begin, R.array.settings_end);
        columnItems = builder.buildItems(R.array.iconcolumnnumbers);
        // This index is overwritten below; only shownItems is used for the final selection.
        int i = findSelectedIndex(columnItems);
        for (int j = 0; j < columnItems.size(); j++) {
            // shownItems holds the same entries in its own list, so the removals below leave
            // columnItems unchanged.
            shownItems.add(columnItems.get(j));
        }
        // An iconSize of 12 is replaced in the shared static field itself, so IconRowSettings and
        // IconSizeSettingsActivity later read the replaced value.
        if(FontAndIconSettings.iconSize==12){
            FontAndIconSettings.iconSize = ScreenLayout.iconSizeSetting;
        }
        // Trimming happens only when iconSize is not 5. Without font prefs, indices 3, 2 and 1 are
        // removed; with font prefs but no icon prefs, 3 and 2; otherwise only 3. Indices are
        // removed from highest to lowest so each index still points at an original entry. Example:
        // five entries without font prefs leave the original entries 0 and 4.
        if(FontAndIconSettings.iconSize!=5){
            if(FontAndIconSettings.hasFontPrefs == false && shownItems.size()>3){
                shownItems.remove(3);
                shownItems.remove(2);
                shownItems.remove(1);
            }else if(FontAndIconSettings.hasIconPrefs==false && shownItems.size()>3){
                shownItems.remove(3);
                shownItems.remove(2);
            }else{
                shownItems.remove(3);
            }
        }
        // An int extra "scaling_rule_value_key" overrides the index. Without it, the index comes
        // from matching currentColumns against the trimmed list.
        i = intent.getIntExtra("scaling_rule_value_key",
                findSelectedIndex(shownItems));
        markSelected(shownItems, i);
        IosLikeListContainer listContainer = new IosLikeListContainer(this);
        listContainer.setItems(shownItems);
        listContainer.getListView().setOnItemClickListener(this);
        addView(listContainer);
        setResult(Activity.RESULT_CANCELED, intent);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        // The tapped entry's value is parsed as an integer, and a non-numeric value throws
        // NumberFormatException. Only 3 to 6 are handled, and only when the value differs from
        // currentColumns.
        switch (Integer.valueOf(((ListEntry) parent
                .getItemAtPosition(position)).getValue())) {
        case 3:
            if (currentColumns != 3) {
                finishWithColumns(3);
            }
            break;
        case 4:
            if (currentColumns != 4) {
                finishWithColumns(4);
            }
            break;
        case 5:
            if (currentColumns != 5) {
                finishWithColumns(5);
            }
            break;
        case 6:
            if (currentColumns != 6) {
                finishWithColumns(6);
            }
            break;
        }
    }

    /**
     * Replaces the cancelled result with a new intent that carries only the "iconcolumn" int, then
     * closes the screen.
     */
    public void finishWithColumns(int columns) {
        Bundle bundle = new Bundle();
        bundle.putInt("iconcolumn", columns);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the index of the last entry whose title equals currentColumns as text, or 0 if no
     * title matches.
     */
    int findSelectedIndex(List list) {
        int n = 0;
        for (int i = 0; i < list.size(); i++) {
            if (((ListEntry) list.get(i)).getTitle().equals(
                    String.valueOf(currentColumns))) {
                n = i;
            }
        }
        return n;
    }
}
