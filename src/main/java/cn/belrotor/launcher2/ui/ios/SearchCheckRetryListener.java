package cn.belrotor.launcher2.ui.ios;

import android.content.DialogInterface;

/** Retry in the licence retry dialog of the search engine choice: checks again. */
class SearchCheckRetryListener implements DialogInterface.OnClickListener {
    final SearchDomainLicenseCallback callback;

    SearchCheckRetryListener(SearchDomainLicenseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Queries again for the same pending pick; retrying does not reset the chosen engine.
        callback.activity.checkLicense();
    }
}
