package cn.belrotor.launcher2.apphub;

import java.util.ArrayList;

/**
 * Who the App Hub's items are for (the Launcher, AppHubManager.getInstance); the manager keeps
 * the latest one and hands it the entries (getAppHubItems) after each answer or failure.
 */
public interface HubItemsListener {
    /**
     * Called from onPostExecute, on the main thread, after each answer or failure.
     */
    void addHubItems(ArrayList items);
}
