/*
 * Builds content URIs for the settings provider's custom-icon table. The table name is mutable
 * static state, and the two cached table URIs are derived from it.
 */
package cn.belrotor.launcher2;

import android.net.Uri;
import android.provider.BaseColumns;

final class CustomIconColumns implements BaseColumns {
	private static String tableName = "customicon";
	static Uri customIconUri = Uri.parse("content://cn.belrotor.launcher6.settings/"
			+ tableName + "?notify=true");

	static Uri customIconUriNoNotify = Uri.parse("content://cn.belrotor.launcher6.settings/"
			+ tableName + "?notify=false");

	static Uri getItemUri(long id, boolean notify) {
		return Uri.parse("content://cn.belrotor.launcher6.settings/" + tableName + "/" + id + "?notify=" + notify);
	}

	/**
	 * Rebuilds both cached URIs after the name changes, so they never go on pointing at the old
	 * table.
	 */
	public static final void setTableName(String name) {
		tableName = name;
		customIconUri = Uri.parse("content://cn.belrotor.launcher6.settings/"
				+ tableName + "?notify=true");

		customIconUriNoNotify = Uri.parse("content://cn.belrotor.launcher6.settings/"
				+ tableName + "?notify=false");
	}

	public static final String getTableName() {
		return tableName;
	}
}
