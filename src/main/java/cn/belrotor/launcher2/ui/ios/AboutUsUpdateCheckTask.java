/*
 * Checks for an update using the activity's channel id and passes the result back to
 * AboutUsActivity, either as fields plus a handler message or as a status string.
 */
package cn.belrotor.launcher2.ui.ios;

import android.os.Message;

import cn.belrotor.common.device.DeviceUtils;
import cn.belrotor.launcher2.ChannelUtils;

import java.util.Map;

import mobi.espier.launcher6.R;

class AboutUsUpdateCheckTask implements Runnable {
    final AboutUsActivity activity;

    AboutUsUpdateCheckTask(AboutUsActivity aboutUsActivity) {
        activity = aboutUsActivity;
    }

    @Override
    public void run() {
        Map<String, String> result = DeviceUtils.checkUpdate(
                activity, ChannelUtils.getChannelId(activity));
        if ("1".equals(result.get("isUpdateFlag"))) {
            // Both fields are set before message 2 is sent, so the handler sees this check's URL
            // and change text.
            activity.websiteUrl = result.get("apk_url");
            activity.updateMessage = result.get("ver_change");
            Message msg = new Message();
            msg.what = 2;
            activity.updateHandler.sendMessage(msg);
        } else if ("0".equals(result.get("isUpdateFlag"))) {
            activity.sendUpdateMessage(R.string.check_update_noupdate);
        } else {
            // A flag other than "1" or "0", including a missing one, counts as a timeout.
            activity.sendUpdateMessage(R.string.check_update_timeout);
        }
    }
}
