/*
 * A password prompt for the app lock. It takes the lock state from Launcher.appLock and wires the
 * unlock and cancel buttons to listeners that receive this activity. A single toast is kept for
 * the activity's lifetime.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.launcher2.util.LockState;

import mobi.espier.launcher6.R;

public class ApplockVerifyBox extends MultiLanguageBaseActivity {

	EditText passwordInput;
	
	LockState lockManager = null;
	Toast toast =null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_verify);
		final Button okButton = (Button) findViewById(R.id.app_unlock);
		passwordInput = (EditText) findViewById(R.id.unlock_password);
		lockManager = Launcher.appLock.getLockState();
		// Created once here so that onStop can cancel whatever it is showing when the activity
		// stops.
		toast = Toast.makeText(this, "toast", Toast.LENGTH_SHORT);
		okButton.setOnClickListener(new VerifyClickListener(this));
		final Button cancelButton = (Button) findViewById(R.id.app_cancel);
		cancelButton.setOnClickListener(new UnlockCancelListener(this));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(toast != null) {
			toast.cancel();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any touch that reaches the activity hides the soft keyboard. Returning false leaves the
		// event unconsumed.
		imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
		return false;
	}
}
