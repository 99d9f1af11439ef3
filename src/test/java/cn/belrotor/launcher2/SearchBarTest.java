/*
 * Builds a WidgetGroupContainer on a plain Activity, types into its search field and presses
 * Enter, then checks the intent the key started. When an activity is registered for
 * ACTION_WEB_SEARCH, the text goes there as the QUERY extra. When none is registered, a VIEW
 * intent carries the query URL-encoded.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.espier.launcher6.R;

/** The widget page's search bar: Enter submits the typed text through SearchView. */
@RunWith(RobolectricTestRunner.class)
public class SearchBarTest {
    /**
     * A bare Activity hosts the container, so no launcher loading runs in these tests.
     */
    private final Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();

    private Intent typeAndPressEnter(String text) {
        // A new container is built on each call, so each test starts with an empty field.
        EditText box = new WidgetGroupContainer(launcher, null).findViewById(R.id.search_src_text);
        box.setText(text);
        // Only the key-up is sent; the assertion after it requires the field to be cleared once
        // the text is submitted.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("", box.getText().toString());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void typedTextGoesToTheWebSearchApp() {
        ComponentName search = new ComponentName("com.example.search", "com.example.search.Search");
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(search);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WEB_SEARCH);
        // An implicit activity intent resolves only through filters that carry CATEGORY_DEFAULT,
        // so without it the search app would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(search, filter);
        Intent started = typeAndPressEnter("weather today");
        assertEquals(Intent.ACTION_WEB_SEARCH, started.getAction());
        assertEquals("weather today", started.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void withoutASearchAppTheBrowserGetsTheEncodedQuery() {
        Intent started = typeAndPressEnter("a&b c");
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The '&' becomes %26 and the space becomes '+', as form encoding writes them, so the
        // query cannot split into extra parameters.
        assertEquals("http://www.google.com/search?q=a%26b+c", started.getDataString());
    }
}
