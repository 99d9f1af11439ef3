/*
 * Fetches the search page's hot-word list on a background thread and publishes it on the main
 * thread, where the stored list and the listener are both touched. refresh starts one new thread
 * per call; fetch reads the whole response, parses a JSON array of objects and turns each object
 * into a string map. A failed fetch keeps the previous list and tells nobody.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cn.belrotor.launcher2.HotWordsDataListener;

/**
 * The search page's hot words, fetched from the hot-words server in the background
 * ([{"word":"tag"}, ...]); the listener hears of each new list on the main thread.
 */
public class HotWordsProvider {
    static final String HOT_WORDS_URL = "http://m.launcher-hub.example/index.php/tools/hotwords.php";

    private static HotWordsProvider instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Starts empty, so getHotWords before the first successful refresh returns an empty list; the
     * list is replaced whole, not changed in place.
     */
    private ArrayList hotWords = new ArrayList();
    private HotWordsDataListener listener;

    public static synchronized HotWordsProvider getInstance(Context context) {
        if (instance == null) {
            instance = new HotWordsProvider();
        }
        return instance;
    }

    public void setListener(HotWordsDataListener listener) {
        this.listener = listener;
    }

    public ArrayList getHotWords() {
        return hotWords;
    }

    public void refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList words = fetch();
                // Null means the fetch failed; the old list and the listener stay untouched.
                if (words == null) {
                    return;
                }
                // Posting moves the swap and the callback to the main thread, so listeners may
                // touch views.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        hotWords = words;
                        if (listener != null) {
                            listener.onHotWordsChanged(words);
                        }
                    }
                });
            }
        }, "hot-words").start();
    }

    private static ArrayList fetch() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(HOT_WORDS_URL).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Stops at the end of the stream, when read returns -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONArray list = new JSONArray(out.toString("UTF-8"));
            ArrayList words = new ArrayList();
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Map<String, String> word = new HashMap<String, String>();
                // Every key of the object is kept as a string, since optString gives non-string
                // values as text: {"word":"tea","rank":3} becomes word=tea, rank=3.
                for (Iterator<String> keys = o.keys(); keys.hasNext();) {
                    String key = keys.next();
                    word.put(key, o.optString(key));
                }
                words.add(word);
            }
            return words;
        } catch (Exception e) {
            return null;
        }
    }
}
