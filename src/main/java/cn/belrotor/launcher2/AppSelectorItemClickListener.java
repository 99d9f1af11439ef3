package cn.belrotor.launcher2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import mobi.espier.launcher6.R;

/** A tap on an ApplicationSelector row ticks or unticks its app, as a tap on its checkbox does. */
class AppSelectorItemClickListener implements AdapterView.OnItemClickListener {
    private final ApplicationSelector selector;

    AppSelectorItemClickListener(ApplicationSelector selector) {
        this.selector = selector;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.app_checkbox);
        // The box is toggled by code, then its state is read back, so the box and the list agree.
        checkBox.toggle();
        // enabledStates is indexed by list position, so it must hold one entry per adapter row.
        selector.enabledStates.set(position, checkBox.isChecked());
    }
}
