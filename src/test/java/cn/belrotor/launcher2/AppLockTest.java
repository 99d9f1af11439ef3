/*
 * Drives the app lock through its activities under Robolectric: choosing a lock type in the
 * settings screen, recording a pattern or keypad passcode, ticking an app in the selector, then
 * tapping that app's workspace icon to reach a verify screen. Each screen is built on its own from
 * the intent the previous one started, and results are handed back by hand with receiveResult. A
 * locked launch must start only the verify activity, for a result, and the app itself starts only
 * after a correct entry is passed back to the launcher. Patterns are drawn as synthetic touch
 * events over the 3×3 grid, and passcodes are typed by clicking keypad buttons.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IPhoneLockPasswordView;
import cn.belrotor.launcher2.util.LockPatternView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.espier.launcher6.R;

/** The app lock (J12-J14): set a pattern or passcode, lock an app, verify its launch. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * Started afresh for each test by start.
     */
    private Launcher launcher;

    @Before
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // External storage is reported as mounted before the launcher starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SampleApps.install(context);
        launcher = (Launcher) SampleApps.start(context, null);
    }

    @Test
    public void aPatternSetFromTheSelectorLocksATickedAppUntilItIsDrawn() {
        // With the Enabled extra false, tapping the switch starts the lock settings screen for a
        // result.
        ActivityController<ApplicationSelector> controller = Robolectric.buildActivity(
                ApplicationSelector.class, new Intent().putExtra("Enabled", false)).setup();
        ApplicationSelector selector = controller.get();
        selector.findViewById(R.id.applock_switch).performClick();
        ShadowActivity.IntentForResult toLock = shadowOf(selector).getNextStartedActivityForResult();
        // build resolves the activity class from the intent's component and takes it through
        // setup.
        SettingsLockActivity settingsLock = build(toLock.intent);
        // Calls the preference's click listener directly rather than tapping a list row.
        click(settingsLock, "setlock_pattern");
        Intent toPattern = shadowOf(settingsLock).getNextStartedActivityForResult().intent;
        SetLockPatternActivity setPattern = build(toPattern);
        // The pattern 0, 1, 2, 5 (top row, then middle right) is drawn twice, once to record and
        // once to confirm, each followed by the right footer button.
        drawPattern(setPattern.lockPatternView, 0, 1, 2, 5);
        setPattern.footerRightButton.performClick();
        drawPattern(setPattern.lockPatternView, 0, 1, 2, 5);
        setPattern.footerRightButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(setPattern).getResultCode());
        // Results are handed back innermost first: the pattern screen's OK to the settings screen,
        // then the settings screen's result code to the selector.
        shadowOf(settingsLock).receiveResult(toPattern, Activity.RESULT_OK, null);
        shadowOf(selector).receiveResult(toLock.intent, shadowOf(settingsLock).getResultCode(), null);

        ListView list = selector.findViewById(R.id.appListView);
        View row = list.getChildAt(0);
        // The package is read from the first row itself, so the test does not depend on which app
        // is listed first.
        String pkg = ((TextView) row.findViewById(R.id.pkg_name)).getText().toString();
        list.performItemClick(row, 0, 0);
        // The lock table is queried only after the selector has been paused and stopped.
        controller.pause().stop();
        Cursor locked = launcher.getContentResolver().query(AppLockUris.applockUri, null, "pkgName=?",
                new String[] { pkg }, null);
        // Exactly one lock row must exist for the ticked package.
        assertEquals(1, locked.getCount());
        locked.close();

        View icon = findIcon(pkg);
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // only what the tap starts is looked at
        }
        icon.performClick();
        // A locked app must start only VerifyLockPatternActivity: its for-result start is also the
        // next plain start, and nothing follows it.
        ShadowActivity.IntentForResult toVerify = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(VerifyLockPatternActivity.class.getName(), toVerify.intent.getComponent().getClassName());
        assertEquals(toVerify.intent, shadowOf(launcher).getNextStartedActivity());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        VerifyLockPatternActivity verify = build(toVerify.intent);
        // The first three cells of the stored pattern do not match, so the verify screen stays
        // open.
        drawPattern((LockPatternView) verify.findViewById(R.id.lockPattern), 0, 1, 2);
        assertFalse(verify.isFinishing());
        // The full pattern 0, 1, 2, 5 is accepted with RESULT_OK.
        drawPattern((LockPatternView) verify.findViewById(R.id.lockPattern), 0, 1, 2, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // Passing the verify screen's result back to the launcher is what starts the locked app.
        shadowOf(launcher).receiveResult(toVerify.intent, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        assertEquals(pkg, shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aPatternTooShortOrConfirmedWrongIsRefusedWithItsStageText() {
        SetLockPatternActivity setPattern = Robolectric.buildActivity(SetLockPatternActivity.class).setup().get();
        // Three cells are below the minimum, so the header shows the too-short text formatted with
        // 4.
        drawPattern(setPattern.lockPatternView, 0, 1, 2);
        assertEquals(setPattern.getString(R.string.lockpattern_recording_incorrect_too_short, 4),
                setPattern.headerText.getText().toString());
        assertFalse(setPattern.footerRightButton.isEnabled());
        // Within two seconds of looper time the screen returns to the Introduction stage.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PatternStage.Introduction, setPattern.uiStage);
        drawPattern(setPattern.lockPatternView, 0, 1, 2, 5);
        setPattern.footerRightButton.performClick();
        // Confirming with 0, 1, 2, 4 instead of 0, 1, 2, 5 shows the mismatch text and leaves the
        // right button disabled.
        drawPattern(setPattern.lockPatternView, 0, 1, 2, 4);
        assertEquals(setPattern.getString(R.string.lockpattern_need_to_unlock_wrong), setPattern.headerText.getText().toString());
        assertFalse(setPattern.footerRightButton.isEnabled());
        // The left button cancels with RESULT_CANCELED, and no pattern lock is stored.
        setPattern.footerLeftButton.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setPattern).getResultCode());
        assertFalse(Launcher.appLock.getLockState().hasPatternLock());
    }

    @Test
    public void aKeypadPasscodeSetTwiceIsAskedBeforeALockedAppStarts() {
        // Opens the lock settings directly from the launcher rather than through the selector.
        SettingsLockActivity settingsLock = build(new Intent(launcher, SettingsLockActivity.class));
        click(settingsLock, "setlock_password");
        Intent toPasscode = shadowOf(settingsLock).getNextStartedActivityForResult().intent;
        SetIPhoneLockPasswordActivity setPasscode = build(toPasscode);
        // The passcode is typed twice, entry then confirmation; a match finishes with RESULT_OK.
        type((IPhoneLockPasswordView) setPasscode.findViewById(R.id.lockPassword), "2580");
        type((IPhoneLockPasswordView) setPasscode.findViewById(R.id.lockPassword), "2580");
        assertEquals(Activity.RESULT_OK, shadowOf(setPasscode).getResultCode());

        View icon = findIcon("com.example.maps");
        // Locks the maps app by inserting its row straight into the lock table through the
        // provider, with pkgName and className columns.
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("pkgName", "com.example.maps");
        row.put("className", "com.example.maps.MainActivity");
        launcher.getContentResolver().insert(AppLockUris.applockUri, row);
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // only what the tap starts is looked at
        }
        icon.performClick();
        ShadowActivity.IntentForResult toVerify = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(toVerify.intent, shadowOf(launcher).getNextStartedActivity());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        VerifyIPhoneLockPasswordActivity verify = build(toVerify.intent);
        // A wrong passcode leaves the verify screen open.
        type((IPhoneLockPasswordView) verify.findViewById(R.id.lockPassword), "1111");
        assertFalse(verify.isFinishing());
        // The passcode set earlier is accepted with RESULT_OK.
        type((IPhoneLockPasswordView) verify.findViewById(R.id.lockPassword), "2580");
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        shadowOf(launcher).receiveResult(toVerify.intent, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        assertEquals("com.example.maps", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Unchecked cast: the caller's T must match the intent's component class, or a
     * ClassCastException follows at the call site; a class missing from the classpath fails the
     * test.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T build(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("deprecation")
    static void click(PreferenceActivity screen, String key) {
        Preference preference = screen.findPreference(key);
        // Requires the key to name a preference that has a click listener.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private View findIcon(String pkg) {
        Workspace workspace = launcher.findViewById(R.id.workspace);
        // Scans screen -1 and then 0 up to getScreenCount() - 1, each cell in order, and returns
        // the first view whose tagged item's intent names a component in pkg.
        for (int page = -1; page < workspace.getScreenCount(); page++) {
            for (int i = 0; i < workspace.getScreen(page).getCellChildCount(); i++) {
                View cell = workspace.getScreen(page).getCellView(i);
                if (cell.getTag() instanceof ItemInfo && ((ItemInfo) cell.getTag()).getIntent() != null
                        && ((ItemInfo) cell.getTag()).getIntent().getComponent() != null
                        && pkg.equals(((ItemInfo) cell.getTag()).getIntent().getComponent().getPackageName())) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no icon of " + pkg);
    }

    /** Keys a passcode on the keypad, then lets its handler's 100 ms pass. */
    private static void type(IPhoneLockPasswordView keypad, String digits) {
        // Takes the keypad's second child to hold the digit buttons; for each digit, every button
        // whose text equals it is clicked.
        ViewGroup keys = (ViewGroup) keypad.getChildAt(1);
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                if (((Button) keys.getChildAt(i)).getText().toString().equals(String.valueOf(digit))) {
                    keys.getChildAt(i).performClick();
                }
            }
        }
        // 150 ms of looper time covers the keypad handler's 100 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    /** A finger through the centres of the cells (0-8, row by row). */
    static void drawPattern(LockPatternView view, int... cells) {
        long t = SystemClock.uptimeMillis();
        // Width is used for both axes, so the view is taken as square.
        float third = view.getWidth() / 3f;
        // Sends cells.length + 1 events 20 ms apart: DOWN on the first cell, MOVE through the
        // rest, and UP at the last cell again; at least one cell is required.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each cell's centre is (cell % 3 + 0.5) and (cell / 3 + 0.5) thirds of the width; for
            // example, cell 5 in a 300-pixel view is at (250, 150).
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action,
                    third * (cell % 3 + 0.5f), third * (cell / 3 + 0.5f), 0));
        }
    }
}
