/*
 * Serves the note table of NoteDbHelper's database under the mobi.espier.launcher6.notes
 * authority. Two URI forms are matched: note for the whole table and note/<id> for one row. For
 * the one-row form, the id is joined to any caller selection as bID=<id> and <selection>. Insert
 * and update notify observers of the changed URI, while delete does not. An unmatched URI throws
 * IllegalArgumentException in each operation.
 */
package cn.belrotor.launcher2.hub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class NoteProvider extends ContentProvider {

	private NoteDbHelper dbHelper;
	/**
	 * Only delete stores its database here; the other methods use local variables.
	 */
	private SQLiteDatabase database;
	private String tableName = "note";
	
	private static final UriMatcher uriMatcher;
	
	// uri内容匹配器，用于匹配到客户请求的Uri是否符合要求
	
	static{
		
		// Codes 1 and 2 are the cases each method below switches on.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("mobi.espier.launcher6.notes", "note", 1);		//返回多条结果
		uriMatcher.addURI("mobi.espier.launcher6.notes", "note/#", 2);	//返回id号为#的单个数据。
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		database = dbHelper.getWritableDatabase();
		switch(uriMatcher.match(uri)){
		case 1:
			return database.delete(tableName, selection, selectionArgs);
		case 2:
			long id = ContentUris.parseId(uri);
			// Example: note/7 with selection "bID = ?" gives "bID=7 and bID = ?", so a row must
			// match both.
			String where = "bID="+id;
			if(selection != null && !"".equals(selection)){
				where = where + " and " + selection;
			} 
			return database.delete(tableName, where, selectionArgs);
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:"+uri);
		}
		
	}

	@Override
	public String getType(Uri uri) {
		switch(uriMatcher.match(uri)){
		case 1:
			return "vnd.android.cursor.dir/contactlist";
		case 2:
			return "vnd.android.cursor.item/contact";
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:"+uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues value) {
		
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Uri noteUri = uri;
		switch(uriMatcher.match(uri)){
		case 1:
			// bID serves as the null-column hack, so an empty ContentValues still inserts a row;
			// the returned row id, or -1 on failure, is appended to the URI.
			long newRowId = database.insert(tableName, "bID", value);
			noteUri = ContentUris.withAppendedId(uri, newRowId);
			break;
		case 2:
			long rowId = database.insert(tableName, "bID", value);
			String noteUriStr = uri.toString();
			// For note/<id> the old id is replaced by the new row id: inserting row 9 through
			// note/5 yields note/9.
			noteUriStr = noteUriStr.substring(0, noteUriStr.lastIndexOf("/") + 1)+rowId;
			noteUri = Uri.parse(noteUriStr);
			break;
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:"+uri);
		}
		// Observers of the note URI (NoteObserver, with descendants) hear of each new notice.
		getContext().getContentResolver().notifyChange(noteUri, null);
		return noteUri;
	}

	@Override
	public boolean onCreate() {
		// Only the helper is created here; each operation opens the database on first use.
		dbHelper = new NoteDbHelper(this.getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, //要查询字段的名称 
            String selection, String[] selectionArgs, //查询条件和条件中的参数。 
            String sortOrder) {
		
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		switch(uriMatcher.match(uri)){
			case 1: //返回多条结果。
				// The sort order passes through unchanged, which is how "bID desc LIMIT 20" from
				// NoteDbHelper caps the rows.
				cursor = database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case 2:	//返回id号为#的单个数据。
				long bID = ContentUris.parseId(uri);
				String where = "bID="+bID;
				if(selection != null && !"".equals(selection)){
					where = where + " and " + selection;
				} 
				cursor = database.query(tableName, projection, where, selectionArgs, null, null, sortOrder);
				break;
			default:
				throw new IllegalArgumentException("Uri IllegalArgument:"+uri);
		}
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		int count;
		switch(uriMatcher.match(uri)){
		case 1:
			count = database.update(tableName, values, selection, selectionArgs);
			break;
		case 2:
			long id = ContentUris.parseId(uri);
			String where = "bID="+id;
			if(selection != null && !"".equals(selection)){
				where = where + " and " + selection;
			} 
			count = database.update(tableName, values, where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:"+uri);
		}
		// A read notice changes the unread count the hub's icon shows (NoteObserver).
		getContext().getContentResolver().notifyChange(uri, null);
		// Observers are notified even when no row matched and the count is 0.
		return count;
	}

}
