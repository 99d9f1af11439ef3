/*
 * Shows five scaling rules as a list and returns the one the user taps. The current choice comes
 * from the "scaling_rule_value_key" extra and is checked by markSelected. A tap parses the entry
 * key as a number from 0 to 4 and writes both the matching label and that number into the launch
 * intent, which goes back as the result.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.SettingsListBuilder;

import java.util.List;

import mobi.espier.launcher6.R;

public class IosLikeScalingRuleActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {

    private Resources resources;
    private Intent intent;

    /**
     * scaling rule items
     */
    private List items;


    @Override
    protected void initViews() {
        resources = getResources();
        intent = getIntent();

        setTitle(R.string.icon_design_scaling_rule);

        /* mark the selected scaling rule */
        items = SettingsListBuilder.create(this, R.array.settings_begin, R.array.settings_end).buildItems(R.array.icon_design_scaling_rule);
        // Without the extra the value defaults to 3, so the fourth rule is shown as selected.
        markSelected(items, intent.getIntExtra("scaling_rule_value_key", 3));

        /* make list views */
        IosLikeListContainer container = new IosLikeListContainer(this);
        container.setItems(items);
        container.getListView().setOnItemClickListener(this);
        addView(container);

        // Leaving without a tap returns RESULT_CANCELED together with the unmodified launch
        // intent.
        setResult(RESULT_CANCELED, intent);
    }

    /**
     * Matches by list index, not by key, and every entry counts toward the index, including
     * entries that are not SettingsItem. So the checked row is right only while each rule entry
     * sits at the position equal to its value.
     */
    private void  markSelected(List items, int sel) {
        int len = items.size();
        for (int i = 0; i < len; i++) {
            ListEntry entry = (ListEntry)items.get(i);
            if (entry instanceof SettingsItem) {
                ((SettingsItem)entry).value = (((i == sel) ? "true": "false") );
            }
        }
    }

    public void onItemClick(AdapterView adapterView, View view, int pos, long id) {

        ListEntry entry = (ListEntry)adapterView.getItemAtPosition(pos);
        // The entry key must be a decimal string; Integer.valueOf throws NumberFormatException for
        // anything else.
        int sel = Integer.valueOf(entry.getKey());

        // Example: key "2" stores the icon_design_scaling_rule_3 label and the value 2, so the
        // label resource number is one higher than the stored value.
        switch(sel) {
            case 0:
                intent.putExtra("scaling_rule_key", resources.getString(R.string.icon_design_scaling_rule_1));
                intent.putExtra("scaling_rule_value_key", 0);
                break;

            case 1:
                intent.putExtra("scaling_rule_key", resources.getString(R.string.icon_design_scaling_rule_2));
                intent.putExtra("scaling_rule_value_key", 1);
                break;

            case 2:
                intent.putExtra("scaling_rule_key", resources.getString(R.string.icon_design_scaling_rule_3));
                intent.putExtra("scaling_rule_value_key", 2);
                break;

            case 3:
                intent.putExtra("scaling_rule_key", resources.getString(R.string.icon_design_scaling_rule_4));
                intent.putExtra("scaling_rule_value_key", 3);
                break;

            case 4:
                intent.putExtra("scaling_rule_key", resources.getString(R.string.icon_design_scaling_rule_5));
                intent.putExtra("scaling_rule_value_key", 4);
                break;

            // A number outside 0 to 4 adds nothing to the intent, but RESULT_OK is still returned
            // below.
            default: break;
        }

        setResult(RESULT_OK, intent);
        finish();
    }


}
