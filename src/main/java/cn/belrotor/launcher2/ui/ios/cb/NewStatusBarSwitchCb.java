package cn.belrotor.launcher2.ui.ios.cb;

/** The notifications plugin's full-screen status bar. */
public class NewStatusBarSwitchCb extends PrefSwitchCb {

    public NewStatusBarSwitchCb() {
        // Stored under this key; reads as off until the user turns it on.
        super("fullscreen_statusbar_switch", false);
    }
}
