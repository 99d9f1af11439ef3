package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.espier.launcher6.R;

/**
 * Reads R.xml.desktop_icon_order: elements whose alias (a package, or package/class) gets a
 * score; applyOrder gives each app its alias's score as its rank.
 */
class IconOrderParser {
    private final HashMap<String, Integer> scores = new HashMap<String, Integer>();

    IconOrderParser(Context context, int xmlId) {
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.alias, R.attr.score });
                String alias = a.getString(0);
                if (alias != null) {
                    scores.put(alias, a.getInt(1, 0));
                }
                a.recycle();
            }
        } catch (Exception e) {
            scores.clear();
        } finally {
            parser.close();
        }
    }

    void applyOrder(ArrayList<AppListEntry> apps) {
        for (AppListEntry app : apps) {
            if (app.getComponentName() == null) {
                continue;
            }
            Integer score = scores.get(app.getComponentName().flattenToShortString());
            if (score == null) {
                score = scores.get(app.getComponentName().getPackageName());
            }
            if (score != null) {
                app.setRank(score);
            }
        }
    }
}
