/*
 * Each time the callback fires, the message is put into the revive screen's tv_msg view; the view
 * is looked up again on every call.
 */
package cn.belrotor.launcher2;

import android.widget.TextView;

import cn.belrotor.lib.IconManager;

import mobi.espier.launcher6.R;

/**
 * Shows the message IconManager.loadMessage found on the revive screen.
 */
class ReviveMessageCallback implements IconManager.MessageCallback {
    private final LauncherRevive activity;

    ReviveMessageCallback(LauncherRevive activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(String message) {
        ((TextView) activity.findViewById(R.id.tv_msg)).setText(message);
    }
}
