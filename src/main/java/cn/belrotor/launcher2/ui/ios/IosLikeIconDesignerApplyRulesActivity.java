/*
 * Lists the apply rules with the current one checked and returns the user's choice to the icon
 * designer. It reuses the designer's intent as its result, so the designer gets its extras back
 * with the new rule label and ApplyRule. The chosen ordinal is also stored in the "home_settings"
 * preferences, which the designer reads when it next opens. Leaving without a pick returns
 * RESULT_CANCELED, which the designer ignores.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.SettingsListBuilder;

import java.util.List;

import mobi.espier.launcher6.R;

public class IosLikeIconDesignerApplyRulesActivity extends AbsSettingsActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * The designer's intent, used as the result so that every extra the designer set returns with
	 * it.
	 */
	Intent resultIntent;

	/**
	 * Checks only the entry at position. Entries that are not SettingsItem are skipped but still
	 * counted, so a rule with ordinal 2 checks the entry at list index 2, whatever type the
	 * earlier entries are.
	 */
	private void markSelected(List items, int position) {
		int total = items.size();
		for (int i = 0; i < total; i++) {
			ListEntry it = (ListEntry) items.get(i);
			if (!(it instanceof SettingsItem)) {
				continue;
			}
			((SettingsItem) it).value = i == position ? "true" : "false";
		}
	}

	@Override
	protected void setupSettings() {
		setTitle(R.string.icon_design_apply_rules);
		resultIntent = getIntent();
		SettingsListBuilder builder = SettingsListBuilder.create(this, R.array.settings_begin, R.array.settings_end);
		IosLikeListContainer container = new IosLikeListContainer(this);
		List listData = builder.buildItems(R.array.icon_design_apply_rules_list);
		// Expects the designer's extra; a missing one throws NullPointerException at ordinal().
		ApplyRule applyRuleValue = (ApplyRule) resultIntent
				.getSerializableExtra("apply_rules_value_key");
		markSelected(listData, applyRuleValue.ordinal());
		container.setItems(listData);
		this.addView(container);
		container.getListView().setOnItemClickListener(this);
		// cancelled unless a rule is picked
		setResult(Activity.RESULT_CANCELED, resultIntent);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Matches the tapped row's title against the seven rule labels. A title matching none
		// gives APPLY_CURRENT.
		SettingsItem item = (SettingsItem) parent.getItemAtPosition(position);
		String applyRules = item.getTitle();
		ApplyRule applyRulesValue = ApplyRule.APPLY_CURRENT;
		resultIntent.putExtra("apply_rules_key", applyRules);
		if (getString(R.string.icon_design_apply_rules_1).equals(applyRules)) { //APPLY_CURRENT
			applyRulesValue = ApplyRule.APPLY_CURRENT;
		} else if (getString(R.string.icon_design_apply_rules_2).equals(applyRules)) { //APPLY_ALL
			applyRulesValue = ApplyRule.APPLY_ALL;
		} else if (getString(R.string.icon_design_apply_rules_3).equals(applyRules)) { //APPLY_ALL_APP
			applyRulesValue = ApplyRule.APPLY_ALL_APP;
		} else if (getString(R.string.icon_design_apply_rules_4).equals(applyRules)) { //APPLY_ALL_SHORTCUT
			applyRulesValue = ApplyRule.APPLY_ALL_SHORTCUT;
		} else if (getString(R.string.icon_design_apply_rules_5).equals(applyRules)) {//APPLY_CURRENT_PAGE
			applyRulesValue = ApplyRule.APPLY_CURRENT_PAGE;
		} else if (getString(R.string.icon_design_apply_rules_6).equals(applyRules)) {//APPLY_ALL_SYSTEM_APP
			applyRulesValue = ApplyRule.APPLY_ALL_SYSTEM_APP;
		} else if (getString(R.string.icon_design_apply_rules_7).equals(applyRules)) {//APPLY_NON_SYSTEM_APP
			applyRulesValue = ApplyRule.APPLY_NON_SYSTEM_APP;
		}
		resultIntent.putExtra("apply_rules_value_key", applyRulesValue);
		setResult(Activity.RESULT_OK, resultIntent);
		SharedPreferences sp = getSharedPreferences("home_settings",
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the stored rule is in place before this screen finishes.
		sp.edit().putInt("icon_design_apply_rules", applyRulesValue.ordinal())
				.commit();
		finish();
	}
}
