/*
 * Handles the delayed password message from GardenGuardView: a correct password hides the guard
 * through its listener, and a wrong one clears the pad and shows the wrong-input toast.
 */
package cn.belrotor.launcher2.garden;

import android.os.Message;

import cn.belrotor.launcher2.util.ActivityHandler;

import mobi.espier.launcher6.R;

class GuardHandler extends ActivityHandler{

	GuardHandler(GardenGuardView owner) {
		super(owner);
	}

	@Override
	public void handleMessage(Message msg) {
		GardenGuardView owner = (GardenGuardView) getOwner();
		// With no owner available, the message falls through to the base handler.
		if (owner == null) {
			super.handleMessage(msg);
		} else {
			// Only message 100 from onPasswordEntered is dealt with here.
			if (msg.what == 100) {
				String inputString = (String)msg.obj;
				if (owner.settings.verifyPassword(inputString)) {
					if (owner.listener != null) {
						owner.listener.hideGuard();
					}
				} else {
					owner.passwordView.clear();
					
					owner.toast.cancel();
					owner.toast
							.setText(R.string.lockpattern_need_to_unlock_wrong_footer);
					owner.toast.show();
				}
			}
		}
	}

}
