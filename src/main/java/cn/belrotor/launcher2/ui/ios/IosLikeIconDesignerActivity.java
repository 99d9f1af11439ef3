/*
 * Lets the user restyle the icon of one launcher item taken from the launch intent and previews
 * the result live. setupSettings builds two lists: style options seeded from the item's IconStyle
 * and the theme's feature support, and the apply-rule row restored from preferences. resultIntent
 * holds the working state as extras. The background, scaling and apply-rule pickers are started
 * with it, and every picker result is copied back into it. refreshIcon re-renders the preview from
 * those extras. saveAndFinish writes them into the item's IconStyle, maps the apply rule to a
 * TraversalType and returns the item on the launch intent.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.ConfirmDialog;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.IosLikeToggleButton;
import cn.belrotor.ioslikeui.SettingsListBuilder;
import cn.belrotor.ioslikeui.OnToggleChangeListener;
import cn.belrotor.ioslikeui.util.DisplayUtils;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.CalendarItemInfo;
import cn.belrotor.launcher2.CalendarShortcutInfo;
import cn.belrotor.launcher2.DeviceConfig;
import cn.belrotor.launcher2.IconDrawable;
import cn.belrotor.launcher2.IconStyle;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.TraversalType;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.lib.BitmapUtils;
import cn.belrotor.lib.IconRule;
import cn.belrotor.theme.AppSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.espier.launcher6.R;

/**
 * Handles row clicks for both list containers and toggle changes for the option rows.
 */
