/*
 * Exercises the launcher's content provider on launcher.db. The notifying and non-notifying
 * favorites URIs are told apart by counting the change notifications recorded by Robolectric's
 * content resolver. A version 5 database built by hand is upgraded on first query, and its rows
 * are checked afterwards. The last test blocks the database thread with a latch to show that
 * writes queued behind refreshLanguage still run.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** launcher.db through the provider: notify and no-notify URIs, row URIs, the upgrade path. */
@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a minimal favorites row; the cell value is stored in cellX only.
     */
    private static ContentValues row(String intent, long container, int screen, int cell, int type) {
        ContentValues v = new ContentValues();
        v.put("intent", intent);
        v.put("container", container);
        v.put("screen", screen);
        v.put("cellX", cell);
        v.put("itemType", type);
        return v;
    }

    private int favoritesNotified() {
        int n = 0;
        for (ShadowContentResolver.NotifiedUri notified : shadowOf(cr).getNotifiedUris()) {
            // Only notifications whose path starts with /favorites are counted.
            n += notified.uri.getPath().startsWith("/favorites") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void noNotifyUriChangesRowsSilently() {
        // An insert through the no-notify URI adds a row without any notification.
        Uri added = cr.insert(FavoritesContract.favoritesUriNoNotify, row("#Intent;action=a;end", -100, 1, 0, 1));
        assertEquals(0, favoritesNotified());
        cr.insert(FavoritesContract.favoritesUri, row("#Intent;action=b;end", -100, 1, 1, 1));
        assertEquals(1, favoritesNotified());

        // Deleting by the row URI built with false removes one row, and the notification count
        // stays at 1.
        assertEquals(1, cr.delete(FavoritesContract.getFavoriteUri(ContentUris.parseId(added), false), null, null));
        assertEquals(1, favoritesNotified());
        try (Cursor c = cr.query(FavoritesContract.favoritesUri, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /**
     * A version 5 database keeps its rows: cells are packed into cellX, launcher shortcuts go,
     * hidden items move to screen -10.
     */
    @Test
    public void upgradeFromVersion5KeepsTheLayout() {
        // The application's start made launcher.db (the custom icon table); an old one takes its place.
        RuntimeEnvironment.getApplication().deleteDatabase("launcher.db");
        // Opened directly, so the provider first meets this file when the query below runs.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("launcher.db"), null);
        // The favorites table has no customIconPath column, which the upgrade must add.
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
                + " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER,"
                + " itemType INTEGER, appWidgetId INTEGER NOT NULL DEFAULT -1, isShortcut INTEGER, iconType INTEGER,"
                + " iconPackage TEXT, iconResource TEXT, icon BLOB, uri TEXT, displayMode INTEGER,"
                + " installTime INTEGER, taskbarOrder INTEGER NOT NULL DEFAULT -1)");
        db.execSQL("CREATE TABLE applock (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkgName TEXT, className TEXT)");
        db.execSQL("CREATE TABLE userclicks (_id INTEGER PRIMARY KEY, intent TEXT not null, package TEXT,"
                + " clickTime INTEGER not null)");
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY)");
        // Alpha sits at cell (1, 2) on container -100.
        ContentValues alpha = row("#Intent;action=android.intent.action.MAIN;"
                + "component=com.example.alpha/.Main;end", -100, 1, 1, 0);
        alpha.put("cellY", 2);
        db.insert("favorites", null, alpha);
        // A launcher settings shortcut, expected to be gone after the upgrade.
        db.insert("favorites", null, row("#Intent;action=cn.belrotor.launcher2.SETTINGS;end", -100, 1, 1, 1));
        // Beta, on container -200 at screen 2, is expected to move to screen -10.
        db.insert("favorites", null, row("#Intent;action=android.intent.action.MAIN;"
                + "component=com.example.beta/.Main;end", -200, 2, 3, 0));
        // Version 5 makes the provider's database helper run its upgrade when the database is next
        // opened.
        db.setVersion(5);
        db.close();

        // Sorted by _id, so the first row is alpha and the last is beta.
        try (Cursor c = cr.query(FavoritesContract.favoritesUri, null, null, null, "_id")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // The old x and y are packed into cellX by CellLayout.getIndexFromXY, and cellY is
            // left at -1.
            assertEquals(CellLayout.getIndexFromXY(1, 2), c.getInt(c.getColumnIndexOrThrow("cellX")));
            assertEquals(-1, c.getInt(c.getColumnIndexOrThrow("cellY")));
            c.moveToLast();
            assertEquals(-200, c.getInt(c.getColumnIndexOrThrow("container")));
            assertEquals(-10, c.getInt(c.getColumnIndexOrThrow("screen")));
            // The added customIconPath column reads as an empty string in the kept rows.
            assertEquals("", c.getString(c.getColumnIndexOrThrow("customIconPath")));
        }
    }

    /** A change of language (refreshLanguage) keeps the writes queued on the database thread. */
    @Test
    public void aLanguageChangeKeepsTheQueuedWrites() throws Exception {
        Uri added = cr.insert(FavoritesContract.favoritesUriNoNotify, row("#Intent;action=a;end", -100, 1, 0, 1));
        ItemInfo item = ((LauncherApplication) RuntimeEnvironment.getApplication()).getDataManager()
                .createItem(new Intent("a"));
        item.setId(ContentUris.parseId(added));
        item.setScreen(2);
        // The latch holds the database thread, so the position save and the language refresh both
        // happen while the save is still queued.
        CountDownLatch held = new CountDownLatch(1);
        FutureTask<Void> holding = new FutureTask<Void>(() -> {
            held.await();
            return null;
        });
        LauncherModel.postToDb(holding);
        LauncherModel.saveItemPosition(RuntimeEnvironment.getApplication(), item);
        LauncherModel.refreshLanguage();
        // Releasing the latch lets the queued work run.
        held.countDown();
        FutureTask<Void> after = new FutureTask<Void>(() -> null);
        LauncherModel.postToDb(after);
        // The empty task is posted last, so waiting for it also waits for the save queued before
        // it on the same thread.
        after.get(10, TimeUnit.SECONDS);
        try (Cursor c = cr.query(added, new String[] { "screen" }, null, null, null)) {
            c.moveToFirst();
            // The screen set on the item is stored even though refreshLanguage ran while the save
            // was queued.
            assertEquals(2, c.getInt(0));
        }
    }
}
