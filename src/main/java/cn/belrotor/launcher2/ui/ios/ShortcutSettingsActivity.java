/*
 * Settings screen for shortcuts, built from four list containers: switches for tags, enabling and
 * repeating, and a single-choice default position list with widget-page and icon-page rows. The
 * chosen position index lives in selectedPosition; it is read from shortcut_position at setup and
 * written back on every pause. The repeat switch shows only while shortcut_enable was true at
 * setup, or as setRepeatVisible later sets it. The position list is left out in widget layer mode
 * 3.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.ui.ios.cb.ShortcutSwitchCb;

import java.util.ArrayList;
import java.util.List;

import mobi.espier.launcher6.R;

/**
 * shortcut settings activity
 */
public class ShortcutSettingsActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener{

    private List tagItems;

    private List enableItems;

    private List positionItems;

    private List repeatItems;

    private IosLikeListContainer tagContainer;

    private IosLikeListContainer positionContainer;

    private IosLikeListContainer repeatContainer;

    private IosLikeListContainer enableContainer;

    /**
     * Shared settings preferences from SettingsHelper, used for every key this screen reads or
     * writes.
     */
    private SharedPreferences prefs;

    /**
     * Index of the checked position row: 0 for widget pages or 1 for icon pages.
     */
    private int selectedPosition = 0;

    @Override
    protected void initViews() {
        prefs = SettingsHelper.getInstance(this).getPreferences();
        tagContainer = new IosLikeListContainer(this);
        positionContainer = new IosLikeListContainer(this,true);
        repeatContainer = new IosLikeListContainer(this);
        enableContainer = new IosLikeListContainer(this);

        tagItems = new ArrayList();
        enableItems = new ArrayList();
        positionItems = new ArrayList();
        repeatItems = new ArrayList();

        //tag shortcut
        tagItems.add(new SettingsItem("shortcut_settings_enable_tag", SettingsItem.TYPE_SWITCH, null,
                getString(R.string.shortcut_tag_title), new ShortcutSwitchCb()));
        //repeat
        repeatItems.add(new SettingsItem("shortcut_settings_enable_repeat", SettingsItem.TYPE_SWITCH, null,
                getString(R.string.shortcut_settings_enable_repeat), new ShortcutSwitchCb()));

        positionItems.add(new SettingsItem("shortcut_settings_on_widget", SettingsItem.TYPE_CHECK, null,
                getString(R.string.shortcut_position_widget_pages), "false", null));
        positionItems.add(new SettingsItem("shortcut_settings_on_icon", SettingsItem.TYPE_CHECK, null,
                getString(R.string.shortcut_position_icon_pages), "false", null));

        //enable
        enableItems.add(new SettingsItem("shortcut_settings_enable", SettingsItem.TYPE_SWITCH, null,
                getString(R.string.shortcut_settings_enable), new ShortcutSwitchCb()));

        // Must come after repeatContainer is created, since setRepeatVisible uses it; a missing
        // shortcut_enable counts as true.
        setRepeatVisible(prefs.getBoolean("shortcut_enable",true));
        // The stored index must be 0 or 1, the two rows added above; any other value makes the
        // next line throw.
        selectedPosition = prefs.getInt("shortcut_position",0);
        ((SettingsItem)positionItems.get(selectedPosition)).value = "true";

        tagContainer.setItems(tagItems);
        repeatContainer.setItems(repeatItems);
        enableContainer.setItems(enableItems);
        positionContainer.setTitle(R.string.shortcut_settings_default_position);
        positionContainer.setItems(positionItems);
        positionContainer.getListView().setOnItemClickListener(this);

        setTitle(R.string.shortcut_settings);
        this.addView(tagContainer);
        this.addView(enableContainer);
        this.addView(repeatContainer);

        //the position list is hidden in widget layer mode 3
        if(prefs.getInt("widget_layer_mode", 1) != 3){
            this.addView(positionContainer);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the checked row changes nothing. From 0, tapping row 1 sets row 0 to false and
        // row 1 to true, refreshes, and stores 1.
        if (selectedPosition != position) {
            SettingsItem previousItem = (SettingsItem)positionItems.get(selectedPosition);
            SettingsItem chosenItem = (SettingsItem)positionItems.get(position);
            previousItem.value = "false";
            chosenItem.value = "true";
            positionContainer.refresh();
            selectedPosition = position;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is persisted only here, with a synchronous commit, even while the list is
        // hidden in mode 3.
        prefs.edit().putInt("shortcut_position",selectedPosition).commit();
    }
    //set tag repeat container visible
    public void setRepeatVisible(boolean isVisible){
        if(isVisible) {
            repeatContainer.setVisibility(View.VISIBLE);
        }else{
            // GONE also frees the row's space in the layout.
            repeatContainer.setVisibility(View.GONE);
        }
    }
}
