/*
 * Exposes one SQLite database through the ContentProvider calls. Every query, insert, bulk insert,
 * delete and update gets its table and WHERE clause from the URI through SqlArguments and runs on
 * the writable database of a helper that onCreate stores in a static field. Writes that change
 * rows call notifyChange, which a URI can switch off with its notify parameter. Query registers
 * the caller's URI on its cursor so those notifications reach it. Static helpers let other code
 * reach the same database directly, build OR clauses over integer ids, and create or probe tables
 * with a fixed icon-related column layout.
 */
package cn.belrotor.launcher2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Provider over a single static database helper. Each call builds a SqlArguments from the URI to
 * get the table name, selection and arguments it runs against.
 */
public class LauncherProvider extends ContentProvider {
    /**
     * Static so getDatabase can hand out the database without a provider instance; it stays null
     * until onCreate runs, which is why getDatabase checks it.
     */
    private static SQLiteOpenHelper dbHelper;
    
    static final Uri appWidgetResetUri =
        Uri.parse("content://cn.belrotor.launcher6.settings/appWidgetReset");
    
    @Override
    public boolean onCreate() {
        dbHelper = new LauncherDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only the URI decides the type here: a selection that SqlArguments derives from the URI
        // marks a single item, and no selection marks a directory of rows in that table.
        SqlArguments query = new SqlArguments(uri, null, null);
        return TextUtils.isEmpty(query.selection)
                ? "vnd.android.cursor.dir/" + query.tableName
                : "vnd.android.cursor.item/" + query.tableName;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	
        final SqlArguments query = new SqlArguments(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(query.tableName);
        final Cursor cr = qb.query(dbHelper.getWritableDatabase(),
                projection, query.selection, query.selectionArgs, null, null, sortOrder);
        // Watches the caller's exact URI, so notifyChange on the same URI reaches this cursor's
        // observers.
        cr.setNotificationUri(getContext().getContentResolver(), uri);
        return cr;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri result = null;

        final SqlArguments query = new SqlArguments(uri);
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id yields a result
        // URI and a notification; otherwise null is returned and observers hear nothing.
        long rowId = dbHelper.getWritableDatabase().insert(query.tableName, null, initialValues);
        if (rowId > 0) {
            result = ContentUris.withAppendedId(uri, rowId);
            notifyChange(result);
        }

        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SqlArguments query = new SqlArguments(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        db.beginTransaction();
        try {
            int numValues = values.length;
            for (int i = 0; i < numValues; i++) {
                // One failed row returns 0 from inside the try; the finally block then ends the
                // transaction without it being marked successful, so every row of the batch is
                // rolled back and no change is notified.
                if (db.insert(query.tableName, null, values[i]) < 0) return 0;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        
        // Notified once for the whole batch, on the caller's URI rather than on per-row URIs.
        notifyChange(uri);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SqlArguments query = new SqlArguments(uri, selection, selectionArgs);
        final int count = dbHelper.getWritableDatabase().delete(query.tableName,
                query.selection, query.selectionArgs);
        // Notifies only when rows were actually removed, so a selection that matches nothing
        // causes no observer traffic.
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        final SqlArguments query = new SqlArguments(uri, selection, selectionArgs);
        final int count = dbHelper.getWritableDatabase().update(query.tableName, values,
                query.selection, query.selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }
    
    /**
     * Get the content's database.
     */
    public static SQLiteDatabase getDatabase() {
    	if (dbHelper != null) {
    		return dbHelper.getWritableDatabase();
    	} else {
    		return null;
    	}
    }

    private void notifyChange(Uri uri) {
        // A missing notify parameter or notify=true sends the change, and any other value such as
        // notify=false skips it. For insert the URI passed here already has the new row id
        // appended.
        String notify = uri.getQueryParameter("notify");
        if(notify == null || "true".equals(notify)){
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Builds a clause like "column=1 OR column=2", values in reverse order.
     */
    static String buildOrClause(String column, int[] values) {
        StringBuilder sb = new StringBuilder();
        
        // With column "_id" and values {1, 2, 3} this gives "_id=3 OR _id=2 OR _id=1". An empty
        // array gives "".
        for (int i = values.length - 1; i >= 0; i--) {
        	sb.append(column).append("=").append(values[i]);
        	if (i > 0) sb.append(" OR ");
        }
        
        return sb.toString();
    }
    
    /**
     * Create a new table in database.
     * @return Table created complete.
     */
    public static boolean createTable(SQLiteDatabase db, String tableName) {
    	// Returns false rather than throwing for null input; any SQL error is caught and printed
    	// and also gives false. IF NOT EXISTS means an existing table with that name is left as it
    	// is and still counts as success.
    	if (db == null || tableName == null) return false;
    	
    	boolean result = false;
    	
    	try {
    		db.beginTransaction();
    		db.execSQL(
    				"CREATE TABLE IF NOT EXISTS " + tableName +
    						"(_id INTEGER PRIMARY KEY," +
    						"intent TEXT," +
    						"origin_path TEXT," +
    						"icbk_name INTEGER," +
    						"icon_rule INTEGER," +
    						"cut_fillet INTEGER," +
    						"has_cover INTEGER," +
    						"has_shadow INTEGER" +
    						");"
    						);
    		db.setTransactionSuccessful();
    		result = true;
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		db.endTransaction();
    	}
    	
    	return result;
    }
    
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
    	if (tableName == null || db == null) return false;
    	
    	boolean result = false;
    	
    	// sqlite_master lists each schema object by type and name, so a count above zero means a
    	// table of that name exists; the name is bound as an argument rather than joined into the
    	// SQL.
    	Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?"
    			, new String[] {"table", tableName});
    	if (c.moveToFirst()) {
    		int count = c.getInt(0);
    		result = count > 0;
    		c.close();
    	}
    	
    	return result;
    }
}
