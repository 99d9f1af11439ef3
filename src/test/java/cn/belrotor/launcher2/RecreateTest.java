/*
 * Checks under Robolectric that the home activity shows the same labels after an in-place recreate
 * and after a full destroy followed by a new build. It also checks that the rebuilt instance still
 * reacts to a package-added broadcast. A second test taps the about screen's second row and checks
 * the view intent it starts. The settled helper polls the labels until they stop changing, because
 * loading finishes off the main thread. After each test the shared loader state is reset, so every
 * test begins from the same start.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.launcher2.ui.ios.AboutUsActivity;

import java.util.List;

import mobi.espier.launcher6.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A recreated Launcher shows the same home screen and keeps loading (issue 19); the about screen's feedback row. */
@RunWith(RobolectricTestRunner.class)
public class RecreateTest {
    /**
     * One application context serves the installs, the broadcast and the activity builds.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The next test starts as a new process would. */
    @After
    public void newProcess() {
        SampleApps.newProcess();
    }

    @Test
    public void recreatedAndRestartedLauncherShowTheSameIconsAndStillLoad() throws Exception {
        SampleApps.install(context);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // setup() takes the activity through create, start and resume, so the loader has begun
        // before the labels are read.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, home).setup();
        List<String> shown = settled(controller.get());
        // labels lists the dock (page -1) before page 0, so a dock line first plus at least one
        // more line means both the dock and a page were bound.
        assertTrue(shown.toString(), shown.size() >= 2 && shown.get(0).startsWith("dock: "));

        // recreate() destroys the activity and builds a new one from its saved state; comparing
        // with the first list catches items lost or moved on rebind.
        controller.recreate();
        assertEquals(shown, settled(controller.get()));

        // A full teardown and a new controller, as when the user leaves the launcher and it is
        // started again.
        controller.pause().stop().destroy();
        Activity again = Robolectric.buildActivity(Launcher.class, home).setup().get();
        assertEquals(shown, settled(again));

        // The app is added only after the relaunch, so the broadcast reaches the receivers of the
        // second instance.
        LoaderTest.install("com.example.delta", "Delta");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.delta")));
        // Delta must appear on the relaunched instance's pages, which shows its loader still
        // answers package changes.
        LoaderTest.waitFor(() -> SampleApps.labels(again).toString().contains("Delta"));
    }

    /** The labels once the loader has bound them and they stop changing. */
    private static List<String> settled(Activity launcher) throws InterruptedException {
        List<String> shown = SampleApps.labels(launcher);
        // Stops after 200 rounds of 50 ms (about 10 s), or once the list is non-empty and
        // unchanged for 5 polls in a row. For example, if the labels change at poll 3, still goes
        // back to 0, and equal results at polls 4 to 8 bring it to 5.
        for (int i = 0, still = 0; i < 200 && (shown.isEmpty() || still < 5); i++) {
            Thread.sleep(50);
            // Idling the main looper runs the bind work posted by the loader threads, so the views
            // change between polls.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> now = SampleApps.labels(launcher);
            still = now.equals(shown) ? still + 1 : 0;
            shown = now;
        }
        return shown;
    }

    @Test
    public void feedbackRowOpensTheFeedbackPage() throws Exception {
        SampleApps.start(context, null);
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        LinearLayout body = about.findViewById(R.id.ioslikeui_settings_main);
        ListView list = ((IosLikeListContainer) body.getChildAt(0)).getListView();
        // Position 1 is the second row; its own view, position and id are passed as a real tap
        // would pass them.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // getNextStartedActivity takes the intent off the shadow's queue of started activities.
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Both sides are compared as Uri, so the string resource must parse to exactly the data
        // the row sent.
        assertEquals(Uri.parse(about.getString(R.string.user_feedback_url)), view.getData());
    }
}
