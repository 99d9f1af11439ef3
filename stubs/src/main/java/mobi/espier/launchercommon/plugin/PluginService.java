// Stand-in for mobi.espier.launchercommon.plugin.PluginService, a library not in this project; the
// remote (AIDL) interface of the plugin host app. Its implementation lives in that app's process.
package mobi.espier.launchercommon.plugin;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface PluginService extends IInterface {
    /** Sets the state of the plugin that serves the action. */
    void setPluginState(String action, int state) throws RemoteException;

    /** Whether the package is a plugin the host can use. */
    boolean isPluginAvailable(String packageName);

    void setPluginEnabled(String action, boolean enabled, int flags, Bundle extras) throws RemoteException;
}
