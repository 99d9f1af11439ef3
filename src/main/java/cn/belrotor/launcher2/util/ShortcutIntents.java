/*
 * Builds intents carrying the standard shortcut extras (target intent, name, icon) for a browser
 * shortcut and for a web-link shortcut. Each intent is built on the first call, cached in a static
 * field and returned again afterwards; only the name extra is refreshed, so the current string
 * resource is used. Both methods return the same shared Intent instance every time, so changes a
 * caller makes to it carry into later calls.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.belrotor.launcher2.LauncherApplication;

import mobi.espier.launcher6.R;

public class ShortcutIntents {
    private static Intent phoneShortcutIntent = null;
    private static Intent contactsShortcutIntent = null;
    private static Intent messagingShortcutIntent = null;
    private static Intent browserShortcutIntent = null;
    private static Bitmap phoneIcon = null;
    private static Bitmap contactsIcon = null;
    private static Bitmap messagingIcon = null;
    private static Bitmap browserIcon = null;
    private static Intent webShortcutIntent = null;

    public static Intent createBrowserShortcut(Context context) {
        String title = (context.getResources()).getString(R.string.browser_title);
        if (browserShortcutIntent == null) {
            Intent shortcutIntent = new Intent("android.intent.action.VIEW");
            shortcutIntent.addCategory("android.intent.category.LAUNCHER");
            shortcutIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            browserShortcutIntent = new Intent();
            browserShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
            browserShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", title);
            if (browserIcon == null) {
                // The cast requires the application context to be a LauncherApplication. The icon
                // is loaded once and kept in browserIcon for the life of the process.
                LauncherApplication application = (LauncherApplication) context.getApplicationContext();
                browserIcon = application.getResourceIcon(0, null);
            }
            browserShortcutIntent.putExtra("android.intent.extra.shortcut.ICON", browserIcon);
        } else {
            // On a cached intent only the title is rewritten; the target and icon stay as first
            // built.
            browserShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", title);
        }
        return browserShortcutIntent;
    }

    public static Intent createWebShortcut(Context context) {
        String title = (context.getResources()).getString(R.string.browser_title);
        if (webShortcutIntent == null) {
            // The web shortcut carries only a target and a name, with no icon extra, and reuses
            // the browser title string.
            Intent shortcutIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor.example"));
            webShortcutIntent = new Intent();
            webShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
            webShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", title);
        } else {
            webShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", title);
        }
        return webShortcutIntent;
    }
}
