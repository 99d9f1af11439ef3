package cn.belrotor.launcher2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

import mobi.espier.launcher6.R;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The sample apps the start command and the tests install, and the start itself. */
public final class SampleApps {
    static final String[] LABELS = { "Mail", "Maps", "Music", "Notes", "Camera", "Clock",
            "Photos", "Phone", "Weather", "Calendar", "Books", "News", "Wallet", "Health",
            "Podcasts", "Files", "Translate", "Radio", "Chess", "Recorder", "Compass", "Stocks" };

    /** The guide the last start opened, null when it opened none. */
    static Intent guide;

    public static void install(Context context) throws PackageManager.NameNotFoundException {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        for (String label : LABELS) {
            // The calendar goes under the package the default icon map knows, so its icon shows the date.
            String pkg = label.equals("Calendar") ? "com.android.calendar" : "com.example." + label.toLowerCase();
            ComponentName cn = new ComponentName(pkg, pkg + ".MainActivity");
            ActivityInfo info = pm.addActivityIfNotPresent(cn);
            // Both the activity and the application get the label, so the title is the label
            // whichever of the two is read.
            info.nonLocalizedLabel = label;
            info.applicationInfo.nonLocalizedLabel = label;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // ACTION_MAIN with CATEGORY_LAUNCHER is what lists the activity among the launchable
            // apps.
            pm.addIntentFilterForActivity(cn, filter);
        }
    }

    /** Starts the manifest's HOME activity, or the named one, and waits for its items. */
    public static Activity start(Context context, String activity) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(context.getPackageName());
        // Null or empty means the activity this package resolves for HOME.
        if (activity == null || activity.isEmpty()) {
            ResolveInfo home = context.getPackageManager().resolveActivity(intent, 0);
            activity = home.activityInfo.name;
        }
        intent.setClassName(context, activity);
        // Class.forName throws when the class does not exist, and asSubclass throws
        // ClassCastException when it is no Activity.
        Class<? extends Activity> type = Class.forName(activity).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        // The first start opens the guide over the home screen: kept aside, so tests see their own starts.
        Intent next = shadowOf(a).peekNextStartedActivity();
        // Reset on every start, so a start without the guide leaves null rather than an earlier
        // guide.
        guide = null;
        if (next != null && next.getComponent() != null
                && GuidedFollower.class.getName().equals(next.getComponent().getClassName())) {
            // Only now is the intent removed from the queue. The peek above leaves any other
            // started activity in place for the test.
            guide = shadowOf(a).getNextStartedActivity();
        }
        // The loader runs on its own threads: wait until the shown labels stop changing.
        List<String> shown = labels(a);
        // Up to 200 rounds of 50 ms, about 10 s. It is done after five equal reads of non-empty
        // labels, and otherwise returns as it is when time runs out.
        for (int i = 0, still = 0; i < 200 && (shown.isEmpty() || still < 5); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> now = labels(a);
            still = now.equals(shown) ? still + 1 : 0;
            shown = now;
        }
        return a;
    }

    /**
     * Ends a test as its process would end: the model's database work is run, its load stopped, and
     * the loader thread (static, so the next test's too) waited for until nothing is left to run.
     * A load a test's last change started (an added shortcut or widget reloads) would otherwise read
     * on into the next test's reset, and could kill that thread. The load's flag is set again.
     */
    public static void newProcess() {
        // The database thread is drained first, so writes queued by the last change finish before
        // the load is stopped.
        idle("launcher-db");
        ((LauncherApplication) RuntimeEnvironment.getApplication()).getLauncherModel().stopLoader();
        // Idled after stopLoader, so the stopped load runs out on its own thread and not into the
        // next test.
        idle("launcher-loader");
        LauncherModel.reloadNeeded = true;
    }

    private static void idle(String threadName) {
        // The threads are found by name among all live ones. A name with no live thread does
        // nothing.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A sandbox of another configuration has threads of the same name, of its own classes.
            if (thread.getName().equals(threadName) && thread instanceof HandlerThread) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    /** The labels shown, page by page: "page 0: ...", "dock: ...". */
    public static List<String> labels(Activity a) {
        List<String> out = new ArrayList<String>();
        Workspace w = a.findViewById(R.id.workspace);
        if (w != null) {
            // Page -1 is the dock. Empty pages are left out but keep their real index, so an empty
            // page 1 gives "page 0", then "page 2".
            for (int page = -1; page < w.getScreenCount(); page++) {
                List<String> titles = titles(w.getScreen(page));
                if (!titles.isEmpty()) {
                    out.add((page < 0 ? "dock: " : "page " + page + ": ") + String.join(", ", titles));
                }
            }
        }
        return out;
    }

    static List<String> titles(ViewGroup layout) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            // Only children tagged with an ItemInfo count, and other views in the layout are
            // skipped.
            if (v.getTag() instanceof ItemInfo) {
                titles.add(((ItemInfo) v.getTag()).getTitle());
            }
        }
        return titles;
    }
    /** The view, in the tree under view, of the home screen item with the title. */
    public static View findIcon(View view, String title) {
        // Depth-first, in child order. The first match wins when two items share a title, and the
        // result is null when none matches.
        if (view.getTag() instanceof ItemInfo && title.equals(((ItemInfo) view.getTag()).getTitle())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findIcon(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
