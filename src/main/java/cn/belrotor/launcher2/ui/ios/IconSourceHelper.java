package cn.belrotor.launcher2.ui.ios;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.theme.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The icon sources the icon designer offers, by kind: 0 an icon of the current theme (its slot
 * drawable's name), 1 an app's own icon (its flattened component), 2 a picked image (a file path or
 * content URI). An icon key is what an item's custom icon path holds: the picked image itself, or
 * for theme and app icons the path of a PNG copy in the icon folder.
 */
class IconSourceHelper {

    /** The key of the source's icon, or null when the source gives no icon. */
    static String toIconKey(String value, int kind) {
        // Picked images (kind 2) are their own key and are not copied. A null value stays null.
        if (value == null || kind == 2) {
            return value;
        }
        Bitmap bitmap = loadIcon(AppSettings.getCurrent(), value, kind);
        if (bitmap == null) {
            return null;
        }
        // Theme and app icons are written as PNG copies into "custom_icons" under the icon cache
        // path.
        File dir = new File(LauncherApplication.getIconCache().getPath(0), "custom_icons");
        dir.mkdirs();
        // The file name is the kind, then the value's hash in hex. For example, kind 1 with hash
        // 255 gives "1_ff.png". The same source always overwrites the same file, and two values
        // with equal hashes share one file.
        File file = new File(dir, kind + "_" + Integer.toHexString(value.hashCode()) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write gives no key, just as if the source had no icon.
            return null;
        }
        return file.getAbsolutePath();
    }

    /** The file path of a picked image when its provider gives one, else the URI itself. */
    static String resolveUri(Context context, Uri uri) {
        // Asks for the "_data" column. A null cursor, no row or a null value all fall through to
        // the URI string.
        try (Cursor c = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            // A provider without the column: the URI is kept.
        }
        return uri.toString();
    }

    static Bitmap loadBitmap(Context context, String value, int kind) {
        // Theme and app icons are looked up here with getInstance(context), whereas toIconKey uses
        // getCurrent().
        if (value == null || kind != 2) {
            return loadIcon(AppSettings.getInstance(context), value, kind);
        }
        // A value without "://" is read as a file path; one with it is read as a content URI.
        if (!value.contains("://")) {
            return BitmapFactory.decodeFile(value);
        }
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(value))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            // An unreadable URI gives null, the same as a missing file.
            return null;
        }
    }

    private static Bitmap loadIcon(AppSettings icons, String value, int kind) {
        if (icons == null || value == null) {
            return null;
        }
        if (kind == 1) {
            ComponentName component = ComponentName.unflattenFromString(value);
            // A string that does not unflatten to a component gives null.
            return component == null ? null : icons.loadComponentIcon(component);
        }
        // The slot names and icons come in the same slot order.
        List names = new ArrayList();
        List bitmaps = new ArrayList();
        icons.loadItems(names);
        icons.loadCurrentIcons(bitmaps);
        int index = names.indexOf(value);
        // The bounds check covers a theme that has fewer icons than slot names.
        return index < 0 || index >= bitmaps.size() ? null : (Bitmap) bitmaps.get(index);
    }
}
