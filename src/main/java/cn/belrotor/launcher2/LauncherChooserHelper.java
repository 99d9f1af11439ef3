package cn.belrotor.launcher2;

/** The launcher chooser of Settings: the screen it opens lists the home apps. */
public class LauncherChooserHelper {
    final Settings settings;

    /**
     * The chooser belongs to the Settings screen passed in.
     */
    LauncherChooserHelper(Settings settings) {
        this.settings = settings;
    }
}
