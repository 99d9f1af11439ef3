/*
 * Picker for the widget page transition effect. It checks the row whose index came in the
 * widget_settings_effect extra. Any tap marks that row, returns its index under the same extra
 * with result code 1002, and closes the screen. The index is a position in effectNames, which
 * WidgetSettingsActivity also uses for its summary and stores as widget_effect_position, so
 * appending keeps saved values valid while reordering changes their meaning.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;

import java.util.ArrayList;
import java.util.List;

import mobi.espier.launcher6.R;

public class WidgetEffectSettingsActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener{

    /* modify this if add a new effect */
    public static int effectNames[] = {
        R.string.widget_settings_effect_none,//0
        R.string.widget_settings_effect_cube,//1
        R.string.widget_settings_effect_card,//2
        R.string.widget_settings_effect_tablet,//3
        R.string.widget_settings_effect_revolving,
        R.string.widget_settings_effect_flip,
        R.string.widget_settings_effect_flip_vertical,
        R.string.widget_settings_effect_io,
        R.string.widget_settings_effect_accordion,
        R.string.widget_settings_effect_random,
    };

    private IosLikeListContainer effectContainer;

    private List effectItems;

    /**
     * Starts as the incoming index. A value outside 0 to 9 checks no row, and a later tap then
     * fails when reading that index from effectItems.
     */
    private int selectedEffect = 0;

    @Override
    protected void initViews() {
        effectContainer = new IosLikeListContainer(this);
        effectItems = new ArrayList();
        selectedEffect = getIntent().getIntExtra("widget_settings_effect", 0);
        for (int i = 0; i < effectNames.length; i++) {
            if (i == selectedEffect) {
                // Row keys follow the index, such as effect_3 for the tablet effect.
                effectItems.add(new SettingsItem("effect_" + i, SettingsItem.TYPE_CHECK, null,
                        getString(effectNames[i]), "true",null));
            }else {
                effectItems.add(new SettingsItem("effect_" + i, SettingsItem.TYPE_CHECK, null,
                        getString(effectNames[i]), "false",null));
            }
        }
        setTitle(R.string.widget_settings_effect);
        effectContainer.setItems(effectItems);
        effectContainer.getListView().setOnItemClickListener(this);
        this.addView(effectContainer);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Even a tap on the already checked row returns a result, so the caller gets 1002 on each
        // tap.
        if (selectedEffect != position) {
            SettingsItem previousItem = (SettingsItem) effectItems.get(selectedEffect);
            SettingsItem chosenItem = (SettingsItem) effectItems.get(position);
            previousItem.value = "false";
            chosenItem.value = "true";
            effectContainer.refresh();
            selectedEffect = position;
        }
        Intent data = new Intent();
        data.putExtra("widget_settings_effect", selectedEffect);
        // 1002 is the code WidgetSettingsActivity.onActivityResult matches.
        this.setResult(1002, data);
        finish();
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
    }

}
