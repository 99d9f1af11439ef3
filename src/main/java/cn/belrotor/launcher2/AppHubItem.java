/*
 * Holds an entry's launch intent, title and optional page URL, fixed at construction, plus an
 * identifier and an icon URL that can be set later.
 */
package cn.belrotor.launcher2;

import android.content.Intent;

/**
 * An entry of the add list that becomes a shortcut when added: the App Hub's recommendations and
 * its "more" item (AppHubManager.getAppHubItems).
 */
public class AppHubItem {
    private final Intent intent;
    private final String title;
    private final String url;
    private String identifier;
    private String iconUrl;

    public AppHubItem(Intent intent, String title) {
        // A two-argument entry has a null URL.
        this(intent, title, null);
    }

    public AppHubItem(Intent intent, String title, String url) {
        this.intent = intent;
        this.title = title;
        this.url = url;
        // The identifier starts as the title, so an entry that never gets setIdentifier is keyed
        // by its name, and two entries with the same title get the same identifier.
        this.identifier = title;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
