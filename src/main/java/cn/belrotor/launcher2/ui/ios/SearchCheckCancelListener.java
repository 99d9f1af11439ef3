package cn.belrotor.launcher2.ui.ios;

import android.content.DialogInterface;

/** Cancel in the search engine licence dialogs: closes it, the engine stays as it was. */
class SearchCheckCancelListener implements DialogInterface.OnClickListener {
    final SearchDomainLicenseCallback callback;

    SearchCheckCancelListener(SearchDomainLicenseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only dismisses the dialog. pendingEngine keeps the pick, but nothing is stored without a
        // licensed answer.
        dialog.dismiss();
    }
}
