/*
 * Shows a confirm dialog containing a checkbox tied to the excep_prompt setting and two buttons.
 * The listeners for the buttons and the checkbox receive this activity and the settings
 * preferences. uploadLog starts a DataUpdateTask that sends the log at the path IconManager gives.
 * The task reports back through the handler built in onCreate, so that handler must exist before
 * uploadLog runs.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.belrotor.ioslikeui.BaseDialog;
import cn.belrotor.ioslikeui.ConfirmDialog;
import cn.belrotor.lib.IconManager;
import cn.belrotor.update.DataUpdateTask;

import mobi.espier.launcher6.R;

public class ExceptionActivity extends Activity {
	private final String className = ExceptionActivity.class.getName();
	
	LayoutInflater inflater;
	Handler handler;
	private BaseDialog shownDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exception_activity);
		inflater = getLayoutInflater();
		setupHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shown on resume unless it still shows, so coming back brings it again without a second
		// copy.
		if (shownDialog == null || !shownDialog.isShowing()) {
			showExceptionDialog();
		}
	}

	// handler passed to the log upload task
	private void setupHandler() {
		handler = new Handler(new ExceptionHandlerCallback(this));
	}

	// show a dialog with two buttons and a check box
	private void showExceptionDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle(R.string.excep_title);

		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.exception_dialog, null, false);
		dialog.setView(layout);

		CheckBox checkBox = (CheckBox) layout.findViewById(R.id.excep_box);
		SharedPreferences pref = ExceptionActivity.this
				.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// The box starts checked when the setting has never been saved.
		checkBox.setChecked(pref.getBoolean("excep_prompt", true));
		checkBox.setOnCheckedChangeListener(new ExceptionCheckedListener(this, pref));

		dialog.setPositiveButton(R.string.excep_btn1, new ExceptionPositiveListener(this, pref));

		dialog.setNegativeButton(R.string.excep_btn2, new ExceptionNegativeListener(this, pref));

		dialog.show();
		// Fetched through ConfirmDialog.getDialog() after show(), so that onResume can test
		// whether it is still showing.
		shownDialog = ConfirmDialog.getDialog();
		shownDialog.setCancelable(true);
	}
	
	final void uploadLog() {
		String logpath = IconManager.getInstance().getLogPath(this);
		// The path and handler go in through the constructor, so execute gets an empty argument
		// array.
		DataUpdateTask uploadTask = new DataUpdateTask(this, handler, DataUpdateTask.uploadType, logpath);
		uploadTask.execute(new String[0]);
	}

}
