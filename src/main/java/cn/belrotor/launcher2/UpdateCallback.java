package cn.belrotor.launcher2;

import android.widget.Toast;

import mobi.espier.update.UpdateChecker;

import mobi.espier.launcher6.R;

/**
 * The updater's answer at start-up: a newer version is announced; no update or no answer says
 * nothing.
 */
class UpdateCallback implements UpdateChecker.Callback {
    private final LauncherApplication app;

    UpdateCallback(LauncherApplication app) {
        this.app = app;
    }

    @Override
    public void onUpdateAvailable(String apkUrl, String changes) {
        Toast.makeText(app, R.string.update_available, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNoUpdate() {
    }

    @Override
    public void onCheckFailed() {
    }
}
