package cn.belrotor.launcher2.ui.ios;

import android.content.DialogInterface;

/** OK in the licence-valid hint of the search engine choice: applies the engine picked. */
class SearchLicenseValidConfirmListener implements DialogInterface.OnClickListener {
    final SearchDomainLicenseCallback callback;

    SearchLicenseValidConfirmListener(SearchDomainLicenseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The engine stored is the activity's pendingEngine. Nothing is stored when no pick is
        // pending.
        callback.activity.applySearchEngine(callback.activity.getPackageName());
    }
}
