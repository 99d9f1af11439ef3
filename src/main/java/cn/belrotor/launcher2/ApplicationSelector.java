/*
 * Lets the user choose which launcher apps are locked. onCreate reads the locked package names
 * from the app-lock provider and lists every launcher activity except this app's own. It also
 * builds a parallel list of lock flags, one per row, which the adapter receives. onStop rewrites
 * the provider table from those flags. The top toggle reflects whether the list is enabled, and
 * onActivityResult updates both the toggle and the applock_switch preference.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import cn.belrotor.launcher2.util.LockState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.espier.launcher6.R;

public class ApplicationSelector extends Activity{

	ListView listView; 
	/**
	 * Lock flags by position: index i belongs to entry i of resolveInfoMaps. onStop depends on
	 * both lists having the same length and order.
	 */
	ArrayList enabledStates; 
	/**
	 * One map per listed activity, holding its ResolveInfo under the key "ResolveInfo".
	 */
	private ArrayList resolveInfoMaps;
	private ContentResolver contentResolver;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_selector);
		contentResolver = getContentResolver();
		this.listView = (ListView) findViewById(R.id.appListView);
		// The list is editable only when the caller passes Enabled=true; a missing extra leaves it
		// disabled.
		boolean enabled = getIntent().getBooleanExtra("Enabled", false);
		if(enabled)
			this.listView.setEnabled(true);
		else this.listView.setEnabled(false);
		enabledStates = new ArrayList();
		
		this.resolveInfoMaps = new ArrayList();
		Cursor dbCursor = contentResolver.query(AppLockUris.applockUri, null, null, null, null);
		int pkgNameIndex;
		ArrayList lockedPkgsArrayList = new ArrayList();
		if(dbCursor != null) {
			// Lock state is matched per package. Every activity of a package that appears in any
			// row is flagged, whatever its class.
			pkgNameIndex = dbCursor.getColumnIndex("pkgName");
			while(dbCursor.moveToNext()){
				lockedPkgsArrayList.add(dbCursor.getString(pkgNameIndex));
			}
			dbCursor.close();
		}
		List<ResolveInfo> infoList = AppUtils.queryLauncherActivities(this);
		String pkgName = this.getPackageName();
		for (int i = 0; i < infoList.size(); i++) {
			ResolveInfo info = infoList.get(i);
			// Skips this app's own activities, so they never appear in the list.
			if(pkgName.equals(info.activityInfo.packageName))
				continue;
			Map rInfoItem = new HashMap();
			rInfoItem.put("ResolveInfo", info);
			resolveInfoMaps.add(rInfoItem);
			if(lockedPkgsArrayList.contains(info.activityInfo.packageName))
				enabledStates.add(true);
			else enabledStates.add(false);
		}
		AppSelectorAdapter adapter = new AppSelectorAdapter(this, this.resolveInfoMaps, enabledStates);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AppSelectorItemClickListener(this));
		SharedPreferences sharedPref = getSharedPreferences("home_settings",
				Context.MODE_PRIVATE);
		AppLockToggle toggle = (AppLockToggle) findViewById(R.id.applock_switch);
		// The toggle mirrors the list's enabled state. It is disabled whenever
		// LockState.isSdAvailable() returns false.
		toggle.setChecked(this.listView.isEnabled());
		toggle.setEnabled(LockState.isSdAvailable());
		toggle.setOnClickListener(new AppLockClickListener(this, toggle, sharedPref));;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		SharedPreferences sharedPref = getSharedPreferences("home_settings",
				Context.MODE_PRIVATE);
		Editor editor;
		AppLockToggle toggle = (AppLockToggle) findViewById(R.id.applock_switch);
		// Only request 81 with RESULT_OK turns locking on. Any other result, including any other
		// request code, saves false and shows the switch off.
		if (requestCode == 81 && resultCode == RESULT_OK) {
			this.listView.setEnabled(true);
			// Only the rows currently attached as child views are reached here; each of their
			// checkboxes is enabled.
			for (int i = 0; i < listView.getChildCount(); i++) {
                ViewGroup view = (ViewGroup) listView.getChildAt(i);
                CheckBox cb = (CheckBox) view.findViewById(R.id.app_checkbox);
                if (cb != null)
                	cb.setEnabled(true);
			}	
			editor = sharedPref.edit();
			editor.putBoolean("applock_switch", true).commit();
			toggle.setChecked(true);
		} else {
			editor = sharedPref.edit();
			editor.putBoolean("applock_switch", false).commit();
			toggle.setChecked(false);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();	
		ContentValues values = new ContentValues();
		try {
			// The whole table is replaced: all rows are deleted, then one row per locked entry is
			// inserted with its package and class. Any exception stops the loop and shows a toast.
			contentResolver.delete(AppLockUris.applockUri, null, null);
			for(int i=0;i<resolveInfoMaps.size();i++) {
				boolean isLock = (Boolean) enabledStates.get(i);
				if(isLock) {
					ResolveInfo info = (ResolveInfo) ((Map)resolveInfoMaps.get(i)).get("ResolveInfo");
					//write to database
					values.clear();
					values.put("pkgName", info.activityInfo.packageName);
					values.put("className", info.activityInfo.name);
					contentResolver.insert(AppLockUris.applockUri, values);
				}
			}
		}catch(Exception e) {
			Toast.makeText(this, R.string.database_access_failed, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
