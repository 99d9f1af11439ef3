// Stand-in for the App Hub client library (mobi.espier.hub), a library not in this project; only
// the members the launcher calls.
package mobi.espier.hub;

/** Says what a hub query asks about. */
public interface RequestProvider {
    /** The package whose licence the query asks for. */
    String getPackageName();
}
