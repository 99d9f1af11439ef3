/*
 * Presents icon source choices as two setting lists that share one click listener, and launches
 * the chosen source for a result with request code 1 (current theme), 6 (application icon) or 2
 * (an image picked through ACTION_GET_CONTENT). When a source returns RESULT_OK, the result
 * depends on which activity started this one. For IosLikeIconDesignerActivity, the source's own
 * data goes back tagged with the request code. For any other caller, the pick becomes an icon key
 * through IconSourceHelper.toIconKey and goes back with the item id of the shortcut read from the
 * launch extras. initViews must have run first, since it stores those extras and the shortcut.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.theme.AppSettings;
import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.ioslikeui.SettingsListBuilder;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.DeviceConfig;

import java.util.ArrayList;

import mobi.espier.launcher6.R;

public class IosLikeIconOriginalIconActivity extends AbsSettingsActivity implements
        AdapterView.OnItemClickListener {

    private Intent launchIntent;
    private Bundle extras;
    private AtomItemInfo shortcutInfo;
    int cellCountX;
    int cellCountY;
    AppSettings appSettings;

    ArrayList items = new ArrayList();

    @Override
    public void initViews() {
        // The icon grid size comes from the DeviceConfig singleton for this context.
        DeviceConfig dc = DeviceConfig.getInstance(this);
        this.cellCountX = dc.iconColumns;
        this.cellCountY = dc.iconRows;
        setTitle(R.string.icon_design_original_icon_name);

        SettingsListBuilder builder = SettingsListBuilder
                .create(this, R.array.settings_begin, R.array.settings_end);
        IosLikeListContainer currentContainer = new IosLikeListContainer(this);
        currentContainer.setItems(builder.buildItems(R.array.icon_design_original_icon_current));// currently items
        addView(currentContainer);
        // Both lists send clicks to the same onItemClick, which tells entries apart only by their
        // key, not by list or position.
        currentContainer.getListView().setOnItemClickListener(this);

        IosLikeListContainer systemContainer = new IosLikeListContainer(this);
        systemContainer.setItems(builder.buildItems(R.array.icon_design_original_icon_system));// system items
        addView(systemContainer);
        systemContainer.getListView().setOnItemClickListener(this);

        appSettings = AppSettings.getInstance(this);
        appSettings.loadItems(items);

        this.launchIntent = getIntent();
        this.extras = this.launchIntent.getExtras();
        // onActivityResult later reads this shortcut's item id, so the launch intent must carry a
        // parcelable under "icon_shortcut_info".
        this.shortcutInfo = extras.getParcelable("icon_shortcut_info");
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        ListEntry entry = (ListEntry) adapterView.getItemAtPosition(position);
        String key = entry.getKey();
        Intent intent = new Intent();
        // These request codes are matched again in onActivityResult's switch to pick the source
        // kind passed to toIconKey.
        int request = 0;

        if ("current_theme".equals(key)) {
            intent.setClass(this, IosLikeIconCurrentThemeActivity.class);
            request = 1;
        } else if ("application_icon".equals(key)) {
            intent.setClass(this, IosLikeIconApplicationIconActivity.class);
            request = 6;
        } else if ("system_gallery".equals(key)) {
            // display system gallery
            intent.setType("image/*");
            // Any app that can supply an image may answer this intent, and its answer comes back
            // as a content Uri through data.getData().
            intent.setAction(Intent.ACTION_GET_CONTENT);
            request = 2;
        }
        startActivityForResult(intent, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            extras.getString("caller");
            // The class name of the activity that asked for this result decides between passing
            // the data through and building an icon key here.
            String callingAct = this.getCallingActivity().getClassName();

            if (callingAct != null && callingAct.equals(IosLikeIconDesignerActivity.class.getName())) {
                // The designer gets the source's raw result plus the request code under "request",
                // so it can decode the pick itself.
                data.putExtra("request", requestCode);
                setResult(RESULT_OK, data);

            } else {
                String iconPath = null;

                // Each source maps to a kind for toIconKey: theme key with kind 0, application
                // icon key with kind 1, gallery Uri turned into a string by resolveUri with kind
                // 2. For example, a gallery pick arrives with requestCode 2, is resolved, and
                // becomes toIconKey(resolved, 2).
                switch (requestCode) {
                    case 1:
                        iconPath = IconSourceHelper.toIconKey(
                                data.getStringExtra("current_theme_key"), 0);
                        break;

                    case 6:
                        iconPath = IconSourceHelper.toIconKey(data.getStringExtra("application_icon_key"),
                                        1);
                        break;

                    case 2:
                        iconPath = IconSourceHelper.toIconKey(IconSourceHelper.resolveUri(this, data.getData()), 2);
                        break;

                    default: break;
                }
                // An unmatched request code leaves iconPath null, and that null is what the caller
                // receives.
                data.putExtra("icon_shortcut_custom_path", iconPath);
                // The item id tells the caller which shortcut the new icon belongs to.
                data.putExtra("icon_shortcut_id", shortcutInfo.getItemId());
                setResult(RESULT_OK, data);
                finish();
            }
            finish();
        }
    }

}
