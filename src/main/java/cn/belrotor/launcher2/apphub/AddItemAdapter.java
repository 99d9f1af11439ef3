package cn.belrotor.launcher2.apphub;

/**
 * Who the App Hub's items are for (the Launcher, AppHubManager.getInstance); the manager keeps
 * the latest one.
 */
public interface AddItemAdapter {
}
