/*
 * Drives whole-launcher scenarios under Robolectric. Each test installs sample apps and starts a
 * Launcher through SampleApps. It then acts through broadcasts, content providers, synthesized
 * touches or the default uncaught-exception handler, and asserts on views, started activities,
 * settings or uploaded files. Several tests start the local HubServer for hot words and log
 * uploads; the After method stops it and resets SampleApps so each test starts as a new process
 * would. The helpers below synthesize swipes and taps, poll with waitFor, insert missed calls and
 * notices, and the nested Calls provider serves the call log authority from an in-memory table.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.TextView;

import cn.belrotor.ioslikeui.ConfirmDialog;
import cn.belrotor.ioslikeui.IosLikeDialog;

import cn.belrotor.launcher2.hub.NoticeManager;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.server.HubServer;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import mobi.espier.launcher6.R;

/** Badges (J7), the task view's back, hot words (J28), crash report, revive and guide (J31). */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {
    /**
     * The notes provider's URI that notice() inserts unread notices into.
     */
    private static final Uri NOTES = Uri.parse("content://mobi.espier.launcher6.notes/note");

    /** The next test's app starts as a new process would: no server, a first load that binds. */
    @After
    public void newProcess() {
        // Called after every test, including those that never started the server.
        HubServer.stop();
        SampleApps.newProcess();
    }

    @Test
    public void missedCallsBadgeThePhoneAndUnreadNoticesTheHub() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registers Calls under the call log authority, so the launcher's call log queries and
        // inserts reach its in-memory table.
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
        // Types 3 and 1 are the call log's MISSED_TYPE and INCOMING_TYPE. This sets up two missed
        // calls and one incoming call, all marked new.
        missedCall(context, 3);
        missedCall(context, 3);
        missedCall(context, 1);
        notice(context, "1");
        SampleApps.install(context);
        Activity launcher = SampleApps.start(context, null);
        Workspace workspace = launcher.findViewById(R.id.workspace);
        // The phone is looked up on screen -1 and the hub on screen 0, each by its shown title.
        ItemInfo phone = item(workspace.getScreen(-1), context.getString(R.string.toolbar_phone));
        ItemInfo hub = item(workspace.getScreen(0), context.getString(R.string.custom_settings_title));
        // Two, from the two missed calls; the incoming call is not counted.
        assertEquals(2, phone.getBadgeNumber());
        assertEquals(1, hub.getBadgeNumber());

        missedCall(context, 3);
        notice(context, "2");
        // Idling delivers the change notifications from the new inserts, after which the badges
        // read 3 and 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, phone.getBadgeNumber());
        assertEquals(2, hub.getBadgeNumber());

        // With notice 1 read, only notice 2 stays unread, so the hub's badge drops to 1.
        new NoticeManager(context).markNoticeRead("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, hub.getBadgeNumber());
    }

    @Test
    public void backHidesTheTaskViewWhoseWidgetStaysAcrossSwipes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SampleApps.install(context);
        Launcher launcher = (Launcher) SampleApps.start(context, null);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, "Clock");
        // Widget id 7 is bound to a provider named Clock, and the preferences below turn on the
        // task view widget with that same id.
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(7, info);
        SettingsHelper.getInstance(context).getPreferences().edit()
                .putBoolean("taskview_widget_switch", true).putInt("taskview_widget_id", 7).commit();
        TaskView taskView = launcher.findViewById(R.id.taskView);
        ViewGroup widgets = ((TaskScroller) launcher.findViewById(R.id.taskScroller)).getWidgetContainer();

        launcher.captureToTaskView();
        // Kept so the second capture can be checked to reuse this exact view.
        View widget = widgets.getChildAt(0);
        assertEquals(View.VISIBLE, taskView.getVisibility());
        launcher.onBackPressed();
        // Idling a full second lets any delayed or animated hiding complete before visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, taskView.getVisibility());

        launcher.captureToTaskView();
        // The same view object after a second capture means the widget was not rebuilt.
        assertSame(widget, widgets.getChildAt(0));
    }

    /** The swipe's capture draws the pages, the App Hub folder's badge too: with native graphics, as in AppHubTest. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void afterTheSwipeUpTheTogglesShowWholeInTheStripAndATapOnEachChangesItsSetting() throws Exception {
        HubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Declares the Bluetooth feature for the Bluetooth toggle checked below.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        ContentResolver resolver = context.getContentResolver();
        // Manual brightness at 100 gives the brightness toggle a known starting value to change.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        SampleApps.install(context);
        Launcher launcher = (Launcher) SampleApps.start(context, null);
        View window = launcher.getWindow().getDecorView();
        // A 200-pixel upward swipe from the window's centre opens the task view.
        swipe(window, window.getWidth() / 2, window.getHeight() / 2, 0, -200);
        TaskView taskView = launcher.findViewById(R.id.taskView);
        TaskScroller strip = launcher.findViewById(R.id.taskScroller);
        assertEquals(View.VISIBLE, taskView.getVisibility());
        // The desktop moves up by the strip's height; a swipe right on the strip shows the toggles.
        assertEquals(strip.getHeight(), taskView.offsetY);
        // A 400-pixel rightward swipe along the middle of the strip, which sits at the bottom of
        // the window.
        swipe(window, 100, window.getHeight() - strip.getHeight() / 2, 400, 0);
        // The strip's snap is a scroll that each drawn frame steps; Robolectric draws none, so one is asked for here.
        strip.computeScroll();
        // A scroll of 0 means the toggles now sit at the strip's start.
        assertEquals(0, strip.getScrollX());

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Mobile data (the fourth) is left out: this platform has no setMobileDataEnabled to call.
        int[] toggles = { R.id.switch_bar_iv_1, R.id.switch_bar_iv_2, R.id.switch_bar_iv_3, R.id.switch_bar_iv_5, R.id.switch_bar_iv_6 };
        // Each supplier reads the setting the toggle at the same index changes. Values are
        // compared with equals, so boxed ints and booleans compare by value.
        Supplier<?>[] settings = {
                () -> Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0),
                wifi::isWifiEnabled, BluetoothAdapter.getDefaultAdapter()::isEnabled,
                () -> Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0), audio::getRingerMode };
        for (int i = 0; i < toggles.length; i++) {
            View toggle = strip.findViewById(toggles[i]);
            Rect shown = new Rect();
            assertTrue(toggle.getGlobalVisibleRect(shown));
            // A visible height equal to the full height means the toggle is not cut off.
            assertEquals(toggle.getHeight(), shown.height());
            Object before = settings[i].get();
            // With dx and dy both 0, swipe sends only a down and an up, which is a tap at the
            // toggle's centre.
            swipe(window, shown.centerX(), shown.centerY(), 0, 0);
            assertNotEquals(before, settings[i].get());
        }
    }

    @Test
    public void lateCrashOffersTheReportWhoseSendUploadsTheLogAndWhoseBoxStopsTheNextPrompt() throws Exception {
        HubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        SampleApps.install(context);
        SampleApps.start(context, null);
        // Six minutes after start, the crash is the late kind, which offers ExceptionActivity; the
        // early-crash test gets LauncherRevive instead.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        // nanoTime makes the message unique, so a log left by an earlier test cannot match it.
        String late = "late " + System.nanoTime();
        crash(late);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExceptionActivity.class.getName(), started.getComponent().getClassName());

        ExceptionActivity report = Robolectric.buildActivity(ExceptionActivity.class, started).setup().get();
        IosLikeDialog dialog = ConfirmDialog.getDialog();
        ((CheckBox) dialog.findViewById(R.id.excep_box)).setChecked(false);
        dialog.findViewById(R.id.ioslikeui_dialog_positive).performClick();
        // Polls until the report activity finishes, giving the upload time to reach the server.
        waitFor(report::isFinishing);
        // The log holds the exception's toString, which is its class name, ": " and the message.
        assertTrue(uploaded("java.lang.IllegalStateException: " + late));

        crash("again");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void earlyCrashOpensReviveWithTheLastMessageWhoseLauncherButtonStartsTheLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SampleApps.install(context);
        SampleApps.start(context, null);
        // No clock advance here, so the crash counts as early and opens LauncherRevive carrying
        // the message.
        crash("broken icons");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LauncherRevive.class.getName(), started.getComponent().getClassName());

        LauncherRevive revive = Robolectric.buildActivity(LauncherRevive.class, started).setup().get();
        String message = ((TextView) revive.findViewById(R.id.tv_msg)).getText().toString();
        assertTrue(message, message.contains("broken icons"));
        revive.findViewById(R.id.bt_launcher).performClick();
        // The launcher button starts Launcher and also finishes the revive screen.
        assertEquals(Launcher.class.getName(), shadowOf(revive).getNextStartedActivity().getComponent().getClassName());
        assertTrue(revive.isFinishing());
    }

    @Test
    public void theGuideShowsOnTheFirstStartOnlyAndItsButtonEndsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SampleApps.install(context);
        SampleApps.start(context, null);
        // On the first start, SampleApps.guide holds the intent of the guide activity, whose
        // gallery has three pages.
        assertNotNull(SampleApps.guide);
        GuidedFollower guide = Robolectric.buildActivity(GuidedFollower.class, SampleApps.guide).setup().get();
        assertEquals(3, ((Gallery) guide.findViewById(R.id.gallery1)).getAdapter().getCount());
        guide.findViewById(R.id.button1).performClick();
        assertTrue(guide.isFinishing());

        // A second start sets no guide intent and starts no other activity.
        SampleApps.start(context, null);
        assertNull(SampleApps.guide);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w640dp-h960dp-mdpi")
    public void screenTierLoadsTheM9ArrayAt640By960() {
        ScreenTier.init(Robolectric.buildActivity(Activity.class).setup().get());
        // At 640 by 960 dp the tier is 4.
        assertEquals(4, ScreenTier.getTier());
        assertNotNull(ScreenTier.tierArray);
    }

    @Test
    public void searchPageShowsTheServersHotWordsAndATapSearchesOne() throws Exception {
        HubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        SampleApps.install(context);
        Activity launcher = SampleApps.start(context, null);
        // The network comes up: the day's hot words are fetched.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HotWordsView words = launcher.findViewById(R.id.hot_words);
        // Polls until the fetched words have been added as child views.
        waitFor(() -> words.getChildCount() > 0);
        String word = ((TextView) words.getChildAt(0)).getText().toString();
        assertTrue(word, Arrays.asList("Weather", "Wallpapers", "Icon themes", "Calendar", "Music").contains(word));

        words.getChildAt(0).performClick();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The search URI ends with q= and the URL-encoded word, so "Icon themes" must appear as
        // "Icon+themes".
        assertTrue(search.getDataString(), search.getDataString().endsWith("q=" + URLEncoder.encode(word, "UTF-8")));
    }

    /** A touch at (x, y) that moves by (dx, dy) in ten steps before it lifts (a tap when both are 0). */
    private static void swipe(View window, int x, int y, int dx, int dy) {
        // Every event shares the down time t. Moves come 10 ms apart and the up comes at t + 120.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A tap has no moves, while a swipe has ten. dx * i is computed before the division, so dy
        // = -200 at i = 3 gives -600 / 10 = -60.
        for (int i = 1, steps = dx == 0 && dy == 0 ? 0 : 10; i <= steps; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Idles a second after the up so the flings, animations and clicks it posts all run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Like LoaderTest's waitFor, but sleeps 50 ms before each idle, so it can wait about 10
     * seconds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Whether the server holds an uploaded log with the text. */
    private static boolean uploaded(String text) throws IOException {
        // Searches each directory under uploads and reads every file there as UTF-8. If uploads
        // does not exist, listFiles gives null, which counts as no files.
        File[] clients = new File(HubServer.RECEIVED, "uploads").listFiles();
        for (File client : clients == null ? new File[0] : clients) {
            for (File log : client.listFiles()) {
                if (new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An exception on the main thread, as the runtime hands it to the default handler. */
    private static void crash(String message) {
        // Hands the exception straight to the default handler with the main thread, as the runtime
        // would. The test itself throws nothing.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(),
                new IllegalStateException(message));
    }

    private static void missedCall(Context context, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.TYPE, type);
        // NEW set to 1 marks the call unseen, which the phone badge counts.
        values.put(CallLog.Calls.NEW, 1);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    private static void notice(Context context, String id) {
        ContentValues values = new ContentValues();
        values.put("bID", id);
        values.put("strTitle", "Notice " + id);
        // Unread. bID is the id that markNoticeRead takes.
        values.put("isFlagRead", "0");
        context.getContentResolver().insert(NOTES, values);
    }

    /** The item shown with the title on the page. */
    static ItemInfo item(View page, String title) {
        View view = SampleApps.findIcon(page, title);
        // Fails with the missing title as the message.
        assertNotNull(title, view);
        // Each icon view's tag holds its ItemInfo.
        return (ItemInfo) view.getTag();
    }

    /** Robolectric's call log: the calls table behind the call log's authority. */
    public static class Calls extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, fresh for each provider instance.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, type INTEGER, new INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No grouping or having. The projection, selection and order come from the caller
            // unchanged.
            return db.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("calls", null, values);
            // Notifying the URI is how the phone badge sees a new call once the main looper idles.
            getContext().getContentResolver().notifyChange(uri, null);
            // Returns the table URI rather than a URI for the new row.
            return uri;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Nothing is ever updated or deleted, so both methods report 0 rows.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void reviveWebPageButtonWithNoBrowserShowsTheToastAndStays() {
        // Built with no crash intent, only to reach its buttons.
        LauncherRevive revive = Robolectric.buildActivity(LauncherRevive.class).setup().get();
        // As on a device, a start that no activity answers throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        revive.findViewById(R.id.bt_weibo).performClick();
        // The failed start shows the activity_not_found toast, and the revive screen stays open.
        assertEquals(revive.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(revive.isFinishing());
    }

    /** A second Launcher in the process, as after a recreation, spaces its hot words 5 dp apart like the first. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void aSecondLauncherSpacesItsHotWords5DpApart() throws Exception {
        HubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        SampleApps.install(context);
        SampleApps.start(context, null);
        // A second start in the same process; only this second Launcher's words are checked.
        Activity launcher = SampleApps.start(context, null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HotWordsView words = launcher.findViewById(R.id.hot_words);
        waitFor(() -> words.getChildCount() > 1);
        // The xhdpi density is 2, so 5 dp is 10 pixels between the first word's bottom and the
        // second's top.
        assertEquals(10, words.getChildAt(1).getTop() - words.getChildAt(0).getBottom());
    }

    /** Wi-Fi news reach the toggles of the live Launcher, no longer those of a destroyed one. */
    @Test
    public void wifiNewsReachTheTogglesOfTheLiveLauncherOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SampleApps.install(context);
        // The first Launcher is built directly, captured so that its toggles exist, and then
        // destroyed.
        org.robolectric.android.controller.ActivityController<Launcher> gone = Robolectric.buildActivity(Launcher.class).setup();
        gone.get().captureToTaskView();
        android.widget.ImageView goneWifi = gone.get().findViewById(R.id.switch_bar_iv_2);
        gone.pause().stop().destroy();
        Launcher launcher = (Launcher) SampleApps.start(context, null);
        launcher.captureToTaskView();
        android.widget.ImageView wifi = launcher.findViewById(R.id.switch_bar_iv_2);
        // Both drawables are read before the broadcast, so replacements can be detected by
        // identity.
        Object goneIcon = goneWifi.getDrawable();
        Object icon = wifi.getDrawable();
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        shadowOf(Looper.getMainLooper()).idle();
        // The destroyed Launcher's Wi-Fi icon is untouched while the live one's is replaced.
        assertSame(goneIcon, goneWifi.getDrawable());
        assertNotSame(icon, wifi.getDrawable());
    }
}
