package cn.belrotor.launcher2;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.widget.Toast;

import cn.belrotor.launcher2.util.LockState;
import cn.belrotor.launcher2.util.LockStateLoader;

import mobi.espier.launcher6.R;

/**
 * 应用锁设置
 * 
 */
public class SettingsLockActivity extends PreferenceActivity {
	private Preference patternPref;
	private Preference passwordPref;
	private Preference nullPref;
	/**
	 * Built once per process from string resources and kept in a static, so a later change of
	 * locale does not refresh these titles.
	 */
	private static String [] lockModeNames = null;
	private Toast toast;
	
	int lockType = 0 ;//设置初始化

	LockStateLoader lockStateLoader = null; //应用锁

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, since window features cannot be requested once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		if (lockModeNames == null) {
			lockModeNames = new String [] { 
				(String)getText(R.string.settings_lock_pattern_title), 
				(String)getText(R.string.settings_lock_password_title), 	
			};
		}
		
		// Shares the loader held statically by Launcher; if Launcher never set it, the later
		// getMode and startLock calls fail with a null pointer.
		lockStateLoader = Launcher.appLock;
		
		toast = Toast.makeText(this, R.string.applock_sd_error, Toast.LENGTH_SHORT);
		
		// Points this screen at the "home_settings" file, so the preferences in the XML below read
		// and write there and not in the default file.
		getPreferenceManager().setSharedPreferencesName("home_settings");
		
		addPreferencesFromResource(R.xml.settings_lock_preference);
		
		patternPref = (Preference)findPreference("setlock_pattern");
		passwordPref = (Preference)findPreference("setlock_password");
		nullPref = (Preference)findPreference("setlock_null");
		
		//滑动图案设置
		patternPref.setOnPreferenceClickListener(new PatternLockClickListener(this));
		
		//数字密码设置
		passwordPref.setOnPreferenceClickListener(new PasswordLockClickListener(this));
		
		//不使用
		nullPref.setOnPreferenceClickListener(new NoLockClickListener(this));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels any showing toast so it does not stay on screen after the activity is hidden.
		toast.cancel();
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 检测密码方式设置
		if (80 == requestCode && RESULT_OK == resultCode) { // 选择好采用图案或数字密码
			startLockSetup();
			
		} else if (81 == requestCode && RESULT_OK == resultCode) {//新建、更新密码成功
			// 0 为图案解锁
			if (lockStateLoader.getMode() == 0) {
				Toast.makeText(this, R.string.lockmode_pattern, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.lockmode_password, Toast.LENGTH_SHORT).show();
			}
			setResult(RESULT_OK);
			finish();
		}
	}

	protected void startLockSetup() {
		
		// Setup only starts when the lock's storage is available; otherwise the stored error toast is
		// shown, cancelled first so repeated taps restart it.
		if (LockState.isSdAvailable()) {
			lockStateLoader.startLock(this, 81, lockType);
		} else {
			toast.cancel();
			toast.show();
		}
	}
	
}
