package cn.belrotor.launcher2.ui.ios;

import mobi.espier.hub.RequestProvider;

/** The "remove App Hub" query asks for the launcher's own licence. */
class RemoveAppHubRequestProvider implements RequestProvider {
    final IosLikeSettingActivity activity;

    RemoveAppHubRequestProvider(IosLikeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getPackageName() {
        // Read from the running activity rather than fixed, so the query always names the
        // installed package.
        return activity.getPackageName();
    }
}
