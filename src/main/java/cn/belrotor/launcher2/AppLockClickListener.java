/*
 * Handles clicks on the app-lock toggle of an ApplicationSelector screen. When the toggle is on, a
 * click turns locking off at once: it disables the list and each attached row's checkbox, saves
 * false under "applock_switch", then unchecks the toggle. When it is off, the click leaves the
 * toggle alone and opens SettingsLockActivity for a result, with request code 81 reported back to
 * the selector.
 */
package cn.belrotor.launcher2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import mobi.espier.launcher6.R;

class AppLockClickListener implements View.OnClickListener{
    final ApplicationSelector selector;
    final AppLockToggle toggle;
    final SharedPreferences sp;
    
    AppLockClickListener(ApplicationSelector selector, 
                            AppLockToggle toggle,
                            SharedPreferences sp) { 
        this.selector = selector;
        this.toggle = toggle;
        this.sp = sp;
    }
    
    @Override
    public void onClick(View v) {
        if(toggle.isChecked()) {
            selector.listView.setEnabled(false);
            // getChildCount covers only rows currently attached to the list; rows bound later pick
            // up the disabled state in AppSelectorAdapter.getView, which reads parent.isEnabled().
            int count = selector.listView.getChildCount();
            for(int i = 0; i < count; ++i) {
                ViewGroup layout = (ViewGroup) selector.listView.getChildAt(i);
                CheckBox cb = (CheckBox) layout.findViewById(R.id.app_checkbox);
                if(cb != null) {
                    cb.setEnabled(false);
                }
            }
            sp.edit().putBoolean("applock_switch", false).commit();
            toggle.setChecked(false);
        } else {
            Intent intent = new Intent();
            intent.setClass(selector, SettingsLockActivity.class);
            selector.startActivityForResult(intent, 81);
        }
    }
}
