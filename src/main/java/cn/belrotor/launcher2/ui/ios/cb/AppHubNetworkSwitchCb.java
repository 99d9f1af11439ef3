package cn.belrotor.launcher2.ui.ios.cb;

/** App Hub downloads only over WLAN (read by AppHubManager). */
public class AppHubNetworkSwitchCb extends PrefSwitchCb {

    public AppHubNetworkSwitchCb() {
        // Stored under this home_settings key; reads as off until the user sets it.
        super("app_hub_wlan_switch", false);
    }
}
