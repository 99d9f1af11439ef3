package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cn.belrotor.launcher2.hub.NoticeManager;
import cn.belrotor.launcher2.util.PrefsUtils;
import cn.belrotor.update.DataUpdateTask;

/**
 * Takes the start-up data updates' results: a finished "data" or "shortcut" update is not run
 * again on the next start; after the shortcut update the updater starts. The data update's
 * "notices" (those after the sync token) are saved, and the popup one is shown on the Launcher.
 */
class UpdateHandlerCallback implements Handler.Callback {
    private final LauncherApplication app;

    UpdateHandlerCallback(LauncherApplication app) {
        this.app = app;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != DataUpdateTask.MSG_DONE) {
            return false;
        }
        if ("data".equals(msg.obj)) {
            PrefsUtils.getInstance(app).putBoolean("UAInitialUpdated", true);
            saveNotices(msg.getData().getString("content"));
        } else if ("shortcut".equals(msg.obj)) {
            PrefsUtils.getInstance(app).putBoolean("IMHInitialUpdated", true);
            app.startUpdates();
        }
        return true;
    }

    private void saveNotices(String content) {
        ArrayList notices = new ArrayList();
        try {
            JSONArray list = new JSONObject(content).optJSONArray("notices");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Map<String, String> notice = new HashMap<String, String>();
                for (Iterator<String> keys = o.keys(); keys.hasNext();) {
                    String key = keys.next();
                    notice.put(key, o.optString(key));
                }
                notices.add(notice);
            }
        } catch (JSONException e) {
            return;
        }
        NoticeManager manager = new NoticeManager(app);
        manager.saveNotices(notices);
        Launcher launcher = app.getLauncher();
        // Page 0 holds the popup notices; the first unread one is shown.
        List popups = manager.loadNoticePage(app, 0);
        if (launcher != null && popups != null) {
            manager.showNoticeDialogs(popups, launcher);
        }
    }
}
