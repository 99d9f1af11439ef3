package cn.belrotor.launcher2;

import android.content.Context;

/**
 * Markers and actions of the launcher's own item intents, under the app's package name; init sets
 * them from the running package (they start from the built one, for code that runs before init).
 */
public class IntentConstants {
    public static String FOLDER_MARKER = "mobi.espier.launcher6.home.folder";
    public static String APK_INSTALLER_MARKER = "mobi.espier.launcher6.apkinstaller";
    public static String WEB_ACTION = "mobi.espier.launcher6.WEB";
    public static String WEB_INTENT_URI = "#Intent;action=" + WEB_ACTION + ";end";

    public static void init(Context context) {
        String pkg = context.getPackageName();
        FOLDER_MARKER = pkg + ".home.folder";
        APK_INSTALLER_MARKER = pkg + ".apkinstaller";
        WEB_ACTION = pkg + ".WEB";
        WEB_INTENT_URI = "#Intent;action=" + WEB_ACTION + ";end";
    }
}
