package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;

/**
 * The launcher's own folder from R.array.custom_desktop_icons (intent with FOLDER_MARKER); the
 * tool items go in it (EspierItemLoader.addToolItems).
 */
public class EspierHomeFolderInfo extends FolderInfo {
    /**
     * Adds no state of its own: the type marks the launcher's own folder, and each constructor
     * passes through to FolderInfo.
     */
    public EspierHomeFolderInfo() {
    }

    public EspierHomeFolderInfo(Intent intent) {
        super(intent);
    }

    public EspierHomeFolderInfo(ContentValues values) {
        super(values);
    }
}
