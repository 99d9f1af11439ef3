/*
 * Creates and migrates the launcher's SQLite store. onCreate builds the favorites, applock,
 * userclicks, messages and customicon tables, clears the widget host, and tries to import
 * favorites from an older settings provider. onUpgrade moves the stored version forward through a
 * chain of private helpers, each reporting success with a boolean. If the last step does not
 * report success, every table is dropped and rebuilt. The shared context reaches the content
 * resolver, the widget manager and the shortcut and hub loaders, and the shared widget host is
 * cleared on creation and used to allocate ids for imported widgets.
 */
package cn.belrotor.launcher2;

import android.app.SearchManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.util.AppWidgetUtils;
import cn.belrotor.launcher2.util.Logger;
import cn.belrotor.launcher2.util.ShortcutIntents;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Here is the implementation of database
 */
public class LauncherDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Widget host with host id 1024. onCreate deletes its ids, and allocateWidgetIds later takes
     * fresh ids from it for imported widgets.
     */
    private final AppWidgetHost appWidgetHost;
    private final Context context;

    /**
     * Opens "launcher.db" at schema version 19 with the default cursor factory. The 19 here must
     * match the last step of onUpgrade and the check that follows it; otherwise every upgrade ends
     * by wiping the tables.
     */
    LauncherDatabaseHelper(final Context context) {
        super(context, "launcher.db",
                null, 19);
        this.context = context;
        appWidgetHost = new AppWidgetHost(context, 1024);
    }

    /**
     * Tells observers of LauncherProvider.appWidgetResetUri that widget data changed. No observer
     * is excluded, because the second argument is null.
     */
    private void notifyContentChanged() {
        this.context.getContentResolver().notifyChange(LauncherProvider.appWidgetResetUri, null);
    }

    /**
     * Creates the tables before touching widgets, because convertOldFavorites inserts into
     * favorites and allocates widget ids. The host is therefore cleared first, so old ids do not
     * mix with the newly allocated ones.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        Logger.debug("Launcher.LauncherProvider", "creating new launcher database");

        // Holds package and class name pairs. AUTOINCREMENT keeps SQLite from reusing the ids of
        // deleted rows.
        db.execSQL("CREATE TABLE applock ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "pkgName TEXT,"
                + "className TEXT" + ");");

        // _id is a plain INTEGER PRIMARY KEY, so insertFavoritesFromCursor can keep the ids of
        // imported rows. appWidgetId and taskbarOrder default to -1, which rows use for "none".
        // customIconPath defaults to '' rather than null.
        db.execSQL("CREATE TABLE favorites ("
                + "_id INTEGER PRIMARY KEY,"
                + "title TEXT,"
                + "customTitle TEXT,"
                + "intent TEXT,"
                + "container INTEGER,"
                + "screen INTEGER,"
                + "cellX INTEGER,"
                + "cellY INTEGER,"
                + "spanX INTEGER,"
                + "spanY INTEGER,"
                + "itemType INTEGER,"
                + "appWidgetId INTEGER NOT NULL DEFAULT -1,"
                + "isShortcut INTEGER,"
                + "iconType INTEGER,"
                + "iconPackage TEXT,"
                + "iconResource TEXT,"
                + "icon BLOB,"
                + "uri TEXT,"
                + "displayMode INTEGER,"
                + "installTime INTEGER,"
                + "customIconPath TEXT NOT NULL DEFAULT '',"
                + "taskbarOrder INTEGER NOT NULL DEFAULT -1"
                + ");");

        // Records launches by intent and package. The intent and clickTime columns reject nulls.
        db.execSQL("CREATE TABLE userclicks (" +
                "_id INTEGER PRIMARY KEY," +
                "intent TEXT not null," +
                "package TEXT," +
                "clickTime INTEGER not null" +
                ");");

        // Both helpers catch their own exceptions, so creating these two tables does not abort
        // onCreate.
        createMessagesTable(db);
        createCustomIconTable(db);

        // Database was just created, so wipe any previous widgets
        if (appWidgetHost != null) {
            // Releases every widget id still held by host 1024 from an earlier database. Observers
            // are then told to reset their widgets.
            appWidgetHost.deleteHost();
            notifyContentChanged();
        }

        // convertOldFavorites already does the widget work for imported rows, and its result leads
        // to nothing more here.
        if (!convertOldFavorites(db)) {

        }

    }

    private boolean convertOldFavorites(SQLiteDatabase db) {
        Logger.debug("Launcher.LauncherProvider",
                "converting database from an older format, but not onUpgrade");
        // get old db from settings db
        Uri oldFavoritesContentUri = Uri.parse("content://settings/old_favorites?notify=true");
        // The query runs against another provider through the resolver, not against this database.
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        boolean converted = false;

        try {
            // Any failure to reach the old provider is swallowed and leaves c null, so the method
            // returns false with nothing changed.
            c = resolver.query(oldFavoritesContentUri, null, null, null, null);
        } catch (Exception e) {
            // Ignore
        }

        // We already have a favorites database in the old provider
        if (c != null && c.getCount() > 0) {
            try {
                // The cursor is closed in finally, so it is released even when a required column
                // is missing and insertFavoritesFromCursor throws.
                converted = insertFavoritesFromCursor(db, c) > 0;
            } finally {
                c.close();
            }

            if (converted) {
                // The source rows are removed only after a complete copy, so a later onCreate
                // finds nothing to import twice.
                resolver.delete(oldFavoritesContentUri, null, null);
            }
        } else if (c != null) {
            // An empty cursor is still closed here, and converted stays false.
            c.close();
        }

        if (converted) {
            // Convert widgets from this import into widgets
            Logger.debug("Launcher.LauncherProvider",
                    "converted and now triggering widget upgrade");
            // Runs after the insert transaction has closed, because it opens a transaction of its
            // own.
            allocateWidgetIds(db);
        }

        return converted;
    }

    /**
     * Copies every cursor row into the favorites table inside one transaction. Returns the number
     * inserted, or 0 if any insert fails. getColumnIndexOrThrow raises IllegalArgumentException
     * when a column is missing, so the source must provide all seventeen names, taskbarOrder and
     * customTitle included.
     */
    private int insertFavoritesFromCursor(SQLiteDatabase db, Cursor c) {

        final int idIndex = c.getColumnIndexOrThrow("_id");
        final int intentIndex = c.getColumnIndexOrThrow("intent");
        final int titleIndex = c.getColumnIndexOrThrow("title");
        final int customTitleIndex = c
                .getColumnIndexOrThrow("customTitle");
        final int iconTypeIndex = c.getColumnIndexOrThrow("iconType");
        final int iconIndex = c.getColumnIndexOrThrow("icon");
        final int iconPackageIndex = c
                .getColumnIndexOrThrow("iconPackage");
        final int iconResourceIndex = c
                .getColumnIndexOrThrow("iconResource");
        final int containerIndex = c.getColumnIndexOrThrow("container");
        final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
        final int screenIndex = c.getColumnIndexOrThrow("screen");
        final int cellXIndex = c.getColumnIndexOrThrow("cellX");
        final int cellYIndex = c.getColumnIndexOrThrow("cellY");
        final int uriIndex = c.getColumnIndexOrThrow("uri");
        final int displayModeIndex = c.getColumnIndexOrThrow("displayMode");
        final int installTimeIndex = c
                .getColumnIndexOrThrow("installTime");
        final int taskbarIndex= c.getColumnIndexOrThrow("taskbarOrder");

        // The array is sized from getCount. A fresh query cursor sits before its first row, so
        // moveToNext fills slots 0 to rowCount-1 in order.
        final int rowCount = c.getCount();
        int numInserted = 0;

        final ContentValues[] values = new ContentValues[rowCount];
        while (c.moveToNext()) {
            // Each row gets its own ContentValues sized to the source column count. spanX and
            // spanY are not copied, so imported rows hold null spans until allocateWidgetIds sets
            // them for widgets.
            values[numInserted] = new ContentValues(c.getColumnCount());

            // The old _id is kept, which works because favorites._id is not AUTOINCREMENT.
            values[numInserted].put("_id", c.getLong(idIndex));
            values[numInserted].put("intent", c.getString(intentIndex));
            values[numInserted].put("title", c.getString(titleIndex));
            values[numInserted].put("customTitle", c.getString(customTitleIndex));
            values[numInserted].put("iconType", c.getInt(iconTypeIndex));
            values[numInserted].put("icon", c.getBlob(iconIndex));
            values[numInserted].put("iconPackage",
                    c.getString(iconPackageIndex));
            values[numInserted].put("iconResource",
                    c.getString(iconResourceIndex));
            values[numInserted].put("container", c.getInt(containerIndex));
            values[numInserted].put("itemType", c.getInt(itemTypeIndex));
            // Widget ids from the old store are not carried over. allocateWidgetIds assigns new
            // ones after the import.
            values[numInserted].put("appWidgetId", -1);
            values[numInserted].put("screen", c.getInt(screenIndex));
            values[numInserted].put("cellX", c.getInt(cellXIndex));
            values[numInserted].put("cellY", c.getInt(cellYIndex));
            values[numInserted].put("uri", c.getString(uriIndex));
            values[numInserted].put("displayMode",
                    c.getInt(displayModeIndex));
            values[numInserted].put("installTime",
                    c.getLong(installTimeIndex));
            values[numInserted].put("taskbarOrder",
                    c.getInt(taskbarIndex));

            ++numInserted;
        }

        // inserted counts rows written in this transaction and is returned on success, e.g. 5 for
        // a five-row source.
        int inserted = 0;
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                // insert returns -1 on failure instead of throwing.
                long result = db.insert("favorites", null, v);
                if (result < 0) {
                    // Returns before setTransactionSuccessful, so endTransaction in finally rolls
                    // back every earlier insert. For example, if the third of five rows fails, the
                    // result is 0 and the table stays empty.
                    return 0;
                }
                inserted++;
            }
            db.setTransactionSuccessful();
            return inserted;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each step runs when the version reached so far is below its target, and raises the version
     * to that target on success. A failed step leaves the version unchanged. Because the guards
     * use <, the next step still runs and can lift the version past the failed one. For example,
     * starting at 9 with step 10 failing, step 11 succeeds and the version becomes 11. The final
     * check therefore catches only a failed last step.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldversion, final int newVersion) {
        Logger.debug("Launcher.LauncherProvider", "onUpgrade triggered");
        // A local counter, so each step sees the version reached by the steps before it rather
        // than the stored one.
        int version = oldversion;
        // Clears all click history, then adds intent and package as NOT NULL columns with a ''
        // default. If either statement throws, the transaction rolls back and the version stays at
        // 1.
        if (version < 2) {
            db.beginTransaction();
            try {
                db.execSQL("DELETE FROM userclicks;");
                db.execSQL("ALTER TABLE userclicks ADD COLUMN intent TEXT NOT NULL DEFAULT '';");
                db.execSQL("ALTER TABLE userclicks ADD COLUMN package TEXT NOT NULL DEFAULT '';");
                db.setTransactionSuccessful();
                version = 2;
            } catch (SQLException e) {
                // The SQLException is logged and not rethrown, so the chain goes on to step 3.
                Logger.error("LAUNCHER", e.getMessage(), e);
            } finally {
                db.endTransaction();
            }
        }

        if (version < 3) {
            // Returns false without touching the database when the shortcut lists differ in size.
            if (upgradeToolbarIntents(db)) {
                version = 3;
            }
        }

        if (version < 4) {
            if (addTaskbarOrderColumn(db)) {
                version = 4;
            }
        }

        if (version < 5) {
            if (updateDialIntent(db)) {
                version = 5;
            }
        }

        if (version < 6) {
            // Stores each cell as one index in cellX. Rows already converted are skipped, because
            // their cellY is negative.
            if (convertCellCoordinates(db)) {
                version = 6;
            }
        }

        if (version < 7) {
            // Adds customTitle and rewrites one gallery intent in the same transaction.
            if (addCustomTitleColumn(db)) {
                version = 7;
            }
        }

        if (version < 8) {
            if (replaceBrowserIntent(db)) {
                version = 8;
            }
        }

        if (version < 9) {
            if (updateManagerShortcuts(db)) {
                version = 9;
            }
        }

        if (version < 10) {
            if (updateBrowserUris(db)) {
                version = 10;
            }
        }

        if (version < 11) {
            // Deletes toolbar-style shortcuts for launcher-internal actions, one homepage URL and
            // the theme selector.
            if (removeLauncherShortcuts(db)) {
                version = 11;
            }
        }

        if (version < 12) {
            // update messages table
            if (recreateMessagesTable(db)) {
                version = 12;
            }
        }

        if (version < 13) {
            if (updateBrowserShortcut(db)) {
                version = 13;
            }
        }

        if (version < 14) {
            // Existing rows receive '' in the new column.
            if (addCustomIconPathColumn(db)) {
                version = 14;
            }
        }

        if (version < 15) {
            // Moves the version from 14 to 15 with no change to the data.
            if (skipUpgradeStep(db)) {
                version = 15;
            }
        }

        if (version < 16) {
            // This step's result is the result of creating the customicon table, so it reports
            // failure if that table already exists.
            if (removeCustomSysShortcut(db)) {
                version = 16;
            }
        }

        if (version < 17) {
            // Stamps most type-1 shortcut intents with an el_intent_key extra.
            if (addIntentKeyExtras(db)) {
                version = 17;
            }
        }

        if (version < 18) {
            // The version reached so far, at most 17, is handed through to IconCache.convertIntent
            // for each row.
            if (updateHubIntents(db, version)) {
                version = 18;
            }
        }

        if (version < 19) {
            // Moves dock rows (container -200) to screen -10.
            if (resetHotseatScreen(db, version)) {
                version = 19;
            }
        }

        // Any outcome other than 19 drops all five tables and calls onCreate. The user's layout is
        // lost, the widget host is cleared again, and the old-settings import is attempted again.
        if (version != 19) {
            Logger.info("Launcher.LauncherProvider", "Destroying all old data.");
            db.execSQL("DROP TABLE IF EXISTS favorites");
            db.execSQL("DROP TABLE IF EXISTS applock");
            db.execSQL("DROP TABLE IF EXISTS userclicks");
            db.execSQL("DROP TABLE IF EXISTS messages");
            db.execSQL("DROP TABLE IF EXISTS customicon");
            onCreate(db);
        }

    }

    /**
     * Sets screen to -10 for rows in container -200 whose screen is 0 or more. Rows already
     * negative and rows in other containers are left as they are. Example: container -200, screen
     * 2 becomes screen -10; container -200, screen -10 is unchanged.
     */
    private boolean resetHotseatScreen(SQLiteDatabase db, int version) {
        Cursor c = null;

        db.beginTransaction();
        try {
            // The inner try closes the cursor. The outer try decides commit or rollback and the
            // return value.
            try {
                c = db.query("favorites",
                        new String[] {
                                "_id",
                                "screen",
                                "container"
                        },
                        null,
                        null,
                        null,
                        null,
                        null);

                final int idIndex = c.getColumnIndexOrThrow("_id");
                final int containerIndex = c.getColumnIndexOrThrow("container");
                final int screenIndex = c.getColumnIndexOrThrow("screen");

                // One ContentValues is reused for every matching row, since the new value is the
                // same for all of them.
                final ContentValues values = new ContentValues();
                values.put("screen", -10);

                while (c.moveToNext()) {
                    try {
                        if (c.getInt(containerIndex) == -200) {
                            if (c.getInt(screenIndex) < 0) {
                                // A negative screen means the row was already moved, which makes a
                                // repeated run harmless.
                                continue;
                            }

                            final long id = c.getLong(idIndex);
                            // SQLite compares table and column names without regard to case, so
                            // this selects the favorites row by _id.
                            final String where = "Favorites._ID = ?";
                            final String[] args = { String.valueOf(id) };

                            db.update("favorites", values, where, args);
                        }

                    } catch (Exception e) {
                        // A failure on one row is logged, and the loop goes on with the next row.
                        Logger.debug("Launcher.LauncherProvider",
                                "updateToVersion 19 loading interrupted:", e);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Commits even when some rows failed inside the loop. Only an SQLException outside the
            // per-row handlers returns false.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error("LAUNCHER", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Runs two passes over favorites in one transaction. The first rewrites the intent of every
     * row with itemType above 0 through IconCache.convertIntent. It also records the container of
     * the first row whose converted action is the hub application action. The second pass gives
     * the first itemType 2 row in that container the intent from IconCache.createAppHubIntent.
     */
    private boolean updateHubIntents(SQLiteDatabase db, int version) {
        Cursor c = null;
        // AppHubLoader is initialised and loaded with the context before any intent is converted.
        AppHubLoader.init(this.context);
        AppHubLoader.load(this.context);

        db.beginTransaction();
        try {
            try {
                c = db.query("favorites",
                        new String[] {
                                "_id",
                                "intent",
                                "itemType",
                                "container"
                        },
                        null,
                        null,
                        null,
                        null,
                        null);

                final int idIndex = c.getColumnIndexOrThrow("_id");
                final int intentIndex = c.getColumnIndexOrThrow("intent");
                final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
                final int containerIndex = c.getColumnIndexOrThrow("container");
                // -1 means no hub container found yet. Only the first match is recorded.
                int containerId = -1;

                while (c.moveToNext()) {
                    try {
                        int type = c.getInt(itemTypeIndex);
                        // Skips types 0 and below. Those rows keep their stored intent.
                        if (type == 0 || type < 0) {
                            continue;
                        }
                        String intentDescription = c.getString(intentIndex);

                        Intent intent = null;
                        // A row with no intent text reaches convertIntent with a null intent. A
                        // row whose text fails to parse is skipped.
                        if (intentDescription != null) {
                            try {
                                intent = Intent.parseUri(intentDescription, 0);
                            } catch (URISyntaxException e) {
                                continue;
                            }
                        }

                        intent = IconCache.convertIntent(context, intent, type, version);
                        if (containerId == -1) {
                            String action = intent.getAction();
                            if (action != null && "mobi.espier.launcher6.hub.application".equals(action)) {
                                containerId = c.getInt(containerIndex);
                            }
                        }

                        final long id = c.getLong(idIndex);
                        final String where = "Favorites._ID = ?";
                        final String[] args = { String.valueOf(id) };

                        final ContentValues values = new ContentValues();
                        // Stores the converted intent in its serialised form, keyed by _id.
                        values.put("intent", intent.toUri(0));

                        db.update("favorites", values, where, args);
                    } catch (Exception e) {
                        Logger.debug("Launcher.LauncherProvider", "updateToVersion 3.1 loading interrupted:", e);
                    }
                }

                // The second pass uses the column indices from the first cursor. This holds
                // because both queries use the same projection in the same order.
                if (containerId != -1) {
                    String[] selectionArgs = { String.valueOf(containerId) };
                    String where = "Favorites.CONTAINER = ?";

                    try {
                        // The first cursor is closed before c is reassigned. The outer finally
                        // closes the second.
                        c.close();
                        c = db.query("favorites",
                                new String[] {
                                        "_id",
                                        "intent",
                                        "itemType",
                                        "container"
                                },
                                where,
                                selectionArgs,
                                null,
                                null,
                                null);

                        while (c.moveToNext()) {
                            int type = c.getInt(itemTypeIndex);
                            // Skips rows that are not type 2. The break below stops after the
                            // first update, so at most one row in the container changes.
                            if (type != 2) {
                                continue;
                            }

                            Intent intent = IconCache.createAppHubIntent();

                            final long id = c.getLong(idIndex);

                            // update intent
                            where = "Favorites._ID = ?";
                            selectionArgs = new String[] { String.valueOf(id) };
                            final ContentValues values = new ContentValues();
                            values.put("intent", intent.toUri(0));

                            db.update("favorites", values, where, selectionArgs);
                            break;
                        }
                    } catch (Exception e) {

                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error("LAUNCHER", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * For each itemType 1 row, adds an el_intent_key extra whose value is the current time in
     * milliseconds as a decimal string, then writes the intent back by _id. Columns are read by
     * position: 0 is _id, 1 is intent, 2 is itemType, matching the projection.
     */
    private boolean addIntentKeyExtras(SQLiteDatabase db) {
        Cursor c = null;
        db.beginTransaction();
        try {
            try {
                c = db.query("favorites",
                        new String[] {
                                "_id",
                                "intent",
                                "itemType"
                        },
                        null, null, null, null, null);

                while (c.moveToNext()) {
                    try {
                        int type_item = c.getInt(2);
                        long id = c.getLong(0);
                        switch (type_item) {
                            case 1:
                                String uri = c.getString(1);
                                Intent intentItem = null;

                                try {
                                    intentItem = Intent.parseUri(uri, 0);
                                } catch (URISyntaxException e) {
                                    // Rows whose text does not parse as an intent URI are left
                                    // untouched.
                                    continue;
                                }

                                if (intentItem == null) {
                                    continue;
                                }

                                String action = intentItem.getAction();
                                String stringIntentdata = null;
                                if (intentItem.getData() != null) {
                                    stringIntentdata = intentItem.getData().toString();
                                }

                                // The MIME type of the stored intent. The mms-sms test below uses
                                // it.
                                String intentType = intentItem.getType();

                                // 特殊的应用图标处理
                                if ("mobi.espier.launcher6.hub.application".equals(action)
                                        || "mobi.espier.launcher6.hub.HubActivity.START".equals(action)
                                        || stringIntentdata != null
                                        && stringIntentdata.contains("http://m.homepage.example")
                                        || "vnd.android-dir/mms-sms".equals(intentType)
                                        || "content://contacts/people".equals(stringIntentdata)
                                        || Intent.ACTION_DIAL.equals(action)
                                        || "http://m.homepage.example".equals(stringIntentdata)) {
                                    // && binds tighter than ||, so the contains test applies only
                                    // when data is not null. Each other test stands alone, and
                                    // matching any one keeps the row unchanged.
                                    continue;
                                }

                                String where = "Favorites._ID = ?";
                                String[] selectionArgs = new String[] {
                                        String.valueOf(id) };
                                ContentValues values = new ContentValues();
                                // putExtra changes intentItem and returns it, and the clone is
                                // what gets serialised. Rows handled within the same millisecond
                                // receive the same key value.
                                Intent updatedIntent = (Intent) intentItem.putExtra("el_intent_key",
                                        String.valueOf(System.currentTimeMillis())).clone();
                                values.put("intent",
                                        updatedIntent.toUri(0));
                                db.update("favorites", values, where, selectionArgs);
                                // Leaves the switch only. The loop goes on to the next row.
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        // One bad row is logged and skipped. The rest of the rows and the commit
                        // still go ahead.
                        Logger.debug("Launcher.LauncherProvider", "updateToVersion17 loading interrupted:", e);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error("LAUNCHER", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Deletes favorites rows whose intent text exactly equals the serialised presenter intent,
     * which carries the our_custom_sys_shortcut extra set to true. If parsing fails, the raw URI
     * string is used without the extra. It then creates the customicon table, and that creation
     * decides the result.
     */
    private boolean removeCustomSysShortcut(SQLiteDatabase db) {
        Intent is_system_app_intent = null;
        String is_system_app_intent_String = "#Intent;action=mobi.espier.launcher6.AppPresenter.START;category=android.intent.category.DEFAULT;end";
        try {
            is_system_app_intent = Intent.parseUri(is_system_app_intent_String, 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (is_system_app_intent != null) {
            is_system_app_intent.putExtra("our_custom_sys_shortcut", true);
            is_system_app_intent_String = is_system_app_intent.toUri(0);
        }
        try {
            String where = "DELETE FROM favorites WHERE intent='%s';";
            // The intent text is placed between the single quotes of the statement, and rows match
            // by exact string equality.
            String strSQL = String.format(where, is_system_app_intent_String);
            db.execSQL(strSQL);
        } catch (Exception e) {
            // A failed delete is printed and ignored, so the step's result depends only on the
            // table creation.
            e.printStackTrace();
        }

        // CREATE TABLE without IF NOT EXISTS fails when customicon already exists, and then this
        // step returns false.
        return createCustomIconTable(db);
    }

    /**
     * Does nothing with the database and reports success.
     */
    private boolean skipUpgradeStep(SQLiteDatabase db) {
        return true;
    }

    /**
     * SQLite accepts a NOT NULL column on existing rows only when it has a non-null default. Every
     * existing row gets ''.
     */
    private boolean addCustomIconPathColumn(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            final String addColumnCustomIconPath =
                    "ALTER TABLE favorites ADD COLUMN customIconPath TEXT NOT NULL DEFAULT '';";
            db.execSQL(addColumnCustomIconPath);
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            Logger.error("LAUNCHER", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delegates to updateBrowserIntents.
     */
    private boolean updateBrowserShortcut(SQLiteDatabase db) {
        return updateBrowserIntents(db,
                "http://www.google.com/search#Intent;action=android.intent.action.VIEW;S.type=shortcut.browser.espier;end");
    }

    /**
     * Reports success whether or not the table was created, because createMessagesTable catches
     * its own errors.
     */
    private boolean recreateMessagesTable(SQLiteDatabase db) {
        createMessagesTable(db);
        return true;
    }

    /**
     * A null db does nothing. Any error, such as the table already existing, is printed and
     * swallowed.
     */
    private void createMessagesTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        try {
            db.execSQL("CREATE TABLE messages (" +
                    "_id INTEGER PRIMARY KEY," +
                    "read INTEGER NOT NULL DEFAULT 0," +
                    "type INTEGER NOT NULL DEFAULT 0," +
                    "hide INTEGER NOT NULL DEFAULT 0," +
                    "content TEXT," +
                    "locale TEXT," +
                    "time INTEGER" +
                    ");");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates customicon in a transaction of its own. Returns false for a null db or any
     * exception, including a table that already exists, and true once the statement runs.
     */
    private boolean createCustomIconTable(SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        try {
            db.beginTransaction();
            final String customIcon = "CREATE TABLE customicon" + "(" +
                    "_id INTEGER PRIMARY KEY," +
                    "intent TEXT," +
                    "origin_path TEXT," +
                    "icbk_name INTEGER," +
                    "icon_rule INTEGER," +
                    "cut_fillet INTEGER," +
                    "has_cover INTEGER," +
                    "has_shadow INTEGER" +
                    ");";
            db.execSQL(customIcon);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private boolean updateBrowserIntents(SQLiteDatabase db, String homePage) {
        Cursor c = null;
        db.beginTransaction();
        try {
            try {
                c = db.query("favorites",
                        new String[] { "_id",
                                "intent",
                                "itemType" },
                        null, null, null, null, null);

                while (c.moveToNext()) {
                    try {
                        // Positions follow the projection: 0 is _id, 1 is intent, 2 is itemType.
                        int type_item = c.getInt(2);
                        switch (type_item) {
                            case 1:
                                String uri = c.getString(1);

                                Intent intentItem = null;
                                try {
                                    intentItem = Intent.parseUri(uri, 0);
                                } catch (URISyntaxException e) {
                                    continue;
                                }

                                // 替换browser的intent
                                if (intentItem.getData() != null && intentItem.getData().toString()
                                        .contains("http://")) {
                                    final ContentValues values = new ContentValues();
                                    values.put("intent",
                                            "http://m.homepage.example#Intent;action=android.intent.action.VIEW;S.type=shortcut.browser.espier;end");
                                    // Updating by intent text changes every duplicate at once. A
                                    // later duplicate in the cursor then matches nothing new.
                                    db.update("favorites", values, "intent=?",
                                            new String[] { intentItem.toUri(0) });
                                }
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        // Per-row failures are logged, and the scan goes on.
                        Logger.debug("Launcher.LauncherProvider", "updateBrowser loading interrupted:", e);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error("LAUNCHER", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Deletes itemType 1 rows whose action is one of three launcher actions, whose data is the
     * desktop homepage URL, or whose component class is the theme selector. Each row is deleted
     * through the table name and selection that SqlArguments derives from its favorite URI.
     */
    private boolean removeLauncherShortcuts(SQLiteDatabase db) {

        Cursor c = null;
        db.beginTransaction();

        try {
            try {
                c = db.query("favorites",
                        new String[] { "_id",
                                "intent",
                                "itemType" },
                        null, null, null, null, null);

                while (c.moveToNext()) {
                    try {
                        int type_item = c.getInt(2);
                        long id = c.getLong(0);
                        switch (type_item) {
                            case 1:
                                String uri = c.getString(1);
                                Intent intentItem = null;
                                try {
                                    intentItem = Intent.parseUri(uri, 0);
                                } catch (URISyntaxException e) {

                                    continue;
                                }

                                // strAction is used with .equals below, so a row with no action
                                // throws there and is left in place by the per-row handler.
                                String strAction = intentItem.getAction();
                                String strComponent = null;
                                if (intentItem.getComponent() != null) {
                                    strComponent = intentItem.getComponent().getClassName();
                                }

                                String strData = null;
                                if (intentItem.getData() != null) {
                                    strData = intentItem.getData().toString();
                                }

                                if (strAction.equals("cn.belrotor.launcher2.AppPresenter.START")
                                        || strAction.equals("cn.belrotor.launcher2.Wallpaper.START")
                                        || strAction.equals("cn.belrotor.launcher2.SETTINGS")
                                        || "http://m.homepage.example/?from=desktop".equals(strData)
                                        || "cn.belrotor.theme.ui.ThemeSelectActivity".equals(strComponent)) {
                                    SqlArguments query = new SqlArguments(
                                            FavoritesContract.getFavoriteUri(id, false), null, null);
                                    db.delete(query.tableName, query.selection, query.selectionArgs);
                                    // After a delete the loop moves on to the next row, so the row
                                    // is not looked at again.
                                    continue;
                                }

                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Logger.debug("Launcher.LauncherProvider", "updateToVersion11 loading interrupted:",
                                e);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error("LAUNCHER", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;

    }

    /**
     * In one transaction over itemType 1 rows, deletes rows whose action is the manager action or
     * IntentConstants.WEB_ACTION. It then rewrites rows that open the homepage, in either URL
     * form, or the stock browser activity to a fixed search VIEW intent.
     */
    private boolean updateBrowserUris(SQLiteDatabase db) {
        Cursor c = null;
        db.beginTransaction();

        try {
            try {
                c = db.query("favorites",
                        new String[] { "_id",
                                "intent",
                                "itemType" },
                        null, null, null, null, null);

                while (c.moveToNext()) {
                    try {
                        int type_item = c.getInt(2);
                        long id = c.getLong(0);
                        switch (type_item) {
                            case 1:
                                String uri = c.getString(1);
                                Intent intentItem = null;
                                try {
                                    intentItem = Intent.parseUri(uri, 0);
                                } catch (URISyntaxException e) {

                                    continue;
                                }

                                // 删除manager的快捷方式图标
                                if ("mobi.espier.launcher6.MANAGER".equals(intentItem.getAction())
                                        || IntentConstants.WEB_ACTION.equals(intentItem.getAction())) {
                                    // The delete uses the row's _id through SqlArguments. The
                                    // continue skips the rewrite test for a row already removed.
                                    SqlArguments query = new SqlArguments(
                                            FavoritesContract.getFavoriteUri(id, false), null, null);
                                    db.delete(query.tableName, query.selection, query.selectionArgs);
                                    continue;
                                }

                                // 替换browser的intent
                                if (intentItem.getData() != null
                                        && ("http://m.homepage.example".equals(intentItem.getData()
                                        .toString())
                                        || "http://m.homepage.example/?from=desktop".equals(intentItem
                                        .getData().toString())) || intentItem.getComponent() != null
                                        && "com.android.browser.BrowserActivity"
                                        .equals(intentItem.getComponent().getClassName())) {

                                    // Grouping: (data is not null and equals either homepage form)
                                    // or (component is not null and its class is the browser
                                    // activity). The update then matches on the re-serialised
                                    // intent text.
                                    final ContentValues values = new ContentValues();
                                    values.put("intent",
                                            "http://www.google.com/search#Intent;action=android.intent.action.VIEW;end");
                                    db.update("favorites", values, "intent=?",
                                            new String[] { intentItem.toUri(0) });
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Logger.debug("Launcher.LauncherProvider", "updateToVersion10 loading interrupted:",
                                e);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error("LAUNCHER", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;

    }

    /**
     * Deletes rows holding the manager intent or the web intent, each serialised with the
     * our_custom_sys_shortcut extra. It then rewrites the plain homepage VIEW intent to the
     * ?from=desktop form, all in one transaction. Returns false and rolls back on any exception.
     */
    private boolean updateManagerShortcuts(SQLiteDatabase db) {
        boolean resolved = false;
        db.beginTransaction();

        try {
            Intent is_system_app_intent = null;
            Intent web_intent = null;
            String is_system_app_intent_String = "#Intent;action=mobi.espier.launcher6.MANAGER;end";
            String intent_web_html_String = IntentConstants.WEB_INTENT_URI;

            try {
                is_system_app_intent = Intent.parseUri(is_system_app_intent_String, 0);
                // If the first parse throws, the second is not attempted and web_intent stays
                // null.
                web_intent = Intent.parseUri(intent_web_html_String, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // The extra is added only when both intents parsed. Otherwise both deletes use the raw
            // URI strings.
            if (is_system_app_intent != null && web_intent != null) {
                is_system_app_intent.putExtra("our_custom_sys_shortcut", true);
                web_intent.putExtra("our_custom_sys_shortcut", true);

                is_system_app_intent_String = is_system_app_intent.toUri(0);
                intent_web_html_String = web_intent.toUri(0);
            }

            String where = "DELETE FROM favorites WHERE intent='%s';";

            String strSQL = String.format(where, is_system_app_intent_String);

            db.execSQL(strSQL);

            strSQL = String.format(where, intent_web_html_String);

            db.execSQL(strSQL);

            String where_update = "UPDATE favorites SET intent='%s' WHERE intent='%s';";
            strSQL = String.format(where_update,
                    "http://m.homepage.example/?from=desktop#Intent;action=android.intent.action.VIEW;end",
                    "http://m.homepage.example#Intent;action=android.intent.action.VIEW;end");
            db.execSQL(strSQL);

            // resolved becomes true only after all three statements ran.
            resolved = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("LAUNCHER", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }

        return resolved;
    }

    /**
     * Rewrites rows holding the stock browser launcher intent, matched by exact text, to a
     * homepage VIEW intent.
     */
    private boolean replaceBrowserIntent(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            String strSQL = String.format("UPDATE favorites SET intent='%s' WHERE intent='%s';",
                    "http://m.homepage.example#Intent;action=android.intent.action.VIEW;end",
                    "#Intent;action=android.intent.action.VIEW;category=android.intent.category.LAUNCHER;component=com.android.browser/.BrowserActivity;end");

            db.execSQL(strSQL);

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error("LAUNCHER", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Adds the customTitle column and rewrites the image GET_CONTENT intent to a VIEW intent on
     * the image directory. Both changes share one transaction, so if the column already exists the
     * rewrite does not happen either.
     */
    private boolean addCustomTitleColumn(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String addCustomTitleSQL =
                    "ALTER TABLE favorites ADD COLUMN customTitle TEXT;";
            db.execSQL(addCustomTitleSQL);

            String strSQL = String.format("UPDATE favorites SET intent='%s' WHERE intent='%s';",
                    "#Intent;action=android.intent.action.VIEW;category=android.intent.category.DEFAULT;type=vnd.android.cursor.dir/image;end",
                    "#Intent;action=android.intent.action.GET_CONTENT;category=android.intent.category.DEFAULT;type=image/*;end");

            db.execSQL(strSQL);
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            Logger.error("LAUNCHER", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * For item types 0 to 3, replaces the (cellX, cellY) pair with the single index from
     * CellLayout.getIndexFromXY, stored in cellX, and sets cellY to -1. The where clause over the
     * four types comes from LauncherProvider.buildOrClause.
     */
    private boolean convertCellCoordinates(SQLiteDatabase db) {
        final int[] types = { 0, 1, 2, 3 };
        final String where = LauncherProvider.buildOrClause("itemType", types);

        // update database to convert cellX & cellY.
        db.beginTransaction();

        try {
            Cursor c = db.query("favorites", new String[] { "_id",
                            "cellX", "cellY" }, where,
                    null, null, null, null);

            Logger.debug("Launcher.LauncherProvider", "found upgrade cursor count=" + c.getCount());

            final ContentValues values = new ContentValues();
            while (c != null && c.moveToNext()) {
                try {
                    long favoritesId = c.getLong(0);
                    int cellX = c.getInt(1);
                    int cellY = c.getInt(2);
                    // Only rows with cellY of 0 or more are converted. Converted rows have cellY
                    // -1, so running the step again leaves them alone.
                    if (cellY >= 0) {
                        String updateWhere = "_id=" + favoritesId;
                        // One ContentValues is cleared and reused for each row.
                        values.clear();

                        values.put("cellX",
                                CellLayout.getIndexFromXY(cellX, cellY));
                        values.put("cellY", -1);
                        db.update("favorites", values, updateWhere, null);
                    }
                } catch (RuntimeException e) {
                    // A failed row keeps its old coordinates. The other rows and the commit go
                    // ahead.
                    Logger.error("Launcher.LauncherProvider", "Problem update cellX,cellY to index", e);
                }
            }

            if (c != null) {
                c.close();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error("LAUNCHER", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;

    }

    /**
     * Rewrites the DIAL intent that carries a tel: URI to a DIAL intent with no data, matched by
     * exact text.
     */
    private boolean updateDialIntent(SQLiteDatabase db) {
        final String updateWhere = "UPDATE favorites SET intent='%s' WHERE intent='%s';";

        db.beginTransaction();
        try {
            String strSQL = String.format(updateWhere, "#Intent;action=android.intent.action.DIAL;end",
                    "tel:#Intent;action=android.intent.action.DIAL;end");

            db.execSQL(strSQL);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error("LAUNCHER", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Existing rows get -1 in the new column, the same default onCreate uses.
     */
    private boolean addTaskbarOrderColumn(SQLiteDatabase db) {

        db.beginTransaction();
        try {
            String addTaskbarOrderSQL =
                    "ALTER TABLE favorites ADD COLUMN taskbarOrder INTEGER NOT NULL DEFAULT -1;";

            db.execSQL(addTaskbarOrderSQL);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error("LAUNCHER", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * For each registered shortcut component, rebuilds the MAIN/LAUNCHER intent with the NEW_TASK
     * and RESET_TASK_IF_NEEDED flags. Rows holding that exact text are then given the intent of
     * the AppListEntry at the same index. The flags are part of the serialised text, so they must
     * match the stored form for any row to be found.
     */
    private boolean upgradeToolbarIntents(SQLiteDatabase db) {

        ArrayList<Intent> toolbarItemIntents = new ArrayList<Intent>();
        final ArrayList<AppListEntry> items = ShortcutRegistry.getShortcutInfos(this.context);
        ArrayList<ComponentName> componentNames = ShortcutRegistry.getShortcutComponents(this.context);

        // Assuming shortcut infos and shortcut components are paired in sequence.
        if (componentNames.size() != items.size()) {
            Logger.warn("Launcher.LauncherProvider", "update datebases to version 3 failed!!");
            // Nothing is written, and the version stays at 2.
            return false;
        }

        for (int i = 0; i < componentNames.size(); i++) {
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.setComponent(componentNames.get(i));
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            toolbarItemIntents.add(shortcutIntent);
        }

        db.beginTransaction();
        try {
            for (int i = 0; i < toolbarItemIntents.size(); i++) {
                final Intent oldintent = toolbarItemIntents.get(i);
                // Index i pairs the rebuilt old intent with the entry at the same position in
                // items.
                final Intent newIntent = items.get(i).getIntent();
                Logger.debug("Launcher.LauncherProvider", "ToolbarIntent.No" + i + " : " +
                        oldintent.toUri(0));
                final ContentValues values = new ContentValues();
                values.put("intent", newIntent.toUri(0));
                // Every row whose intent text equals the old form is updated. Rows that match
                // nothing are left as they are.
                db.update("favorites", values, "intent=?",
                        new String[] { oldintent.toUri(0) });
            }

            // fix browser intent
            final Intent oldBrowserIntent = ShortcutIntents.createWebShortcut(this.context)
                    .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // Both browser intents are the EXTRA_SHORTCUT_INTENT carried by the respective
            // shortcut intents. Their serialised forms are used as the old and new values.
            final Intent newBrowserIntent = ShortcutIntents.createBrowserShortcut(this.context)
                    .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            final ContentValues browserValues = new ContentValues();
            browserValues.put("intent", newBrowserIntent.toUri(0));
            db.update("favorites", browserValues, "intent=?",
                    new String[] { oldBrowserIntent.toUri(0) });
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error("LAUNCHER", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Converts rows of legacy widget types 1000, 1001 and 1002 into itemType 4. Each row gets a
     * new id from the shared host, spans and a provider binding: 1000 the analog clock, 1002 the
     * photo frame, 1001 the search provider from defaultSearchWidget.
     */
    private void allocateWidgetIds(SQLiteDatabase db) {
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        final int[] oldWidgets = { 1000, 1002, 1001 };
        final String where = LauncherProvider.buildOrClause("itemType", oldWidgets);
        Cursor c = null;

        db.beginTransaction();
        try {
            c = db.query("favorites",
                    new String[] { "_id",
                            "itemType" }, where,
                    null, null, null, null);

            Logger.debug("Launcher.LauncherProvider", "found upgrade cursor count=" + c.getCount());

            final ContentValues values = new ContentValues();
            while (c != null && c.moveToNext()) {
                long favoritesId = c.getLong(0);
                int favoritesType = c.getInt(1);

                try {
                    // Ids come from host 1024, which onCreate cleared just before.
                    int appWidgetId = appWidgetHost.allocateAppWidgetId();

                    Logger.debug("Launcher.LauncherProvider", "allocated appWidgetId=" +
                            appWidgetId + " for favoriteId=" + favoritesId);

                    values.clear();
                    values.put("itemType", 4);
                    values.put("appWidgetId", appWidgetId);

                    // Type 1001 is set to 4 by 1. The other two types are set to 2 by 2.
                    if (favoritesType == 1001) {
                        values.put("spanX", 4);
                        values.put("spanY", 1);
                    } else {
                        values.put("spanX", 2);
                        values.put("spanY", 2);
                    }

                    String updateWhere = "_id=" + favoritesId;
                    // The row is updated before binding, so a binding failure leaves it converted
                    // with an id that has no provider bound.
                    db.update("favorites", values, updateWhere, null);

                    if (favoritesType == 1000) {
                        ComponentName cn = new ComponentName("com.android.alarmclock",
                                "com.android.alarmclock.AnalogAppWidgetProvider");
                        AppWidgetUtils.bindAppWidgetId(widgets, appWidgetId, cn);
                    } else if (favoritesType == 1002) {
                        ComponentName cn = new ComponentName("com.android.camera",
                                "com.android.camera.PhotoAppWidgetProvider");
                        AppWidgetUtils.bindAppWidgetId(widgets, appWidgetId, cn);
                    } else if (favoritesType == 1001) {
                        // defaultSearchWidget returns null when no search activity or matching
                        // provider is found, and that null is passed on to the bind call.
                        ComponentName cn = defaultSearchWidget();
                        AppWidgetUtils.bindAppWidgetId(widgets, appWidgetId, cn);
                    }
                } catch (RuntimeException e) {
                    // A failed row is logged. The loop and the commit go on for the others.
                    Logger.error("Launcher.LauncherProvider", "Problem allocating appWidgetId", e);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            // An SQLException ends the loop, and endTransaction then rolls back every row update.
            Logger.debug("Launcher.LauncherProvider",
                    "Problem while allocating appWidgetIds for existing widgets", ex);
        } finally {
            db.endTransaction();
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Looks up the global search activity through AppWidgetUtils, then returns the first installed
     * widget provider from that activity's package. Returns null when either lookup finds nothing.
     */
    private ComponentName defaultSearchWidget() {
        final SearchManager searchManager =
                (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        ComponentName searchComponent = AppWidgetUtils.getGlobalSearchActivity(searchManager);
        return searchComponent == null ? null : findProviderForPackage(searchComponent.getPackageName());
    }

    /**
     * A linear scan that returns the first provider whose package equals packageName, in the order
     * getInstalledProviders lists them.
     */
    private ComponentName findProviderForPackage(String packageName) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final List<AppWidgetProviderInfo> providers =
                appWidgetManager.getInstalledProviders();
        // A null provider list is treated as no match.
        if (providers == null) {
            return null;
        }
        final int N = providers.size();
        for (int i = 0; i < N; i++) {
            final ComponentName provider = providers.get(i).provider;
            // Entries with a null provider are skipped instead of throwing.
            if (provider != null && provider.getPackageName().equals(packageName)) {
                return provider;
            }
        }
        return null;
    }
}
