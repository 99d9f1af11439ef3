package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import cn.belrotor.lib.IconRule;

import java.util.HashMap;

/**
 * How an item's icon is drawn, as the icon designer sets it: scaling rule, background plate,
 * rounded corners, 3D enhancement, crystal mask, and the key of the icon it applies to.
 */
public class IconStyle {
    public int scalingRule;
    public int background;
    public boolean roundedCorners;
    public boolean enhance3d;
    public boolean crystalMask;
    public String iconKey;

    /** The rule IconRenderer draws the style with, as the designer's preview builds it. */
    public IconRule toRule() {
        IconRule rule = new IconRule();
        rule.setBackground(background);
        rule.setScaleType(scalingRule, 255);
        rule.setRoundedCorners(roundedCorners);
        rule.setCrystalMask(crystalMask);
        rule.setEnhance3d(enhance3d);
        return rule;
    }

    /** The style with another icon key: a design given to other items leaves each its own icon. */
    public IconStyle withIconKey(String key) {
        IconStyle style = new IconStyle();
        style.scalingRule = scalingRule;
        style.background = background;
        style.roundedCorners = roundedCorners;
        style.enhance3d = enhance3d;
        style.crystalMask = crystalMask;
        style.iconKey = key;
        return style;
    }

    /** The custom icon table's row of the style for the item's icon key (its intent column). */
    void writeValues(ContentValues values, String itemKey) {
        values.put("intent", itemKey);
        values.put("origin_path", iconKey);
        values.put("icbk_name", background);
        values.put("icon_rule", scalingRule);
        values.put("cut_fillet", roundedCorners ? 1 : 0);
        values.put("has_shadow", enhance3d ? 1 : 0);
        values.put("has_cover", crystalMask ? 1 : 0);
    }

    /** The styles of the custom icon table, by the items' icon keys. */
    static HashMap<String, IconStyle> readAll(ContentResolver resolver) {
        HashMap<String, IconStyle> styles = new HashMap<String, IconStyle>();
        Cursor c = resolver.query(CustomIconColumns.customIconUri, null, null, null, null);
        while (c.moveToNext()) {
            IconStyle style = new IconStyle();
            style.iconKey = c.getString(c.getColumnIndexOrThrow("origin_path"));
            style.background = c.getInt(c.getColumnIndexOrThrow("icbk_name"));
            style.scalingRule = c.getInt(c.getColumnIndexOrThrow("icon_rule"));
            style.roundedCorners = c.getInt(c.getColumnIndexOrThrow("cut_fillet")) != 0;
            style.enhance3d = c.getInt(c.getColumnIndexOrThrow("has_shadow")) != 0;
            style.crystalMask = c.getInt(c.getColumnIndexOrThrow("has_cover")) != 0;
            styles.put(c.getString(c.getColumnIndexOrThrow("intent")), style);
        }
        c.close();
        return styles;
    }
}
