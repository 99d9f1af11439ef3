package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;

/**
 * The App Hub folder: read-only, filled with the hub's recommendations.
 */
public class AppHubFolderInfo extends FolderInfo {
    public AppHubFolderInfo() {
        // Each constructor marks the folder, so every way of making one yields a hub folder.
        markAppHub();
    }

    public AppHubFolderInfo(Intent intent) {
        super(intent);
        markAppHub();
    }

    public AppHubFolderInfo(ContentValues values) {
        super(values);
        markAppHub();
    }
}
