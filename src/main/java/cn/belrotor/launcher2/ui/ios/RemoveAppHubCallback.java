package cn.belrotor.launcher2.ui.ios;

/**
 * The answer to the "remove App Hub" query goes to the settings screen's licence callback.
 */
class RemoveAppHubCallback extends LicenseQueryCallback {
    /** The app the query was repeated for after its licence changed; "" for the first query. */
    final String activityName;

    RemoveAppHubCallback(IosLikeSettingActivity activity, String activityName) {
        // The answer goes to activity.callback. activityName plays no part in dispatching it.
        super(activity.callback);
        this.activityName = activityName;
    }
}
