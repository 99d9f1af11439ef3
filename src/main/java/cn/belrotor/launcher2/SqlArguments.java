/*
 * The constructors turn a provider URI, with the caller's where clause and arguments, into the
 * table name, selection and arguments a SQLite call takes. The one-argument form accepts only a
 * bare table URI and leaves selection and arguments null.
 */
package cn.belrotor.launcher2;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The table, selection and arguments a provider URI stands for: content://authority/table runs
 * the caller's selection on table; content://authority/table/id selects that row.
 */
class SqlArguments {
    final String tableName;
    final String selection;
    final String[] selectionArgs;

    SqlArguments(Uri uri, String where, String[] args) {
        if (uri.getPathSegments().size() == 1) {
            tableName = uri.getPathSegments().get(0);
            selection = where;
            selectionArgs = args;
        } else if (uri.getPathSegments().size() != 2) {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        } else if (!TextUtils.isEmpty(where)) {
            throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
        } else {
            tableName = uri.getPathSegments().get(0);
            selection = "_id=?";
            // parseId reads the last segment as a long and throws NumberFormatException if it is
            // not a number.
            selectionArgs = new String[] { String.valueOf(ContentUris.parseId(uri)) };
        }
    }

    SqlArguments(Uri uri) {
        if (uri.getPathSegments().size() != 1) {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        tableName = uri.getPathSegments().get(0);
        selection = null;
        selectionArgs = null;
    }
}
