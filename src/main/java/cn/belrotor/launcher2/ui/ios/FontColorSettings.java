/*
 * Shows six font colour rows with swatches, checks the row for the colour now in effect, and hands
 * a newly tapped colour back to FontAndIconSettings as the "fontcolors" extra. The colour in
 * effect is FontAndIconSettings.fontColor, or Launcher.sFontColor while that holds its 0xFFFF0000
 * marker. List rows follow the colorDrawableIds order, so every lookup between a row and
 * colorValues swaps indices 3 and 4.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.SettingsListBuilder;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.lib.BitmapUtils;

import java.util.List;

import mobi.espier.launcher6.R;

public class FontColorSettings extends AbsSettingsActivity implements
        AdapterView.OnItemClickListener {
	private SettingsItem mLastCheckedItem;
	private List mItemList;
	private int selectedColor;
	private Intent mIntent;
	/**
	 * Swatches in list-row order. Row i of R.array.font_setting_color_values gets entry i, so
	 * SettingsItem rows may only sit at positions 0 to 5.
	 */
	public static final int[] colorDrawableIds = {R.drawable.font_color_swatch_white,
			R.drawable.font_color_swatch_pink, R.drawable.font_color_swatch_yellow,
			R.drawable.font_color_swatch_green, R.drawable.font_color_swatch_blue,
			R.drawable.font_color_swatch_croci};
	// white, pink, yellow, blue, green, saffron: the rows' order with green and blue swapped.
	public static final int[] colorValues = {0xFFFFFFFF, 0xFFFFC0CB, 0xFFFFFF00, 0xFF0000FF,
			0xFF00C800, 0xFFF4C430};

	@Override
	protected void initContent() {
		selectedColor = FontAndIconSettings.fontColor;
		if (selectedColor == 0xFFFF0000)
			selectedColor = Launcher.sFontColor;
		mIntent = getIntent();
		setTitle(R.string.font_color);
		mItemList = SettingsListBuilder.create(this, R.array.settings_begin,
                R.array.settings_end).buildItems(R.array.font_setting_color_values);
		// The "scaling_rule_value_key" extra overrides the checked row when present;
		// FontAndIconSettings does not set it, so getSelectedColorIndex decides.
		populateColorItems(mItemList, mIntent.getIntExtra("scaling_rule_value_key", getSelectedColorIndex()));
		IosLikeListContainer listContainer = new IosLikeListContainer(this);
		listContainer.setItems(mItemList);
		listContainer.getListView().setOnItemClickListener(this);
		addView(listContainer);
		// Backing out returns the launching intent, which FontAndIconSettings builds without
		// extras, so its null-extras check leaves the colour unchanged.
		setResult(Activity.RESULT_CANCELED, mIntent);
	}

	/**
	 * Marks only the row at selectedItem as checked and gives each SettingsItem the swatch at its
	 * own list position; mLastCheckedItem ends as the last SettingsItem.
	 */
	private void populateColorItems(final List list,final int selectedItem) {
		final Resources res = getResources();
		final int count = list.size();
		for (int i = 0; i < count; i++) {
			if (list.get(i) instanceof SettingsItem) {
				mLastCheckedItem = (SettingsItem) list.get(i);
				((SettingsItem)list.get(i)).value = (i == selectedItem) ? "true": "false";
				Bitmap bmp = BitmapFactory.decodeResource(res, colorDrawableIds[i]);
				BitmapDrawable bd = BitmapUtils.toDrawable(bmp);
				mLastCheckedItem.setDrawables(bd, null, null, null);
			}
		}
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Row keys must parse as integers or valueOf throws. Keys 110 to 115 follow row order, so
		// 113 (the green row) returns colorValues[4] and 114 returns colorValues[3]. Tapping the
		// colour already in effect leaves the screen open and returns nothing.
		int key = Integer.valueOf((((ListEntry) parent.getItemAtPosition(position)).getKey()));
		switch(key){
		case 110:
			if(selectedColor != colorValues[0])
			    returnColor(colorValues[0]);
			break;
		case 111:
			if(selectedColor != colorValues[1])
			    returnColor(colorValues[1]);
			break;
		case 112:
			if(selectedColor != colorValues[2])
			    returnColor(colorValues[2]);
			break;
		case 113:
			if(selectedColor != colorValues[4])
			    returnColor(colorValues[4]);
			break;
		case 114:
			if(selectedColor != colorValues[3])
			    returnColor(colorValues[3]);
			break;
		case 115:
			if(selectedColor != colorValues[5])
			    returnColor(colorValues[5]);
			break;
		}
	}
	
	/**
	 * Maps the colour in effect to its list row, e.g. colorValues[3] gives row 4; an unknown
	 * colour gives row 0.
	 */
	public int getSelectedColorIndex(){
		int index = 0;
		int color = FontAndIconSettings.fontColor;
		if( color == 0xFFFF0000)
			color = Launcher.sFontColor;
		if(color == colorValues[0])
			index = 0;
		else if(color == colorValues[1])
			index = 1;
		else if(color == colorValues[2])
			index = 2;
		else if(color == colorValues[3])
			index = 4;
		else if(color == colorValues[4])
			index = 3;
		else if(color == colorValues[5])
			index = 5;
        return index;
    }

	/**
	 * FontAndIconSettings reads "fontcolors" under request code 5 and refreshes its colour
	 * summary.
	 */
	public void returnColor(int color){
		Bundle bundle = new Bundle();
		bundle.putInt("fontcolors", color);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
