/*
 * Lets the user pick a number of icon rows and returns it as the "IconRows" extra with RESULT_OK.
 * The current count comes from FontAndIconSettings.iconRows, with fallbacks to ScreenLayout. The
 * choices come from the iconrownumbers array and are copied into shownItems. For icon size 5 they
 * are narrowed by fixed removals; for other sizes trimRowOptions narrows them around a row count
 * measured from the defaults in FontAndIconSettings. One entry is marked selected, and the result
 * stays RESULT_CANCELED until the user taps a different row count.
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

public class IconRowSettings extends AbsSettingsActivity implements
        AdapterView.OnItemClickListener {
    private SettingsItem lastItem;
    private List rowItems;
    private List shownItems = new ArrayList();
    private int selectedRowCount = 0;
    /**
     * This is the row count treated as current; tapping the entry for this same count is ignored.
     */
    private int iconRows = 0;
    private Intent intent;

    /**
     * Marks the SettingsItem at position "true" and every other SettingsItem "false", leaving
     * lastItem on the last SettingsItem seen.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    Message m = null;

    @Override
    protected void initContent() {
        iconRows = FontAndIconSettings.iconRows;
        // An iconRows value of 10 is replaced by ScreenLayout.iconRowSetting, or by rowCount if
        // that setting is below 2. Example: 10 with a setting of 1 and rowCount 5 gives 5.
        if(iconRows==10){
            iconRows = ScreenLayout.iconRowSetting;
            if(ScreenLayout.iconRowSetting<2){
                iconRows = ScreenLayout.rowCount ;
            }
        }
        intent = getIntent();
        setTitle(R.string.icon_row_settings);
        SettingsListBuilder builder = SettingsListBuilder.create(this,
                R.array.settings_begin, R.array.settings_end);
        rowItems = builder.buildItems(R.array.iconrownumbers);
        // The removals below act on shownItems only, not on rowItems.
        loadRowOptions();

       if(FontAndIconSettings.iconSize==12){
           FontAndIconSettings.iconSize = ScreenLayout.iconSizeSetting;
       }
        // For icon size 5, the first option is removed. If screenHeight is 320 or less, index 3 of
        // the shortened list is also removed. Example: [a,b,c,d,e,f] becomes [b,c,d,e,f] and then
        // [b,c,d,f].
        if (FontAndIconSettings.iconSize == 5) {
            shownItems.remove(0);
            if (ScreenLayout.screenHeight <= 320) {
                shownItems.remove(3);
            }
        } else {
            // Must run before the trim, since selectedRowCount chooses which trimming branch is
            // used.
            updateSelectedRowCount();
            shownItems = trimRowOptions(FontAndIconSettings.defaultRows,
                    selectedRowCount, shownItems);
        }
        // An int extra "scaling_rule_value_key" overrides the index. Without it, the entry titled
        // with iconRows is used, or index 3 if no title matches.
        int i = intent.getIntExtra("scaling_rule_value_key",
                findSelectedIndex(shownItems));
        markSelected(shownItems, i);

        IosLikeListContainer listContainer = new IosLikeListContainer(this);
        listContainer.setItems(shownItems);
        listContainer.getListView().setOnItemClickListener(this);
        
        addView(listContainer);
        setResult(Activity.RESULT_CANCELED, intent);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        boolean resetScale = false;

        // Each value from 2 to 6 finishes with that count unless it equals iconRows. Any other
        // value, or the current count, leaves the screen open.
        switch (Integer
                .valueOf(((ListEntry) parent.getItemAtPosition(position)).getValue())) {
        case 2:
            if (iconRows != 2) {
                finishWithRows(2);
                resetScale = true;
            }
            break;
        case 3:
            if (iconRows != 3) {
                finishWithRows(3);
                resetScale = true;
            }
            break;
        case 4:
            if (iconRows != 4) {
                finishWithRows(4);
                resetScale = true;
            }
            break;
        case 5:
            if (iconRows != 5) {
                finishWithRows(5);
                resetScale = true;
            }
            break;
        case 6:
            if (iconRows != 6) {
                finishWithRows(6);
                resetScale = true;
            }
            break;
        }
    }

    /**
     * Shortens items in place and returns the same list. It looks for the last entry titled
     * selectedRowCount − 1, and a missing title counts as index 0. If that entry is last, only the
     * last three entries are kept. If it is second to last, the final and first entries are
     * dropped. If it is third to last, only the first three are kept. Any other index leaves the
     * list unchanged. Example: titles 2..6 with selectedRowCount 5 find "4" at index 2, which is
     * size − 3, leaving 2, 3 and 4. A selectedRowCount of 1 or less falls back to
     * trimRowOptionsBelow.
     */
    List trimRowOptions(int rows, int selectedRowCount, List items) {
        List list = items;
        if (selectedRowCount > 1) {
            int n = selectedRowCount - 1;
            int idx = 0;
            for (int i = 0; i < list.size(); i++) {
                if (((ListEntry) list.get(i)).getTitle().equals(String.valueOf(n))) {
                    idx = i;
                }
            }
            int size = list.size();
            if (idx == size - 1) {
                while (list.size() > 3) {
                    list.remove(0);
                }
            } else if (idx == size - 2) {
                list.remove(list.size() - 1);
                list.remove(0);
            } else if (idx == size - 3) {
                while (list.size() > 3) {
                    list.remove(list.size() - 1);
                }
            }
        } else {
            list = trimRowOptionsBelow(rows, items);
        }
        return list;
    }

    /**
     * Works like trimRowOptions but keys on rows − 1 and keeps two entries. If the match is last,
     * the last two are kept. If it is second to last, the final entry is dropped and the last two
     * of the rest are kept. If it is third to last, the first three are kept and then the last two
     * of those. If it is fourth to last, the first two are kept. Example: titles 2..6 with rows 5
     * find "4" at index 2, giving [2,3,4] and then [3,4].
     */
    List trimRowOptionsBelow(int rows, List items) {
        List list = items;
        int idx = 0;
        int n = rows - 1;
        for (int i = 0; i < list.size(); i++) {
            if (((ListEntry) list.get(i)).getTitle().equals(String.valueOf(n))) {
                idx = i;
            }
        }
        int size = list.size();
        if (idx == size - 1) {
            while (list.size() > 2) {
                list.remove(0);
            }
        } else if (idx == size - 2) {
            list.remove(list.size() - 1);
            while (list.size() > 2) {
                list.remove(0);
            }
        } else if (idx == size - 3) {
            while (list.size() > 3) {
                list.remove(list.size() - 1);
            }
            while (list.size() > 2) {
                list.remove(0);
            }
        } else if (idx == size - 4) {
            while (list.size() > 2) {
                list.remove(list.size() - 1);
            }
        }
        return list;
    }

    /**
     * Sets selectedRowCount to defaultRows + 1 only if one more row of height iconHeight fits in the
     * screen height minus topInset. Otherwise it keeps 0, which sends trimRowOptions to the
     * fallback.
     */
    public void updateSelectedRowCount() {

        // Example: width 60, height 20 and icon size 10 give iconHeight 90. With defaultRows 4 and
        // defaultColumns 8, that is 90 × 5 + 8 + 10 = 468. This fits a screenHeight of 800 minus a
        // topInset of 40, so selectedRowCount becomes 5. The method only ever sets the field and
        // never clears it.
        int iconHeight = FontAndIconSettings.defaultIconWidth
                + FontAndIconSettings.defaultIconHeight
                + FontAndIconSettings.defaultIconSize;
        int defaultRows = FontAndIconSettings.defaultRows;
        int defaultColumns = FontAndIconSettings.defaultColumns;
        int defaultIconSize = FontAndIconSettings.defaultIconSize;
        int rowCount = defaultRows + 1;
        // one more row fits into the usable screen height
        if(iconHeight*rowCount + defaultColumns + defaultIconSize <= ScreenLayout.screenHeight - ScreenLayout.topInset){
            selectedRowCount = FontAndIconSettings.defaultRows + 1;
        }
    }

    /**
     * Replaces the cancelled result with a new intent that carries only the "IconRows" int, then
     * closes the screen.
     */
    public void finishWithRows(int rows) {
        Bundle bundle = new Bundle();
        bundle.putInt("IconRows", rows);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the index of the last entry whose title equals iconRows as text, or 3 if no title
     * matches.
     */
    int findSelectedIndex(List list) {
        int n = 3;
        for (int i = 0; i < list.size(); i++) {
            if (((ListEntry) list.get(i)).getTitle().equals(
                    String.valueOf(iconRows))) {
                n = i;
            }
        }
        return n;
    }

    /**
     * Appends every entry of rowItems to shownItems, so calling this twice would duplicate the
     * options.
     */
    void loadRowOptions() {
        for (int i = 0; i < rowItems.size(); i++) {
            shownItems.add(rowItems.get(i));
        }
    }
}