public class IosLikeIconDesignerActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener,
		OnToggleChangeListener {
	/**
	 * When set, picked icons go through the item's decorateIcon before being previewed.
	 */
	private boolean isCalendarItem = false;
	Intent launchIntent;
	private Bundle extras;
	private AtomItemInfo shortcutInfo;
	/* package */ Bitmap renderedIcon;
	/**
	 * Unstyled icon that the rule is applied to. It starts as the item's or the cache's icon and
	 * is replaced when the user picks another icon.
	 */
	private Bitmap sourceBitmap;
	/**
	 * Bitmap of the pinned cache entry. Both previews show it at first, and it backs sourceBitmap
	 * when the item has no icon of its own.
	 */
	private Bitmap defaultBitmap;
	private TextView originIconView;
	private TextView newIconView;
	final Intent resultIntent = new Intent();
	/**
	 * Indexed by scaling-rule value, so a scaling rule must be 0 to 4; the default 3 selects the
	 * fourth label.
	 */
	private final int[] scalingRuleLabels = new int[] { R.string.icon_design_scaling_rule_1, //
			R.string.icon_design_scaling_rule_2,//
			R.string.icon_design_scaling_rule_3, //
			R.string.icon_design_scaling_rule_4, //
			R.string.icon_design_scaling_rule_5 };//
	private int iconWidth;
	private int iconHeight;
	private Rect iconBounds;
	/**
	 * Preview bounds are 1.5 times the item size, with integer division: an itemWidth of 75 gives
	 * 75*3/2 = 112.
	 */
	private int scaledWidth;
	private int scaledHeight;
	/**
	 * Option rows after initOptionItems has dropped those the theme does not support; the result
	 * handlers search it by key.
	 */
	private List optionItems;
	private List applyRuleItems;

	private IconStyle savedSettings;
	/**
	 * Cache entry pinned while this screen is open and unpinned in onDestroy.
	 */
	private IconDrawable itemCache;
	private LauncherApplication application;
	private AppSettings themeManager;
	private Resources resources;
	private LayoutInflater layoutInflater;
	/**
	 * The Background row is shown only when this is above 1.
	 */
	private int themeLevel = 0;
	ArrayList pendingList = new ArrayList();
	/**
	 * Replaced in setupSettings by the stored rule when the apply-rule list has an "apply_rules"
	 * row.
	 */
	ApplyRule applyRule = ApplyRule.APPLY_INVALIDATE;

	@Override
	protected void setupSettings() {
		application = (LauncherApplication) getApplication();
		this.launchIntent = getIntent();
		extras = launchIntent.getExtras();
		extras.putBoolean("icon_designer_restore_default_key", false);
		// The item must be present: it is dereferenced below without a null check.
		shortcutInfo = extras.getParcelable("icon_shortcut_info");
		if (shortcutInfo instanceof CalendarItemInfo || shortcutInfo instanceof CalendarShortcutInfo) {
			isCalendarItem = true;
		}
		// load saved settings
		savedSettings = shortcutInfo.getIconStyle();
		final DeviceConfig config = DeviceConfig.getInstance(this);
		iconWidth = config.itemWidth;
		iconHeight = config.itemHeight;
		iconBounds = new Rect(0, 0, iconWidth, iconHeight);
		scaledWidth = iconWidth * 3 / 2;
		scaledHeight = iconHeight * 3 / 2;
		themeManager = AppSettings.getInstance(this);
		themeLevel = themeManager.getThemeLevel();
		themeManager.loadThemeItems(pendingList);
		resources = getResources();
		setTitle(resources.getString(R.string.icon_design));
		setRightButton(true, resources.getString(R.string.icon_design_done), //
				new RightActionButtonListener(this));
		layoutInflater = getLayoutInflater();

		final SettingsListBuilder builder = SettingsListBuilder.create(this, R.array.settings_begin, R.array.settings_end);

		LinearLayout.LayoutParams layoutParams;

		IosLikeListContainer container = new IosLikeListContainer(this);
		container.setOnCheckedChangeListener(this);
		optionItems = builder.buildItems(R.array.icon_design);
		// Runs before setItems so that removed rows never reach the container and resultIntent
		// holds every starting value.
		initOptionItems(optionItems, savedSettings);
		container.setItems(optionItems);
		addView(container);
		container.getListView().setOnItemClickListener(this);

		IosLikeListContainer applyContainer = new IosLikeListContainer(this);
		applyContainer.setDescription(getString(R.string.icon_design_apply_rules_foot_tip));
		applyRuleItems = builder.buildItems(R.array.icon_design_apply_rules);
		final String applyRuleKey = "apply_rules";
		// Restores the last chosen rule, stored as an enum ordinal. An unknown ordinal keeps
		// APPLY_CURRENT and its label. Reordering ApplyRule would change what stored values mean.
		for (int i = 0; i < applyRuleItems.size(); i++) {
			final SettingsItem item = (SettingsItem) applyRuleItems.get(i);
			if (!item.getKey().equals(applyRuleKey)) {
				continue;
			}
			final SharedPreferences sp = getSharedPreferences("home_settings",
					Context.MODE_PRIVATE);
			int index = sp.getInt("icon_design_apply_rules", ApplyRule.APPLY_CURRENT.ordinal());
			ApplyRule value = ApplyRule.APPLY_CURRENT;
			String label = getString(R.string.icon_design_apply_rules_1);
			if (ApplyRule.APPLY_CURRENT.ordinal() == index) {
				label = getString(R.string.icon_design_apply_rules_1);
				value = ApplyRule.APPLY_CURRENT;
			} else if (ApplyRule.APPLY_ALL.ordinal() == index) {
				label = getString(R.string.icon_design_apply_rules_2);
				value = ApplyRule.APPLY_ALL;
			} else if (ApplyRule.APPLY_ALL_APP.ordinal() == index) {
				label = getString(R.string.icon_design_apply_rules_3);
				value = ApplyRule.APPLY_ALL_APP;
			} else if (ApplyRule.APPLY_ALL_SHORTCUT.ordinal() == index) {
				label = getString(R.string.icon_design_apply_rules_4);
				value = ApplyRule.APPLY_ALL_SHORTCUT;
			} else if (ApplyRule.APPLY_CURRENT_PAGE.ordinal() == index) {
				label = getString(R.string.icon_design_apply_rules_5);
				value = ApplyRule.APPLY_CURRENT_PAGE;
			} else if (ApplyRule.APPLY_ALL_SYSTEM_APP.ordinal() == index) {
				label = getString(R.string.icon_design_apply_rules_6);
				value = ApplyRule.APPLY_ALL_SYSTEM_APP;
			} else if (ApplyRule.APPLY_NON_SYSTEM_APP.ordinal() == index) {
				label = getString(R.string.icon_design_apply_rules_7);
				value = ApplyRule.APPLY_NON_SYSTEM_APP;
			}
			// Both label and enum go into resultIntent: the apply-rule picker reads the enum, and
			// the restore dialog and this row read the label.
			resultIntent.putExtra("apply_rules_key", label);
			resultIntent.putExtra("apply_rules_value_key", value);
			item.setSummary(label);
			applyRule = value;
		}

		applyContainer.setItems(applyRuleItems);
		addView(applyContainer);
		applyContainer.getListView().setOnItemClickListener(this);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		final int margin = DisplayUtils.dipToPx(this, 10f);
		layoutParams.setMargins(margin, 0, margin, margin);

		LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.iphone_button, null);
		Button restoreBtn = (Button) layout.findViewById(R.id.ios_ui_restore_btn);
		restoreBtn.setOnClickListener(new RestoreButtonListener(this));
		this.addFooterView(layout, layoutParams);
		// Runs last, because the header needs the container and the field sizes computed above.
		loadShortcutInfo(container, shortcutInfo);
	}

	/**
	 * Builds the header with the original and new previews. The icon comes from the item the cache
	 * holds for the same icon key when that is a different object, otherwise from this item.
	 */
	private void loadShortcutInfo(IosLikeListContainer container, AtomItemInfo shortcutInfo) {
		View titleContent = layoutInflater.inflate(R.layout.list_container_title_icon_design, null);
		originIconView = (TextView) titleContent.findViewById(R.id.icon_designer_origin);
		newIconView = (TextView) titleContent.findViewById(R.id.icon_designer_new);

		originIconView.setText(shortcutInfo.getTitle());
		newIconView.setText(shortcutInfo.getTitle());

		IconCache cache = IconCache.getInstance(application);
		AtomItemInfo associateShortcutInfo = cache.findItemInfo(shortcutInfo.getIconKey());
		if (associateShortcutInfo != null && associateShortcutInfo != shortcutInfo) {
			sourceBitmap = associateShortcutInfo.getIconBitmap(application, cache);
			itemCache = cache.getIconDrawable(associateShortcutInfo);
		} else {
			sourceBitmap = shortcutInfo.getIconBitmap(application, cache);
			itemCache = cache.getIconDrawable(shortcutInfo);
		}

		IconCache.setPinned(itemCache, true);
		if (itemCache != null) {
			defaultBitmap = itemCache.getBitmap();
		}
		// Falls back to the cached bitmap so refreshIcon has a source whenever the cache entry had
		// one.
		if (sourceBitmap == null) {
			sourceBitmap = defaultBitmap;
		}
		Drawable icon = BitmapUtils.toDrawable(defaultBitmap);
		if (icon != null) {
			icon.setBounds(0, 0, scaledWidth, scaledHeight);
			originIconView.setCompoundDrawables(null, icon, null, null);
			newIconView.setCompoundDrawables(null, icon, null, null);
		}
		container.setTitleContent(titleContent);

	}

	/**
	 * 
	 * @param items
	 *            a list of ios like list items
	 */
	private void initOptionItems(final List items, final IconStyle style) {
		boolean crystalMask;
		boolean enhance3d;
		boolean roundedCorners;
		int background;
		int scalingRule;
		// Without a saved style: scaling rule 3, background 0 and all effects off.
		if (style != null) {
			scalingRule = style.scalingRule;
			background = style.background;
			roundedCorners = style.roundedCorners;
			enhance3d = style.enhance3d;
			crystalMask = style.crystalMask;
		} else {
			scalingRule = 3;
			background = 0;
			roundedCorners = false;
			enhance3d = false;
			crystalMask = false;
		}
		// Rows are collected and removed after the loop, because removing from items while its
		// iterator is live would throw ConcurrentModificationException.
		List removeList = new ArrayList();
		for (final Iterator it = items.iterator(); it.hasNext();) {
			final SettingsItem item = (SettingsItem) it.next();
			final String key = item.getKey();
			if (key.equals("Scaling_rule")) {
				// A scalingRule outside 0 to 4 would throw ArrayIndexOutOfBoundsException here.
				final String label = resources.getString(scalingRuleLabels[scalingRule]);
				item.setSummary(label);
				resultIntent.putExtra("scaling_rule_key", label);
				resultIntent.putExtra("scaling_rule_value_key", scalingRule);
			} else if (key.equals("Background")) {
				// Theme levels 0 and 1 drop the row, but the extra below is still written, so the
				// saved background is kept on save.
				if (themeLevel <= 1) {
					removeList.add(item);
				} else {
					Bitmap bitmap = themeManager.getBackgroundBitmap(background);
					Drawable drawable = BitmapUtils.toDrawable(bitmap);
					item.setDrawables(drawable, null, null, null);
				}
				resultIntent.putExtra("background_key", background);
			} else if (key.equals("Rounded_corners")) {
				// For each effect toggle, the saved value is written to resultIntent even when the
				// row is dropped, so saveAndFinish keeps it unchanged.
				if (!themeManager.supportsRoundedCorners()) {
					removeList.add(item);
				} else {
					item.setChecked(roundedCorners);
				}
				resultIntent.putExtra("rounded_corners_key", roundedCorners);
			} else if (key.equals("3d_enhancement")) {
				if (!themeManager.supports3dEnhancement()) {
					removeList.add(item);
				} else {
					item.setChecked(enhance3d);
				}
				resultIntent.putExtra("3d_enhancement_key", enhance3d);
			} else if (key.equals("Crystal_mask")) {
				if (!themeManager.supportsCrystalMask()) {
					removeList.add(item);
				} else {
					item.setChecked(crystalMask);
				}
				resultIntent.putExtra("crystal_mask_key", crystalMask);
			}
		}
		Iterator removeIt = removeList.iterator();
		while (removeIt.hasNext()) {
			items.remove(removeIt.next());
		}
	}

	/**
	 * Builds an IconRule from the current extras. Each toggle falls back to the saved style, or
	 * false if there is none.
	 */
	private void refreshIcon() {
		int background = resultIntent.getIntExtra("background_key", 0);
		int scalingRule = resultIntent.getIntExtra("scaling_rule_value_key", 3);
		IconRule rule = new IconRule();
		rule.setBackground(background);
		rule.setScaleType(scalingRule, 255);

		boolean roundCorner = resultIntent
				.getBooleanExtra("rounded_corners_key", savedSettings != null && savedSettings.roundedCorners);
		rule.setRoundedCorners(roundCorner);
		boolean crystalMask = resultIntent
				.getBooleanExtra("crystal_mask_key", savedSettings != null && savedSettings.crystalMask);
		rule.setCrystalMask(crystalMask);
		rule.setEnhance3d(resultIntent.getBooleanExtra("3d_enhancement_key", savedSettings != null && savedSettings.enhance3d));
		// Re-renders only from a live source bitmap. The old preview is recycled first and its
		// view is re-pointed at the new drawable just after.
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			if (renderedIcon != null && !renderedIcon.isRecycled()) {
				renderedIcon.recycle();
			}
			renderedIcon = LauncherApplication.applyIconRule(sourceBitmap, rule);
			Drawable icon = BitmapUtils.toDrawable(renderedIcon);
			icon.setBounds(0, 0, scaledWidth, scaledHeight);
			newIconView.setCompoundDrawables(null, icon, null, null);
		}
	}

	final void saveAndFinish() {
		// The item's style object is updated in place (a new one is given to an item without
		// one), so the parceled shortcutInfo carries the new values.
		IconStyle iconSettings = savedSettings;
		if (iconSettings == null) {
			iconSettings = new IconStyle();
			shortcutInfo.setIconStyle(iconSettings);
		}
		iconSettings.background = resultIntent.getIntExtra("background_key", 0);
		String useKey = null;
		// "request" is set only by handleIconPicked. Its type chooses which extra names the picked
		// icon and the source code passed to toIconKey: 1 gives 0, 6 gives 1 and 2 gives 2. With
		// -1 the item keeps its iconKey.
		int requestType = resultIntent.getIntExtra("request", -1);
		if (requestType == 1) {
			String current = resultIntent.getStringExtra("current_theme_key");
			useKey = IconSourceHelper.toIconKey(current, 0);
		} else if (requestType == 6) {
			String current = resultIntent.getStringExtra("application_icon_key");
			useKey = IconSourceHelper.toIconKey(current, 1);
		} else if (requestType == 2) {
			String current = resultIntent.getStringExtra("original_icon_name_key");
			useKey = IconSourceHelper.toIconKey(current, 2);
		}
		if (useKey != null) {
			iconSettings.iconKey = useKey;
		}
		// These defaults apply only if the matching row was never in the option list, since
		// initOptionItems and the handlers otherwise set each extra.
		iconSettings.scalingRule = resultIntent.getIntExtra("scaling_rule_value_key", 3);
		iconSettings.crystalMask = resultIntent.getBooleanExtra("crystal_mask_key", false);
		iconSettings.enhance3d = resultIntent.getBooleanExtra("3d_enhancement_key", false);
		iconSettings.roundedCorners = resultIntent.getBooleanExtra("rounded_corners_key", false);

		// Rules map one to one onto traversal types. Both a null value and APPLY_NON_SYSTEM_APP
		// reach the last branch.
		ApplyRule applyRules = (ApplyRule) resultIntent.getSerializableExtra("apply_rules_value_key");
		TraversalType rule = TraversalType.TRAVERSAL_ASSIGNED_VIEW;
		if (ApplyRule.APPLY_CURRENT.equals(applyRules)) {
			rule = TraversalType.TRAVERSAL_ASSIGNED_VIEW;
		} else if (ApplyRule.APPLY_ALL.equals(applyRules)) {
			rule = TraversalType.TRAVERSAL_ALL;
		} else if (ApplyRule.APPLY_ALL_APP.equals(applyRules)) {
			rule = TraversalType.TRAVERSAL_ALL_APP;
		} else if (ApplyRule.APPLY_ALL_SHORTCUT.equals(applyRules)) {
			rule = TraversalType.TRAVERSAL_ALL_SHORTCUT;
		} else if (ApplyRule.APPLY_CURRENT_PAGE.equals(applyRules)) {
			rule = TraversalType.TRAVERSAL_ASSIGNED_PAGE;
		} else if (ApplyRule.APPLY_ALL_SYSTEM_APP.equals(applyRules)) {
			rule = TraversalType.TRAVERSAL_ALL_SYSTEM;
		} else {
			rule = TraversalType.TRAVERSAL_ALL_NON_SYSTEM;
		}
		// The result is the launch intent, so the caller gets back its own extras plus the chosen
		// traversal and the updated item.
		launchIntent.putExtra("apply_rules_value_key", rule);
		launchIntent.putExtra("icon_shortcut_info", shortcutInfo);
		setResult(Activity.RESULT_OK, launchIntent);
		finish();
	}

	/**
	 * The background, scaling and apply-rule pickers get resultIntent itself, retargeted by
	 * setClass, so they see every current choice. The original-icon picker gets only the item.
	 * Request codes match onActivityResult.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		final SettingsItem item = (SettingsItem) parent.getItemAtPosition(position);
		final String key = item.getKey();

		Intent intent;
		if ("Background".equals(key)) {
			resultIntent.setClass(this, IosLikeIconBackgroundActivity.class);
			startActivityForResult(resultIntent, 3);
		} else if ("Original_icon_name".equals(key)) {
			intent = new Intent(this, IosLikeIconOriginalIconActivity.class);
			intent.putExtra("icon_shortcut_info", shortcutInfo);
			startActivityForResult(intent, 4);
		} else if ("Scaling_rule".equals(key)) {
			resultIntent.setClass(this, IosLikeScalingRuleActivity.class);
			startActivityForResult(resultIntent, 5);
		} else if ("apply_rules".equals(key)) {
			resultIntent.setClass(this, IosLikeIconDesignerApplyRulesActivity.class);
			this.startActivityForResult(resultIntent, 7);
		}
	}

	/**
	 * A negative or missing request type means no icon was chosen. Each type loads the bitmap with
	 * the same source code that saveAndFinish passes to toIconKey.
	 */
	private void handleIconPicked(int requestCode, int resultCode, Intent data) {
		Bitmap iconBitmap = null;
		String iconName = null;
		int requestType = data.getIntExtra("request", -1);
		if (requestType >= 0) {
			resultIntent.putExtra("request", requestType);
			if (requestType == 1) {
				String current = data.getStringExtra("current_theme_key");
				resultIntent.putExtra("current_theme_key", current);
				iconBitmap = IconSourceHelper.loadBitmap(this, current, 0);
			} else if (requestType == 6) {
				iconName = data.getStringExtra("application_icon_key");
				iconBitmap = IconSourceHelper.loadBitmap(this, iconName, 1);
				resultIntent.putExtra("application_icon_key", iconName);
			} else if (requestType == 2) {
				// A file pick returns a URI, which is resolved to a name before loading and
				// storing.
				Uri iconUriName = data.getData();
				iconName = IconSourceHelper.resolveUri(this, iconUriName);
				iconBitmap = IconSourceHelper.loadBitmap(this, iconName, 2);
				resultIntent.putExtra("original_icon_name_key", iconName);
			}
			// The preview changes only when a bitmap was loaded.
			if (iconBitmap != null) {
				if (isCalendarItem) {
					sourceBitmap = shortcutInfo.decorateIcon(application, iconBitmap);
				} else {
					sourceBitmap = iconBitmap;
				}
				refreshIcon();
			}
		}

	}

	/**
	 * If the Background row was dropped, the loop finds nothing, but the new index is still stored
	 * and previewed.
	 */
	private void handleBackgroundResult(int requestCode, int resultCode, Intent data) {
		int currentBg = data.getIntExtra("background_key", 0);
		resultIntent.putExtra("background_key", currentBg);
		for (int i = 0; i < optionItems.size(); i++) {
			SettingsItem item = (SettingsItem) optionItems.get(i);
			if (item.getKey().equals("Background")) {
				item.setDrawables(BitmapUtils.toDrawable(themeManager.getBackgroundBitmap(currentBg)), null, null,
						null);
				break;
			}
		}
		refreshIcon();
	}

	/**
	 * Both the label, for the row summary, and the numeric value, for rendering and saving, are
	 * kept.
	 */
	private void handleScalingResult(int requestCode, int resultCode, Intent data) {
		String currentScaling = data.getStringExtra("scaling_rule_key");
		int type = data.getIntExtra("scaling_rule_value_key", 3);
		resultIntent.putExtra("scaling_rule_key", currentScaling);
		resultIntent.putExtra("scaling_rule_value_key", type);
		for (int i = 0; i < optionItems.size(); i++) {
			SettingsItem item = (SettingsItem) optionItems.get(i);
			if (item.getKey().equals("Scaling_rule")) {
				item.setSummary(currentScaling);
				break;
			}
		}
		refreshIcon();
	}

	/**
	 * No refreshIcon here: the rule affects only which items receive the style when saving.
	 */
	private void handleApplyRulesResult(int requestCode, int resultCode, Intent data) {
		String applyRules = data.getStringExtra("apply_rules_key");
		ApplyRule applyRulesValue = (ApplyRule) data.getSerializableExtra("apply_rules_value_key");
		resultIntent.putExtra("apply_rules_key", applyRules);
		resultIntent.putExtra("apply_rules_value_key", applyRulesValue);
		for (int i = 0; i < applyRuleItems.size(); i++) {
			SettingsItem item = (SettingsItem) applyRuleItems.get(i);
			if (item.getKey().equals("apply_rules")) {
				item.setSummary(applyRules);
				break;
			}
		}
	}

	/**
	 * Results other than RESULT_OK are ignored, so a cancelled picker leaves the current choices
	 * as they are.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 3:
					handleBackgroundResult(requestCode, resultCode, data);
					break;
				case 4:
					handleIconPicked(requestCode, resultCode, data);
					break;
				case 5:
					handleScalingResult(requestCode, resultCode, data);
					break;
				case 7:
					handleApplyRulesResult(requestCode, resultCode, data);
					break;
			}
		}
	}

	/**
	 * Each toggle's tag is its SettingsItem. Only the three effect keys change state and trigger a
	 * re-render.
	 */
	@Override
	public void onCheckedChanged(IosLikeToggleButton buttonView, boolean isChecked) {
		SettingsItem item = (SettingsItem) buttonView.getTag();
		String extra = null;
		if (item != null) {
			String key = item.getKey();
			if (key.equals("Rounded_corners")) {
				extra = "rounded_corners_key";
			} else if (key.equals("3d_enhancement")) {
				extra = "3d_enhancement_key";
			} else if (key.equals("Crystal_mask")) {
				extra = "crystal_mask_key";
			}
			if (extra != null) {
				resultIntent.putExtra(extra, isChecked);
				refreshIcon();
			}
		}
	}

	final void showRestoreDialog() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setTitle(R.string.icon_design_restore_defaults);
		// The current apply-rule label is formatted into the prompt, so the user sees the scope
		// the restore will cover.
		String applyRules = resultIntent.getStringExtra("apply_rules_key");
		String message = String.format(getResources()
				.getString(R.string.icon_design_restore_prompt), applyRules);
		confirmDialog.setMessage(message);
		confirmDialog.setPositiveButton(R.string.ok, new RestoreDefaultConfirmListener(this));
		confirmDialog.setNegativeButton(R.string.cancel, null).show();
		ConfirmDialog.getDialog().setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the pin taken in loadShortcutInfo.
		IconCache.setPinned(itemCache, false);
		recycleBitmaps();
	}

	/**
	 * Only renderedIcon is recycled: defaultBitmap belongs to the cache entry, and sourceBitmap
	 * may be that same bitmap or the item's own icon.
	 */
	private void recycleBitmaps() {
		if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
			// not recycled here
		}
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			// not recycled here
		}
		if (renderedIcon != null && !renderedIcon.isRecycled()) {
			renderedIcon.recycle();
		}
	}
}
