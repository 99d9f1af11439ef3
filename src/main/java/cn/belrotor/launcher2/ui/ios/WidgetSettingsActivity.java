/*
 * Settings screen for the widget page mode and, on Ice Cream Sandwich or later, the transition
 * effect. Mode rows map to stored mode values through modeValues. The effect row's summary names
 * the current effect and is updated from WidgetEffectSettingsActivity's result. Choices stay in
 * memory until saveSettings writes the changed ones. The effect is written only in mode 1, and a
 * mode change shows a toast, waits two seconds and closes the app through BitmapScaler.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.AppUtils;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.BitmapScaler;

import java.util.ArrayList;
import java.util.List;

import mobi.espier.launcher6.R;

public class WidgetSettingsActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {

    private Button doneButton;

    private IosLikeListContainer effectContainer;

    private IosLikeListContainer modeContainer;

    private List modeItems;

    private List effectItems;

    private SettingsItem effectItem;

    private SharedPreferences prefs;

    /**
     * Row index of the checked mode, not the mode value itself.
     */
    private int selectedModeIndex;

    /**
     * Stored mode value for each row: row 0 stores 1, row 1 stores 0, and rows 2 and 3 store 2 and
     * 3.
     */
    private final int[] modeValues = new int[] {
            1,
            0,
            2,
            3,
    };

    /**
     * Saved values are read at setup and kept for comparison; current values follow the user's
     * choices.
     */
    private int savedMode, currentMode,savedEffectPosition;
    int currentEffect;

    @Override
    protected void initViews() {
        doneButton = getRightButton();
        doneButton.setOnClickListener(new WidgetSettingsDoneListener(WidgetSettingsActivity.this));
        doneButton.setText(R.string.icon_design_done);
        doneButton.setVisibility(View.VISIBLE);
        // initModeList sets the title again, so the page-mode title is the one left showing.
        setTitle(R.string.widget_settings);
        prefs = SettingsHelper.getInstance(this).getPreferences();

        initModeList();
        if (AppUtils.getSdkVersion() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Below that version effectContainer is never built, so every use of it sits behind
            // the same check.
            initEffectList();
        }
        // Runs after initModeList, which sets currentMode.
        updateEffectVisibility(currentMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Data is null when the picker closes without a result, which leaves the effect as it was.
        if (data != null) {
            switch (resultCode) {
                case 1002:
                    // The index goes straight into effectNames, so it must be within that array.
                    currentEffect = data.getIntExtra("widget_settings_effect", 0);
                    effectItem.setSummary(getString(WidgetEffectSettingsActivity.effectNames[currentEffect]));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /* the effect item only applies to mode 1, so hide it otherwise */

    private void updateEffectVisibility(int mode) {
        if (AppUtils.getSdkVersion() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Only mode value 1, which is row 0 of the list, shows the effect row.
            if (mode == 1) {
                effectContainer.setVisibility(View.VISIBLE);
            } else {
                effectContainer.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    final void saveSettings() {

		/*
         * set the preference of effect mode
		 */

        //the effect is only saved in mode 1
        if (currentMode == 1) {
            // An effect chosen in another mode is dropped, since this check runs only in mode 1.
            if (currentEffect != savedEffectPosition) {
                prefs.edit().putInt("widget_effect_position", currentEffect)
                        .commit();
            }
        }
        // For example, with saved mode 1 and row 2 picked, 2 is written and the app closes after
        // the toast.
        if (currentMode != savedMode) {
            prefs.edit().putInt("widget_layer_mode", currentMode)
                    .commit();
            showTimedToast(
                    this,
                    getString(R.string.widget_page_mode_switch_mode_msg),
                    1000 * 2);
        }
    }

    public void showTimedToast(Context context, String msg, int duration) {
        showToast(context, msg);
        try {
            // Blocks the calling thread for duration ms; an interrupt ends the wait early, and
            // closeApp still runs.
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        BitmapScaler.closeApp(context);
    }

    private void showToast(Context context, String msg) {
        new ToastThread(this, "toast", context, msg).start();
    }

    private void initModeList() {
        // Names must stay in the same order as modeValues, since row i shows nameArray[i] and
        // stores modeValues[i].
        String nameArray[] = new String[] {
                getString(R.string.widget_page_mode_layer2),
                getString(R.string.widget_page_mode_layer1),
                getString(R.string.widget_page_mode_single_page),
                getString(R.string.widget_settings_effect_none),
        };
        modeContainer = new IosLikeListContainer(this);
        modeItems = new ArrayList();


        savedMode = prefs.getInt("widget_layer_mode", 1);
        currentMode = savedMode;
        for (int i = 0; i < nameArray.length; i++) {
            // If the stored mode matches no entry, no row is checked and selectedModeIndex stays
            // 0.
            if (modeValues[i] == savedMode) {
                modeItems.add(new SettingsItem("mode_" + i, SettingsItem.TYPE_CHECK, null,
                        nameArray[i], "true",null));
                selectedModeIndex = i;
            } else {
                modeItems.add(new SettingsItem("mode_" + i, SettingsItem.TYPE_CHECK, null,
                        nameArray[i], "false",null));
            }
        }
        setTitle(R.string.widget_settings_page_mode);
        modeContainer.setItems(modeItems);
        modeContainer.getListView().setOnItemClickListener(this);
        modeContainer.setDescription(getString(R.string.widget_settings_mode_content));
        this.addView(modeContainer);

    }

    private void initEffectList() {
        effectContainer = new IosLikeListContainer(this);
        effectItems = new ArrayList();
        effectItem = new SettingsItem("widget_settings_effect", SettingsItem.TYPE_LINK, null,
                getString(R.string.widget_settings_effect), null);
        effectItems.add(effectItem);

        effectContainer.setItems(effectItems);
        effectContainer.getListView().setOnItemClickListener(new WidgetEffectItemClickListener(this));
        this.addView(effectContainer);

        // A missing value means effect 0; the summary below needs the value to be within
        // effectNames.
        savedEffectPosition = prefs
                .getInt("widget_effect_position", 0);
        currentEffect = savedEffectPosition;
        effectItem.setSummary(getString(WidgetEffectSettingsActivity.effectNames[currentEffect]));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Compares mode values, not rows. From mode 1 on row 0, tapping row 3 unchecks row 0,
        // checks row 3 and sets currentMode to 3.
        if (currentMode != modeValues[position]) {
            SettingsItem previousItem = (SettingsItem) modeItems.get(selectedModeIndex);
            SettingsItem chosenItem = (SettingsItem) modeItems.get(position);
            previousItem.value = "false";
            chosenItem.value = "true";
            modeContainer.refresh();
            currentMode = modeValues[position];
            selectedModeIndex = position;
        }
        // Runs on every tap and hides the effect row for any mode but 1.
        updateEffectVisibility(currentMode);
    }
}
