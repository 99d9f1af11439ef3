/*
 * Lists every activity that answers the home intent. Each row shows the activity's icon, label,
 * package and class, plus a flag saying whether it is the one the system currently resolves by
 * default. Rows are plain maps keyed by columnNames, and SimpleAdapter binds each key to the view
 * id at the same position.
 */
package cn.belrotor.launcher2;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.espier.launcher6.R;

/**
 * Lists the home apps (icon, label, whether it is the default one, package and class).
 */
public class ClearPreferredLauncher extends ListActivity{

	
	private List preferredLaunchers = new ArrayList();
	
	/**
	 * Keys and viewIds pair up by position, so both arrays must keep the same length and order.
	 */
	private String[] columnNames = new String[] {
			"icon", "label", "default", "pkgname", "clssname"
	};
	private int[] viewIds = new int[] {
			R.id.launcher_icon, R.id.launcher_label, R.id.launcher_perferred, R.id.launcher_pkgname, R.id.launcher_clssname
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.clear_preferred_launcher);
		PackageManager pm = getPackageManager();
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// May be null, which leaves every row's default flag false. Only class names are compared,
		// not packages.
		ResolveInfo current = pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : pm.queryIntentActivities(home, 0)) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put(columnNames[0], info.loadIcon(pm));
			row.put(columnNames[1], info.loadLabel(pm).toString());
			row.put(columnNames[2], current != null && info.activityInfo.name.equals(current.activityInfo.name));
			row.put(columnNames[3], info.activityInfo.packageName);
			row.put(columnNames[4], info.activityInfo.name);
			preferredLaunchers.add(row);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, preferredLaunchers,
				R.layout.clear_preferred_launcher_row, columnNames, viewIds);
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String text) {
				// Drawable icons are set on the ImageView here. Returning false leaves every other
				// value to SimpleAdapter's own binding.
				if (data instanceof Drawable) {
					((ImageView) view).setImageDrawable((Drawable) data);
					return true;
				}
				return false;
			}
		});
		setListAdapter(adapter);
	}
	
}
