/*
 * Holds the settings provider's user-clicks table URIs, one that asks for change notification and
 * one that does not, and inherits the _id column name from BaseColumns.
 */
package cn.belrotor.launcher2;

import android.net.Uri;
import android.provider.BaseColumns;

final class UserClicksColumns implements BaseColumns {

    static final Uri userClicksUri = Uri.parse("content://cn.belrotor.launcher6.settings/userclicks?notify=true");

    static final Uri userClicksUriNoNotify = Uri
	    .parse("content://cn.belrotor.launcher6.settings/userclicks?notify=false");

}
