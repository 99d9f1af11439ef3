// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui;

/**
 * One row of a settings list: its key, its shown title and the value its array row carries.
 */
public class ListEntry {
    private final String key;
    private final String title;
    private final String value;

    public ListEntry(String key, String title, String value) {
        this.key = key;
        this.title = title;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
