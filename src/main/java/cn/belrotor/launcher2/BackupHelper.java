/*
 * Replaces the favorites table with the rows of a saved JSON backup, then hands each stored row
 * with a parsable intent to the item store. restore reads and converts the file, clears and
 * refills the table through the no-notify URI, and calls loadItems, which queries it through the
 * notifying URI. onRestored only raises the model's reload flag.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.Iterator;

/**
 * Puts a backup written by HomeBackup back: its rows replace the favorites table and its
 * items the item store's.
 */
class BackupHelper {
    /**
     * These columns go to loadItem as their position in the cursor, which is passed along with the
     * values, not as values read from it.
     */
    private static final String[] INDEXED = { "customTitle", "iconType", "icon", "iconPackage",
            "iconResource", "customIconPath", "appWidgetId", "spanX", "spanY", "cellY" };
    private static final String[] PLAIN = { "_id", "title", "screen", "itemType", "container",
            "cellX", "installTime", "taskbarOrder" };

    static void restore(Context context, String name) {
        JSONArray rows;
        try {
            // An unreadable or malformed file gives null, like an empty array, and the return
            // below then leaves the current table as it was.
            rows = new JSONArray(new String(java.nio.file.Files.readAllBytes(
                    HomeBackup.backupFile(name).toPath()), "UTF-8"));
        } catch (JSONException | java.io.IOException e) {
            rows = null;
        }
        if (rows == null || rows.length() == 0) {
            return;
        }
        ContentValues[] values = new ContentValues[rows.length()];
        for (int i = 0; i < rows.length(); i++) {
            values[i] = new ContentValues();
            JSONObject row = rows.optJSONObject(i);
            Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = row.opt(key);
                // JSON null stays null; any number is stored as a long, so 2.0 becomes 2 and 1.5
                // becomes 1; booleans and strings are stored as text.
                if (value == JSONObject.NULL) {
                    values[i].putNull(key);
                } else if (value instanceof Number) {
                    values[i].put(key, ((Number) value).longValue());
                } else {
                    values[i].put(key, value.toString());
                }
            }
        }
        // The delete comes first so that the table ends up with only the backup's rows, not the
        // old ones plus the backup.
        context.getContentResolver().delete(FavoritesContract.favoritesUriNoNotify, null, null);
        context.getContentResolver().bulkInsert(FavoritesContract.favoritesUriNoNotify, values);
        loadItems(context);
    }

    /** Reads the rows into the item store, as the loader does. */
    private static void loadItems(Context context) {
        Cursor c = context.getContentResolver().query(FavoritesContract.favoritesUri, null, null, null, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                Intent intent;
                // A row whose intent is null or cannot be parsed is skipped; the loop then goes on
                // with the next row.
                try {
                    intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow("intent")), 0);
                } catch (URISyntaxException | NullPointerException e) {
                    continue;
                }
                ContentValues values = new ContentValues();
                for (String column : INDEXED) {
                    values.put(column, c.getColumnIndexOrThrow(column));
                }
                for (String column : PLAIN) {
                    int index = c.getColumnIndexOrThrow(column);
                    // title is the only plain column read as text; every other one is read as a
                    // long.
                    if (column.equals("title")) {
                        values.put(column, c.getString(index));
                    } else {
                        values.put(column, c.getLong(index));
                    }
                }
                LauncherModel.app.getDataManager().loadItem(intent, c, values);
            }
        } finally {
            c.close();
        }
    }

    /** After a restore the workspace is loaded again. */
    static void onRestored(Context context) {
        LauncherModel.reloadNeeded = true;
    }
}
