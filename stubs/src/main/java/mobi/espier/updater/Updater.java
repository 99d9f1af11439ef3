// Stand-in for mobi.espier.updater.Updater, a library not in this project; the app's one update
// checker, started after launch.
package mobi.espier.updater;

import android.content.Context;

import mobi.espier.update.UpdateChecker;

public class Updater extends UpdateChecker {
    private static Updater instance;

    private Updater(Context context) {
        super(context);
    }

    public static synchronized Updater getInstance(Context context) {
        if (instance == null) {
            instance = new Updater(context);
        }
        return instance;
    }

    public void start() {
        check();
    }
}
