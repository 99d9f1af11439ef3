/*
 * Lists the engines from array resources and marks the stored one. A tap remembers the pick in
 * pendingEngine and starts a hub licence query. The licence callback's dialogs later call
 * applySearchEngine or checkLicense again. Preferences and the checked marks change only in
 * applySearchEngine.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.SettingsListBuilder;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.util.List;

import mobi.espier.hub.IosHubClient;
import mobi.espier.hub.RequestProvider;
import mobi.espier.launcher6.R;

/**
 * The search engine choice: the engine in use is checked; picking another asks for the licence
 * first (SearchDomainLicenseCallback), and only a licensed pick is stored (home settings
 * "search_engine").
 */
public class SearchDomainSettings extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
    private IosLikeListContainer container;
    private List<ListEntry> engines;
    private String pendingEngine;

    @Override
    protected void initViews() {
        setTitle(R.string.search_domain_title);
        engines = SettingsListBuilder.create(this, R.array.settings_begin, R.array.settings_end)
                .buildItems(R.array.search_domain_engines);
        // With nothing stored, the first engine's key is the default, so the engine array must not
        // be empty.
        markEngine(SettingsHelper.getInstance(this).getPreferences()
                .getString("search_engine", engines.get(0).getKey()));
        container = new IosLikeListContainer(this);
        container.setItems(engines);
        container.getListView().setOnItemClickListener(this);
        addView(container);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pick must outlive the asynchronous licence query, so it is kept in a field rather
        // than passed along.
        pendingEngine = ((ListEntry) parent.getItemAtPosition(position)).getKey();
        checkLicense();
    }

    void checkLicense() {
        // The request asks about this app's own package, and the answer goes through
        // LicenseQueryCallback to SearchDomainLicenseCallback.
        IosHubClient.query(this, new LicenseQueryCallback(new SearchDomainLicenseCallback(this)),
                new RequestProvider() {
                    @Override
                    public String getPackageName() {
                        return SearchDomainSettings.this.getPackageName();
                    }
                });
    }

    /** Stores and checks the engine picked, once the licence of pkgName allows it. */
    void applySearchEngine(String pkgName) {
        // No row has been tapped yet, so there is nothing to store.
        if (pendingEngine == null) {
            return;
        }
        // commit writes synchronously before the marks change, so the stored engine and the
        // checked row agree.
        SettingsHelper.getInstance(this).getPreferences().edit()
                .putString("search_engine", pendingEngine).commit();
        markEngine(pendingEngine);
        // The entries were changed in place, so the container must redraw to show the new check.
        container.refresh();
    }

    /**
     * Sets each entry's value to "true" or "false" by comparing its key with the given key.
     */
    private void markEngine(String key) {
        for (ListEntry entry : engines) {
            ((SettingsItem) entry).value = String.valueOf(entry.getKey().equals(key));
        }
    }
}
