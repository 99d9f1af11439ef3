package cn.belrotor.launcher2.util;

import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Platform calls the views and the database helper make: scroll offsets, widget binding, the
 * global search activity and the mobile data switch (a hidden ConnectivityManager method, reached
 * by reflection; where the platform lacks it, the switch reads as off and setting it does nothing).
 */
public class AppWidgetUtils {

    public static void setScrollX(View view, int x) {
        view.setScrollX(x);
    }

    public static void setScrollY(View view, int y) {
        view.setScrollY(y);
    }

    /** Moves the content of the view down to top, as its top padding. */
    public static void setContentTop(View view, int top) {
        // Left, right and bottom padding are kept; only the top changes.
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static boolean bindAppWidgetId(AppWidgetManager manager, int appWidgetId, ComponentName provider) {
        // Returns false when the app may not bind widgets itself; nothing is bound then.
        return manager.bindAppWidgetIdIfAllowed(appWidgetId, provider);
    }

    public static ComponentName getGlobalSearchActivity(SearchManager searchManager) {
        return searchManager.getGlobalSearchActivity();
    }

    public static void setMobileDataEnabled(ConnectivityManager cm, boolean enabled) {
        try {
            // Looked up on every call; any failure, a missing method or a refused call alike, is
            // only logged.
            Method m = ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class);
            m.invoke(cm, enabled);
        } catch (Exception e) {
            Logger.warn("AppWidgetUtils", "setMobileDataEnabled unavailable: " + e);
        }
    }

    public static boolean isMobileDataEnabled(ConnectivityManager cm) {
        try {
            Method m = ConnectivityManager.class.getMethod("getMobileDataEnabled");
            // A null result fails the unboxing, lands in the catch and reads as false.
            return (Boolean) m.invoke(cm);
        } catch (Exception e) {
            Logger.warn("AppWidgetUtils", "getMobileDataEnabled unavailable: " + e);
            return false;
        }
    }
}
