/*
 * Processes messages for the lock-password screen through a weak reference, so once the activity
 * is gone a message only reaches the base handler. A message with what 100 carries an entered
 * password: the first entry is stored and the screen asks for confirmation, a matching second
 * entry goes to checkPassword, and a mismatch shows an error toast and restarts at the first
 * entry.
 */
package cn.belrotor.launcher2;

import android.os.Message;

import cn.belrotor.ioslikeui.handler.WeakReferenceHandler;
import mobi.espier.launcher6.R;

/**
 * 处理密码的逻辑
 */
class PasswordHandler extends WeakReferenceHandler {

	public PasswordHandler(SetIPhoneLockPasswordActivity activity) {
		super(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		SetIPhoneLockPasswordActivity activity = (SetIPhoneLockPasswordActivity) getOwner();
		if (activity == null) {
			super.handleMessage(msg);
			return;
		}
		// a finished password entry, carried as the message object
		if (msg.what == 100) {
			String value = (String) msg.obj;
			if (PasswordStage.EnterPassword == activity.stage) {
				activity.stage = PasswordStage.ConfirPassword;
				activity.password = value;
				activity.tipsView.setText(R.string.settings_lock_password_confirmnew);
				activity.lockPasswordView.clear();
			} else if (PasswordStage.ConfirPassword == activity.stage) {
				// Compared with the entry stored at the first stage.
				if (value.equals(activity.password)) {
					activity.checkPassword();
				} else {
					activity.stage = PasswordStage.EnterPassword;
					activity.toast.setText(R.string.settings_lock_password_confirm_error);
					// Cancels the toast if it is showing before it is shown again.
					activity.toast.cancel();
					activity.toast.show();
					activity.tipsView.setText(R.string.settings_lock_password_new);
					activity.lockPasswordView.clear();
				}
			}
		}
		// Every message, handled or not, also reaches the base handler.
		super.handleMessage(msg);
	}
}
