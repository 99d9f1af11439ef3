// Stand-in for the App Hub client's "more apps" screen (mobi.espier.hub), a library not in this
// project; it answers the App Hub folder's "More apps" item (mobi.espier.launcher6.hub.more.application).
// It fetches the hub's list URL the intent carries as its data, off the main thread, and lists the
// titles of the apps in the answer ({"status":"ok","apps":[{"title":..},..]}, the shape the launcher's
// App Hub loader reads); when the fetch fails it says so.
package mobi.espier.hub;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import mobi.espier.launcher6.R;

public class MoreAppsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(this);
        setContentView(list);
        new AsyncTask<String, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(String... urls) {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(urls[0]).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = c.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    JSONObject answer = new JSONObject(out.toString("UTF-8"));
                    if (!"ok".equals(answer.optString("status"))) {
                        return null;
                    }
                    JSONArray apps = answer.getJSONArray("apps");
                    List<String> titles = new ArrayList<String>();
                    for (int i = 0; i < apps.length(); i++) {
                        titles.add(apps.getJSONObject(i).optString("title"));
                    }
                    return titles;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<String> titles) {
                if (titles != null) {
                    list.setAdapter(new ArrayAdapter<String>(MoreAppsActivity.this,
                            android.R.layout.simple_list_item_1, titles));
                } else {
                    TextView failed = new TextView(MoreAppsActivity.this);
                    failed.setText(R.string.hub_more_failed);
                    setContentView(failed);
                }
            }
        }.execute(getIntent().getDataString());
    }
}
