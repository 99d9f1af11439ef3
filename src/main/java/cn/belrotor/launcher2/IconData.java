package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The icon columns of a favorites row: iconType 0 is a resource (iconPackage, iconResource), 1 a
 * bitmap (icon blob).
 */
public class IconData {
    public static final int TYPE_RESOURCE = 0;
    public static final int TYPE_BITMAP = 1;

    public int iconType;
    public String iconPackage;
    public String iconResource;
    public byte[] icon;

    /** Reads the columns whose cursor index the loader passed in values; null when there is none. */
    static IconData fromCursor(Cursor c, ContentValues values) {
        Integer typeIndex = values.getAsInteger("iconType");
        if (typeIndex == null || typeIndex < 0 || c.isNull(typeIndex)) {
            return null;
        }
        IconData data = new IconData();
        data.iconType = c.getInt(typeIndex);
        data.iconPackage = ItemInfo.readString(c, values, "iconPackage");
        data.iconResource = ItemInfo.readString(c, values, "iconResource");
        Integer iconIndex = values.getAsInteger("icon");
        if (iconIndex != null && iconIndex >= 0 && !c.isNull(iconIndex)) {
            data.icon = c.getBlob(iconIndex);
        }
        return data;
    }

    void writeValues(ContentValues values) {
        values.put("iconType", iconType);
        values.put("iconPackage", iconPackage);
        values.put("iconResource", iconResource);
        values.put("icon", icon);
    }

    /** Decodes the icon, or null when its package or data is gone. */
    Bitmap load(android.content.Context context) {
        if (iconType == TYPE_BITMAP) {
            return icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length);
        }
        if (iconPackage == null || iconResource == null) {
            return null;
        }
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(iconPackage);
            int id = res.getIdentifier(iconResource, null, null);
            return id == 0 ? null : BitmapFactory.decodeResource(res, id);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
