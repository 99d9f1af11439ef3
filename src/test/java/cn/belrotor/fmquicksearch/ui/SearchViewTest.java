package cn.belrotor.fmquicksearch.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Intent submit(String text) throws Exception {
        EditText box = new EditText(activity);
        box.setText(text);
        SearchView.submitQuery(activity, box);
        assertEquals("", box.getText().toString());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void typedTextGoesToTheWebSearchApp() throws Exception {
        ComponentName search = new ComponentName("com.example.search", "com.example.search.Search");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(search);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WEB_SEARCH);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(search, filter);
        Intent started = submit("weather today");
        assertEquals(Intent.ACTION_WEB_SEARCH, started.getAction());
        assertEquals("weather today", started.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void withoutASearchAppTheBrowserGetsTheEncodedQuery() throws Exception {
        Intent started = submit("a&b c");
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://www.google.com/search?q=a%26b+c", started.getDataString());
    }
}
