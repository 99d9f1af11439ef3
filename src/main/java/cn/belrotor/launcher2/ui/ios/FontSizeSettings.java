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

    private int section;
    private float sizes;
    private Intent mIntent;
    private List localList;
    private IosLikeListContainer mListFrame;
    public static final int[] sizeLabelIds = new int[] {
            R.string.font_size_bigs, R.string.font_size_middle,
            R.string.font_size_small, R.string.font_size_empty };
    public static final float[] sizeScales = new float[] {
            1.1f, 1.0f, 0.9f, 0.0f};

    @Override
    protected void initContent() {
        mIntent = getIntent();
        sizes = mIntent.getFloatExtra("fontsizes", Launcher.sFontScale);
        setTitle(R.string.font_size);
        mListFrame = new IosLikeListContainer(this);
        localList = new ArrayList();
        for(int i=0; i<sizeLabelIds.length;i++){
            SettingsItem localSettingsItem = new SettingsItem("font_size_" + i,
                    SettingsItem.TYPE_CHECK, null, getString(sizeLabelIds[i]), "false", null);
            if (sizes == sizeScales[i]) {
                section = i;
                localSettingsItem.value = "true";
            }
            localList.add(localSettingsItem);
        }
        mListFrame.setItems(localList);
        mListFrame.getListView().setOnItemClickListener(this);
        addView(mListFrame);
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        if (section != i) {
            SettingsItem localSettingsItem1 = (SettingsItem) localList
                    .get(section);
            SettingsItem localSettingsItem2 = (SettingsItem) localList.get(i);
            localSettingsItem1.value = "false";
            localSettingsItem2.value = "true";
            mListFrame.refresh();
            section = i;
        }
        returnSizeAndFinish(i);
    }

    private void returnSizeAndFinish(int position) {
        Intent intent = new Intent();
        intent.putExtra("fontsizes", sizeScales[position]);
        setResult(RESULT_OK, intent);
        finish();
    }
}
