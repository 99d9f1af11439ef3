/*
 * Reads the effect number from preferences on every call and recomputes each page's transform from
 * scrollX. The effects are not stored between calls.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

import cn.belrotor.launcher2.WidgetGroupContainer;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

/**
 * The page effect of the widget pages (pref widget_effect_position, the rows of
 * WidgetEffectSettingsActivity): turns each page by how far it is from the scroll position.
 */
public class IosScrollEffect {
    public static void apply(WidgetGroupContainer container, int scrollX) {
        int effect = SettingsHelper.getInstance(container.getContext()).getPreferences()
                .getInt("widget_effect_position", 0);
        int width = container.getWidth();
        // A zero width would divide by zero below, so nothing is changed before layout.
        if (width == 0) {
            return;
        }
        if (effect == 9) {
            // Effect 9 picks one of effects 1 to 8 by the current page. For example, width 1000
            // and scrollX 2500 give 2 % 8 + 1 = 3.
            effect = 1 + (scrollX / width) % 8;
        }
        for (int i = 0; i < container.getPageCount(); i++) {
            View page = container.getPageAt(i);
            // d is the page's offset in page widths, clamped to -1..1. For example, scrollX 1500,
            // left 1000 and width 1000 give d = 0.5, so effect 1 turns the page -45 degrees about
            // its right edge.
            float d = Math.max(-1f, Math.min(1f, (scrollX - page.getLeft()) / (float) width));
            page.setPivotX(d < 0 ? 0 : width);
            page.setPivotY(page.getHeight() / 2f);
            page.setRotationY(effect == 1 ? -90 * d : effect == 5 ? -180 * d : 0);
            page.setRotationX(effect == 6 ? 180 * d : 0);
            page.setRotation(effect == 4 ? -30 * d : 0);
            float scale = effect == 2 || effect == 3 ? 1 - 0.2f * Math.abs(d) : 1;
            page.setScaleX(effect == 8 ? 1 - Math.abs(d) : scale);
            page.setScaleY(scale);
            page.setAlpha(effect == 2 || effect == 7 ? 1 - Math.abs(d) : 1);
        }
    }
}
