/*
 * Classifies the display by its pixel width and height into a static tier and, for some tiers,
 * loads an integer array into tierArray. getTier then reports the tier without measuring again.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import mobi.espier.launcher6.R;

public class ScreenTier {
    /**
     * Stays 2 until init runs.
     */
    private static int tier = 2;
    public static int[] tierArray = null;

    /**
     * The context must be an Activity, because the cast reads its window metrics. The checks run
     * in order, so exact sizes win over the ranges below them. Metrics follow the current
     * orientation, so 800x480 misses every branch and falls to tier 2.
     */
    static public void init(Context context) {
        if (context == null) {
            tierArray = null;
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // from low to high

        if ((dm.widthPixels == 240) && (dm.heightPixels == 320)) {
            // qvga
            tier = 5;
        } else if ((dm.widthPixels == 320) && (dm.heightPixels == 480)) {
            // hvga
            tier = 6;
        } else if ((dm.widthPixels == 480) && (dm.heightPixels == 800)) {
            // wvga
            tier = 7;
        } else if ((dm.widthPixels <= 320) && (dm.heightPixels <= 480)) {
            tier = 1;
        } else if ((dm.widthPixels <= 480) && (dm.heightPixels <= 854)) {
            tier = 2;
        } else if ((dm.widthPixels <= 540) && (dm.heightPixels <= 960)) {
            tier = 3;
        } else if ((dm.widthPixels == 640) && (dm.heightPixels == 960)) {
            tier = 4;
        } else {
            tier = 2;// default
        }

        final Resources resources = context.getResources();
        if (resources == null) {
            tierArray = null;
            return;
        }

        // Tier 4 uses m9 and tiers 5 to 7 use custom_ip; other tiers and any lookup failure leave
        // tierArray null.
        try {
            if (tier == 4) {
                tierArray = resources.getIntArray(R.array.m9);
            } else if (tier == 5 || tier == 6 || tier == 7) {
                 tierArray = resources.getIntArray(R.array.custom_ip);
            } else {
                tierArray = null;
            }
        } catch (Exception e) {
        	tierArray = null;
        }
    }

    public static int getTier() {
        return tier;
    }
}
