/*
 * Defines the settings provider's favorites URIs. LoaderTask queries favoritesUri and deletes
 * single rows through getFavoriteUri with notify false.
 */
package cn.belrotor.launcher2;

import android.net.Uri;

public final class FavoritesContract implements LauncherSettingsColumns {

    public static final Uri favoritesUri = Uri.parse("content://cn.belrotor.launcher6.settings/favorites?notify=true");

    static final Uri favoritesUriNoNotify = Uri.parse("content://cn.belrotor.launcher6.settings/favorites?notify=false");

    static Uri getFavoriteUri(long id, boolean notify) {
	return Uri.parse("content://cn.belrotor.launcher6.settings/favorites/" + id + "?notify=" + notify);
    }
}
