/*
 * Lists four font sizes, checks the one whose scale equals the "fontsizes" extra (or
 * Launcher.sFontScale when absent), and on a tap returns that row's scale as "fontsizes" and
 * closes.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.Launcher;

import java.util.ArrayList;
import java.util.List;

import mobi.espier.launcher6.R;

public class FontSizeSettings extends AbsSettingsActivity implements
        AdapterView.OnItemClickListener {

    private int selectedIndex;
    private float currentScale;
    private Intent mIntent;
    private List items;
    private IosLikeListContainer mListFrame;
    /**
     * Parallel arrays: label i goes with scale i, and the 0.0 scale belongs to the font_size_empty
     * row.
     */
    public static final int[] sizeLabelIds = new int[] {
            R.string.font_size_bigs, R.string.font_size_middle,
            R.string.font_size_small, R.string.font_size_empty };
    public static final float[] sizeScales = new float[] {
            1.1f, 1.0f, 0.9f, 0.0f};

    @Override
    protected void initContent() {
        mIntent = getIntent();
        currentScale = mIntent.getFloatExtra("fontsizes", Launcher.sFontScale);
        setTitle(R.string.font_size);
        mListFrame = new IosLikeListContainer(this);
        items = new ArrayList();
        for(int i=0; i<sizeLabelIds.length;i++){
            SettingsItem item = new SettingsItem("font_size_" + i,
                    SettingsItem.TYPE_CHECK, null, getString(sizeLabelIds[i]), "false", null);
            // Exact float match; with a scale such as 1.05 no row is checked and selectedIndex
            // stays 0.
            if (currentScale == sizeScales[i]) {
                selectedIndex = i;
                item.value = "true";
            }
            items.add(item);
        }
        mListFrame.setItems(items);
        mListFrame.getListView().setOnItemClickListener(this);
        addView(mListFrame);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes items directly, so the list must show exactly these rows in this order.
        // The check mark moves only on a new row, but a result is sent even when the checked row
        // is tapped again.
        if (selectedIndex != position) {
            SettingsItem previousItem = (SettingsItem) items
                    .get(selectedIndex);
            SettingsItem chosenItem = (SettingsItem) items.get(position);
            previousItem.value = "false";
            chosenItem.value = "true";
            mListFrame.refresh();
            selectedIndex = position;
        }
        returnSizeAndFinish(position);
    }

    private void returnSizeAndFinish(int position) {
        Intent intent = new Intent();
        intent.putExtra("fontsizes", sizeScales[position]);
        setResult(RESULT_OK, intent);
        finish();
    }
}
