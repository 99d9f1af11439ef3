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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.belrotor.common.device.DeviceUtils;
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
                    JSONObject answer = new JSONObject(DeviceUtils.httpGet(urls[0], MoreAppsActivity.this));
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
