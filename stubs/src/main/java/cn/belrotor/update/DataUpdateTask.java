// Stand-in for DataUpdateTask (imported as cn.belrotor.update and cn.belrotor.task), a library not in
// this project; in the background fetches a kind of data ("data", "shortcut") for a channel from the
// data server (execute's first value, when given, goes along as the sync token: the newest notice held),
// or with uploadType sends the log files of a folder, then tells the handler:
// what MSG_DONE or MSG_FAILED, obj the type, data "content" the server's answer.
package cn.belrotor.update;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.belrotor.common.device.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class DataUpdateTask extends AsyncTask<String, Void, String> {
    public static final String uploadType = "log";
    public static final int MSG_FAILED = 0;
    public static final int MSG_DONE = 1;
    static final String DATA_URL = "http://m.launcher-hub.example/index.php/tools/data_update.php";
    static final String UPLOAD_URL = "http://m.launcher-hub.example/index.php/tools/upload_log.php";

    private final Context context;
    private final Handler handler;
    private final String type;
    private final String argument;

    /** argument: the channel for a data type, the log folder for uploadType. */
    public DataUpdateTask(Context context, Handler handler, String type, String argument) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.type = type;
        this.argument = argument;
    }

    @Override
    protected String doInBackground(String... syncToken) {
        try {
            String client = DeviceUtils.getClientId(context);
            if (!uploadType.equals(type)) {
                return DeviceUtils.httpGet(Uri.parse(DATA_URL).buildUpon()
                        .appendQueryParameter("type", type)
                        .appendQueryParameter("channelID", argument == null ? "" : argument)
                        .appendQueryParameter("clientID", client)
                        .appendQueryParameter("syncToken", syncToken.length > 0 ? syncToken[0] : "")
                        .build().toString(), context);
            }
            File[] logs = new File(argument).listFiles();
            StringBuilder answers = new StringBuilder();
            for (File log : logs == null ? new File[0] : logs) {
                answers.append(post(UPLOAD_URL + "?clientID=" + Uri.encode(client)
                        + "&name=" + Uri.encode(log.getName()), Files.readAllBytes(log.toPath())));
            }
            return answers.toString();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String post(String url, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = c.getInputStream()) {
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
            }
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            c.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String content) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(content == null ? MSG_FAILED : MSG_DONE, type);
        Bundle data = new Bundle();
        data.putString("content", content);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
