package cn.belrotor.launcher2;

import android.content.Context;

import cn.belrotor.launcher2.apphub.AppHubManager;

/**
 * Gets the App Hub ready before the database upgrade rewrites hub intents: init makes the
 * manager, load reads its cached app list.
 */
class AppHubLoader {
    static void init(Context context) {
        AppHubManager.getInstance(context, null);
    }

    static void load(Context context) {
        AppHubManager.getInstance(context, null).getAppHubItems(context);
    }
}
