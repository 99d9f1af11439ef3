/*
 * Creates and upgrades the notes.db table of pushed notices, and offers read and write helpers,
 * most of which go through the content resolver to the notes provider URI rather than to the
 * database directly. Notices arrive as maps of strings and are saved unread. Readers turn cursor
 * rows into NoticeItem objects, newest first and capped at 20 rows. markAsRead sets the read flag,
 * trimNotices deletes the rows past a given count, and getMaxId scans every row for the largest
 * bID.
 */
package cn.belrotor.launcher2.hub;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NoteDbHelper extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper and also checked by createTable: at 2, new databases get the
	 * strType column, and version 1 databases receive it from onUpgrade.
	 */
	private static int DB_VERSION = 2;
	
	private ContentResolver resolver;
	
	public NoteDbHelper(Context context) {

		super(context, "notes.db", null, DB_VERSION);
		resolver = context.getContentResolver();	//通过contextobject.getContentResolver();得到contentResolver实例。
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {
		
		// The two schemas differ only in the strType column.
		if (DB_VERSION > 1) {// version 2 and later
			db.execSQL("CREATE TABLE note (bID INTEGER primary key autoincrement, "
					+ "locale text, "
					+ "strAppPackName text,"
					+ "urlDetails text,"
					+ "updateTime text,"
					+ "iconPath text,"
					+ "urlIcon text,"
					+ "strType text,"//POPUP for popup notices
					+ "strTitle text,"
					+ "isFlagRead text, "	//1 for read, 0 for unread
					+ "strDescription text)");
		} else {// version 1
			db.execSQL("CREATE TABLE note (bID INTEGER primary key autoincrement, "
					+ "locale text, "
					+ "strAppPackName text,"
					+ "urlDetails text,"
					+ "updateTime text,"
					+ "iconPath text,"
					+ "urlIcon text,"
					+ "strTitle text,"
					+ "isFlagRead text, " //1 for read, 0 for unread
					+ "strDescription text)");
		}
	}

	/**
	 * Holds the old version seen by the last onUpgrade call.
	 */
	int version;
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		this.version = oldVersion;
		// Only a version 1 database lacks strType, so the column is added just once.
		if (this.version < 2) { // less than version 2
			db.execSQL("ALTER TABLE note ADD COLUMN strType TEXT;");
		}
	}
	
	private Cursor queryTable(String tableName, boolean allRows){
		
		String order = "";
		// Goes straight to this helper's database, not through the resolver.
		SQLiteDatabase db = getWritableDatabase();
		// True returns all rows newest first, and false limits them to the
		// newest 20.
		if (allRows) {
			order = "bID desc";
		} else {
			order = "bID desc LIMIT 20";
		}

		Cursor c = db.query(tableName, null, null, null, null, null, order);

		// The database stays open while the cursor is read; trimNotices closes both after.
		return c;
		
	}
	
	public List getNotices(int mode){
		
		
		List list = new ArrayList();
		Uri uri = Uri.parse("content://mobi.espier.launcher6.notes/note");
		// Only the newest 20 rows are read, so in mode 0 a POPUP notice older than those is never
		// returned.
		Cursor c = resolver.query(uri, null, null, null, "bID desc LIMIT 20");
		
		if(c != null && !c.equals("")){
			while( c.moveToNext()){
				NoticeItem noticeItem = new NoticeItem();
				
				String type = c.getString(c.getColumnIndex("strType"));
				// mode 1 keeps every notice, 0 keeps only POPUP ones, and any other value returns
				// an empty list.
				if(mode == 1){
					fillNotice(list, c, noticeItem, type);
				}else{
					if (mode == 0) {

						if ("POPUP".equals(type)) {
							fillNotice(list, c, noticeItem, type);
						}
					}
				}
			}
			
		}

		if(c != null && !c.isClosed()){
			c.close();
		}
		return list;
	}

	/**
	 * Copies each column of the current row into the item, with bID turned into a string id, and
	 * appends the item.
	 */
	private void fillNotice(List list, Cursor c, NoticeItem noticeItem,
			String type) {
		noticeItem.setType(type);
		noticeItem.setId(String.valueOf(c.getInt(c.getColumnIndex("bID"))));
		noticeItem.setLocale(c.getString(c.getColumnIndex("locale")));
		noticeItem.setAppPackName(c.getString(c.getColumnIndex("strAppPackName")));
		noticeItem.setTitle(c.getString(c.getColumnIndex("strTitle")));
		noticeItem.setDescription(c.getString(c.getColumnIndex("strDescription")));
		noticeItem.setDetailsUrl(c.getString(c.getColumnIndex("urlDetails")));
		noticeItem.setUpdateTime(c.getString(c.getColumnIndex("updateTime")));
		noticeItem.setIconUrl(c.getString(c.getColumnIndex("urlIcon")));
		noticeItem.setReadFlag(c.getString(c.getColumnIndex("isFlagRead")));
		noticeItem.setIconPath(c.getString(c.getColumnIndex("iconPath")));
		
		list.add(noticeItem);
	}
	
	public void saveNotices(ArrayList vals){
		
		SQLiteDatabase db = getWritableDatabase();
		Uri uri = Uri.parse("content://mobi.espier.launcher6.notes/note");
		// One ContentValues is reused, but every key is put again on each pass, so no value from
		// an earlier notice carries over.
		ContentValues newVals = new ContentValues();
		 
		 for (int i = 0; i < vals.size(); i++) {
			 // The bID from the map is parsed as an int, so a missing or non-numeric bID throws
			 // NumberFormatException and stops the loop, leaving earlier rows inserted.
			 newVals.put("bID",Integer.valueOf(((String)((Map)vals.get(i)).get("bID"))));
			 newVals.put("locale",(String)((Map)vals.get(i)).get("locale"));
			 newVals.put("strAppPackName",(String)((Map)vals.get(i)).get("strAppPackName"));
			 newVals.put("strTitle",(String)((Map)vals.get(i)).get("strTitle"));
			 newVals.put("strDescription",(String)((Map)vals.get(i)).get("strDescription"));
			 newVals.put("urlDetails",(String)((Map)vals.get(i)).get("urlDetails"));
			 newVals.put("updateTime",(String)((Map)vals.get(i)).get("updateTime"));
			 newVals.put("urlIcon",(String)((Map)vals.get(i)).get("urlIcon"));
			 newVals.put("strType",(String)((Map)vals.get(i)).get("strType"));
			 // Every stored notice starts with the icon path "unknow" and the unread flag "0".
			 newVals.put("iconPath","unknow");
			 newVals.put("isFlagRead","0");
			 // With an explicit bID, a notice already stored under that id fails to insert, and
			 // SQLiteDatabase.insert returns -1 instead of throwing.
			 resolver.insert(uri, newVals);
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
	
	/*
	 * to get unread notification from sqlite database  
	 */
	public List getUnreadNotices(){
		Uri uri = Uri.parse("content://mobi.espier.launcher6.notes/note");
		List list = new ArrayList();
		// Unread notices are sought only among the newest 20: with 25 rows whose only unread ones
		// are the 5 oldest, the list is empty.
		Cursor c = resolver.query(uri, null, null, null, "bID desc LIMIT 20");
		if(c != null && !c.equals("")){
			while( c.moveToNext()){
				NoticeItem noticeItem = new NoticeItem();
				if("0".equals(c.getString(c.getColumnIndex("isFlagRead")))){
					noticeItem.setId(String.valueOf(c.getInt(c.getColumnIndex("bID"))));
					noticeItem.setLocale(c.getString(c.getColumnIndex("locale")));
					noticeItem.setAppPackName(c.getString(c.getColumnIndex("strAppPackName")));
					noticeItem.setTitle(c.getString(c.getColumnIndex("strTitle")));
					noticeItem.setDescription(c.getString(c.getColumnIndex("strDescription")));
					noticeItem.setDetailsUrl(c.getString(c.getColumnIndex("urlDetails")));
					noticeItem.setUpdateTime(c.getString(c.getColumnIndex("updateTime")));
					noticeItem.setIconUrl(c.getString(c.getColumnIndex("urlIcon")));
					noticeItem.setReadFlag(c.getString(c.getColumnIndex("isFlagRead")));
					noticeItem.setIconPath(c.getString(c.getColumnIndex("iconPath")));
				
					list.add(noticeItem);
				}
			}
			
			// The cursor is closed only within the non-null branch.
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
		return list;
	}
	
	public Boolean markAsRead(String id){

		// The id goes into both the path and the where argument, so the provider matches rows by
		// bID=id and bID = ?.
		Uri uri = Uri.parse("content://mobi.espier.launcher6.notes/note/"+id);
		SQLiteDatabase db = getWritableDatabase();
		String[] whereArgs=new String[]{id};
		ContentValues values = new ContentValues();
		values.put("isFlagRead", "1");
		int updateCount = resolver.update(uri,values, "bID = ?", whereArgs);
		// Exactly one updated row counts as success; zero rows, as with an unknown id, gives
		// false.
		if(updateCount == 1){
			return true;
		}else{
			if (db != null && db.isOpen()) {
				db.close();
			}
			return false;
		}
	}
	
	public String getMaxId(){
		int max = 0;
		Uri uri = Uri.parse("content://mobi.espier.launcher6.notes/note");
		// No order or limit is given, so every row is scanned; an empty table leaves max at 0 and
		// returns "0".
		Cursor cursor = resolver.query(uri, null, null, null, null);
		
		if( cursor!= null && !cursor.equals("")){
			while(cursor.moveToNext()){
				int current = cursor.getInt(cursor.getColumnIndex("bID"));
				if(current >= max){
					max = current;
				}
			}
		}
		
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return String.valueOf(max);
	}
	
	/*
	 * to delete the notices that number is more than the param num
	 */
	public Boolean trimNotices(int num){
		// All rows come back newest first, so later positions hold the oldest notices.
		Cursor c = queryTable("note", true);
		if(c == null){
			return false;
		}
		int count = c.getCount();
		List<String> list = new ArrayList<String>();
		// Example: 25 rows and num 20 collect positions 21 to 25, the five oldest ids, for
		// deletion; 20 or fewer rows delete nothing.
		if (count > num) {
			int position = 0;
			while (c.moveToNext()) {
				position++;
				String text = String.valueOf(c.getInt(c.getColumnIndex("bID")));
				if (position > num) {
					list.add(text);
				}
			}
		}
		if (list.size() > 0) {
			Iterator<String> i = list.iterator();
			while (i.hasNext()) {
				String id = i.next();
				String[] whereArgs = new String[] { id };
				Uri uri = Uri.parse("content://mobi.espier.launcher6.notes/note/" + id);
				// Each id is deleted with its own provider call.
				resolver.delete(uri, "bID = ?", whereArgs);
			}
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		// Closes the helper's database that queryTable opened.
		close();
		return true;
	}
}
