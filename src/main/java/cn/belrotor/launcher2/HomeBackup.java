package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen backup: writeBackup takes the favorites rows, commit writes them (JSON) to the
 * backup file of that name in the backup folder (IconCache.getPath(1)) and marks the backup
 * done.
 */
class HomeBackup {
    /**
     * Holds state between writeBackup and commit. The fields are static, so a second writeBackup
     * replaces a pending one.
     */
    private static String pendingName;
    private static JSONArray pendingRows;
    private static boolean backupDone;

    static void writeBackup(Context context, String name) {
        JSONArray rows = new JSONArray();
        Cursor c = context.getContentResolver().query(FavoritesContract.favoritesUri, null, null, null, null);
        // With no cursor nothing is made pending, and a later commit writes nothing.
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, values);
                // Icon blobs are left out of the backup; every other column is kept.
                values.remove("icon");
                JSONObject row = new JSONObject();
                for (String key : values.keySet()) {
                    // SQL nulls become JSONObject.NULL; a plain null would drop the key from the
                    // row.
                    row.put(key, values.get(key) == null ? JSONObject.NULL : values.get(key));
                }
                rows.put(row);
            }
        } catch (JSONException e) {
            // One failing row stops the whole backup and leaves any earlier pending backup in
            // place; the finally block still closes the cursor.
            return;
        } finally {
            c.close();
        }
        // Only a full read replaces the pending backup.
        pendingName = name;
        pendingRows = rows;
    }

    static void commit(Context context) {
        if (pendingName == null) {
            return;
        }
        try {
            // Written as UTF-8 text, overwriting any file of that name.
            java.nio.file.Files.write(backupFile(pendingName).toPath(), pendingRows.toString().getBytes("UTF-8"));
        } catch (java.io.IOException e) {
            // On a write error the pending rows are kept, so a later commit tries again, and
            // backupDone does not change.
            return;
        }
        pendingName = null;
        pendingRows = null;
        backupDone = true;
    }

    static java.io.File backupFile(String name) {
        return new java.io.File(LauncherModel.app.getDataManager().getPath(1), name);
    }

    /** Whether the backup of that name is written. */
    static boolean exists(String name) {
        return backupFile(name).exists();
    }

    /** The time the backup of that name was written, or null when there is none. */
    static String getDateString(String name) {
        // Shows the file's modification time, to the minute, in the default time zone.
        return exists(name) ? new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new java.util.Date(backupFile(name).lastModified())) : null;
    }

    static boolean isBackupDone() {
        return backupDone;
    }
}
