/*
 * Holds the content URIs for the settings provider's applock table, one that asks for change
 * notification and one that does not.
 */
package cn.belrotor.launcher2;

import android.net.Uri;

public final class AppLockUris {
    public static final Uri applockUri = Uri.parse("content://cn.belrotor.launcher6.settings/applock?notify=true");

    static final Uri applockUriNoNotify = Uri.parse("content://cn.belrotor.launcher6.settings/applock?notify=false");

}
