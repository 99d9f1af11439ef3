package cn.belrotor.launcher2;

import android.app.ListActivity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import mobi.espier.launcher6.R;

/**
 * Shows the clear_preferred_launcher layout; the list, columns and ids are set up but not bound
 * here.
 */
public class ClearPreferredLauncher extends ListActivity{

	
	private List preferredLaunchers = new ArrayList();
	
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
	}
	
}
