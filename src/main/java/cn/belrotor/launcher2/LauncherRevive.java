/*
 * Recovery screen that sets the launch state, shows a message loaded by IconManager with a
 * callback bound to this activity, and offers buttons that open other screens. A long press on the
 * message opens a context menu, and choosing any item in it copies the message text to the
 * clipboard. The launcher button finishes this activity once its start succeeds; the other targets
 * open while this screen remains.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.lib.IconManager;

import mobi.espier.launcher6.R;

public class LauncherRevive extends Activity implements View.OnClickListener{
	static final String CLASS_NAME = LauncherRevive.class.getName();

	private TextView messageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LauncherApplication.setLaunchState(1);
		setContentView(R.layout.launcher_revive);

		IconManager iconManager = IconManager.getInstance();
		ReviveMessageCallback callback = new ReviveMessageCallback(this);
		String message = iconManager.loadMessage(this, callback);
		// messageView is assigned only in this branch, which also attaches the context menu
		// listener, so with a null message the text view keeps its layout content and has no menu.
		if (message != null) {
			messageView = (TextView)findViewById(R.id.tv_msg);
			messageView.setText(message);
			messageView.setOnCreateContextMenuListener(new ReviveContextMenuListener(this));
		}

		findViewById(R.id.bt_report).setOnClickListener(this);
		findViewById(R.id.bt_launcher).setOnClickListener(this);
		findViewById(R.id.bt_weibo).setOnClickListener(this);
		findViewById(R.id.bt_setting).setOnClickListener(this);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		clip.setText(messageView.getText().toString());
		return true;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent i = null;
		if (id == R.id.bt_report) {
		} else if(id == R.id.bt_weibo) {
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://weibo.example/launcher"));
		} else if (id == R.id.bt_setting) {
			i = new Intent(android.provider.Settings.ACTION_SETTINGS);
		} else if(id == R.id.bt_launcher) {
			i = new Intent(this, Launcher.class);
		}
		if(i != null) {
			// Each started activity runs in a new task, clears activities above an existing
			// instance, and resets the task if needed.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			try {
				startActivity(i);
				// Only the launcher target closes this screen, and only after startActivity
				// returned without throwing.
				if(id == R.id.bt_launcher) {
					finish();
				}
			} catch (SecurityException | ActivityNotFoundException e) {
				// A refused start, or one that no activity answers, only shows a toast, and this
				// screen stays open.
				Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
