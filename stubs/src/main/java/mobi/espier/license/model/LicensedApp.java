// Stand-in for the licence library (mobi.espier.license), a library not in this project; only the
// members the launcher calls.
package mobi.espier.license.model;

/** The app a licence verdict is about. */
public class LicensedApp {
    public final String packageName;

    public LicensedApp(String packageName) {
        this.packageName = packageName;
    }
}
