/*
 * Builds a settings screen for home-page customization with a cancel button, an OK button and one
 * row inflated from the homepage_edit_row layout. The button labels and the row are each loaded
 * inside a try block, so a failed lookup leaves a null label or no row instead of stopping the
 * screen. Tapping the right-hand button closes the activity after the base class has handled the
 * click.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.launcher2.util.BitmapScaler;

import mobi.espier.launcher6.R;

/**
 * 主页管理编辑界面
 */
public class HomePageEditActivity extends AbsSettingsActivity {

    @Override
    protected void initContent() {
        setTitle(R.string.menu_homepage_custom);
        String label = null;
        try {
            label = getResources().getString(R.string.cancel);
        } catch (Exception e) {
        }
        // The label is null here if the string lookup threw.
        setLeftButton(true, label);
        label = null;
        try {
            label = getResources().getString(R.string.ok);
        } catch (Exception e) {
        }
        setRightButton(true, label, this);

        LayoutInflater layoutinflater = LayoutInflater.from(this);
        View row = null;
        try {
            row = layoutinflater.inflate(R.layout.homepage_edit_row, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The row is added only if inflation succeeded. It gets a 10 dp margin, converted to
        // pixels, on the top and both sides, and no bottom margin.
        if(row != null){
            int margin = BitmapScaler.dipToPx(this, 10f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, 0);
            addViewWithParams(row, params);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Only buttonRight is handled here; every other id gets just the base class behavior.
        if (R.id.buttonRight == id) {
            finish();
        }
    }

}
