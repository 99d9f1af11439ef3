package cn.belrotor.launcher2;

import android.content.ComponentName;

/**
 * What a dock item's intent stands for (ShortcutRegistry): the theme component and the title's
 * string name.
 */
class ShortcutTarget {
    final ComponentName component;
    final String titleKey;

    ShortcutTarget(ComponentName component, String titleKey) {
        this.component = component;
        this.titleKey = titleKey;
    }
}
