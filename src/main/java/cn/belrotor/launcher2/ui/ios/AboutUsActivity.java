/*
 * Builds the About screen: an item list from R.array.about_us whose clicks go to
 * ListItemClickListener, and a 40 dp bottom bar handled by BottomClickListener. The
 * package-visible final methods carry out the screen's actions: sharing, feedback, the update
 * check and dialog, a short toast and a tap-counted build info toast. The feedback link needs the
 * static launcher set through setLauncher. checkUpdate runs AboutUsUpdateCheckTask on a new thread
 * with a lazily made updateHandler; showUpdateDialog needs updateMessage set and openDownloadUrl
 * needs websiteUrl set.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.belrotor.common.device.DeviceUtils;
import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.ConfirmDialog;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsListBuilder;
import cn.belrotor.launcher2.ChannelUtils;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;

import java.util.Locale;

import mobi.espier.update.UpdateChecker;
import mobi.espier.launcher6.R;

public class AboutUsActivity extends AbsSettingsActivity {

    /**
     * Static, so it outlives any one activity instance; it stays null until setLauncher runs, and
     * openFeedbackIfReady does nothing while it is null.
     */
    private static Launcher launcher;

    public static void setLauncher(Launcher lc){
        launcher = lc;
    }

    @Override
    protected void initViews() {

        setTitle(getString(R.string.menu_about));

        SettingsListBuilder listBuilder = SettingsListBuilder.create(this, R.array.settings_begin, R.array.settings_end);

        IosLikeListContainer list = new IosLikeListContainer(this);
        list.setItems(listBuilder.buildItems(R.array.about_us));
        list.getListView().setOnItemClickListener(new ListItemClickListener(this));
        this.addView(list);

        View bottom = LayoutInflater.from(this).inflate(R.layout.about_bottom_layout, null);
        bottom.setOnClickListener(new BottomClickListener(this));

        LinearLayout mainView = (LinearLayout) findViewById(R.id.ioslikeui_settings_main);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 40 dp is turned into pixels by dipToPx, e.g. 80 px at density 2.0.
        params.height = dipToPx(this, 40);
        mainView.addView(bottom, params);

        // The handler exists only after this call; before it, sendUpdateMessage drops its message.
        initHandler();

    }

    String websiteUrl;

    // Shows the build info after a series of quick taps
    final void countTapForInfo() {
        long now = SystemClock.uptimeMillis();
        // A gap over 800 ms, or a last tap time later than now, restarts the count at 5; the toast
        // needs six taps, each within 800 ms of the one before: the first sets 5 and the next five
        // bring it to 0. Further quick taps push the count below zero and show nothing until a
        // pause.
        if (lastTapTime > now || now > lastTapTime + 800) {
            tapCount = 5;
        } else if (--tapCount == 0) {
            String msg = String.format("Builder: %s\nTime:%s",
                    LauncherApplication.buildLogBuilder,
                    LauncherApplication.buildTime);
            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG)
                    .show();
            lastTapTime = 0;
        }
        lastTapTime = now;
    }

    /**
     * Gives a query string such as clientID=<id>&channelID=<channel>&locale=en_US, with values
     * appended as returned.
     */
    final String buildStatsParams() {
        StringBuilder builder = new StringBuilder();
        builder.append("clientID").append("=").append(DeviceUtils.getClientId(this));
        builder.append("&").append("channelID").append("=").append(ChannelUtils.getChannelId(this));
        builder.append("&").append("locale").append("=").append(Locale.getDefault().toString());
        return builder.toString();
    }

    final void shareApp() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
            String text = buildShareText();
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // Any failure, such as no app taking the share intent, is caught and only printed.
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    private Handler handler;
    private void initHandler() {
        // A Handler made with only a callback uses the looper of the thread that creates it, here
        // the thread running initViews.
        handler = new Handler(new HandlerCallback(this));
    }
    final void openFeedbackIfReady() {
        if (launcher != null){
            openFeedbackUrl();
        }
    }

    /**
     * Runs the application's UpdateChecker, if there is one.
     */
    final void flushStats() {
        LauncherApplication app = (LauncherApplication) getApplication();
        UpdateChecker checker = app.getUpdater();
        if (null != checker) {
            checker.check();
        }
    }

    Handler updateHandler = null;

    private long lastTapTime;
    private int tapCount;

    private void openFeedbackUrl(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The URL string comes from the launcher's resources, so this relies on the launcher being
        // non-null, as openFeedbackIfReady checks.
        intent.setData(Uri.parse(launcher.getResources().getString(R.string.user_feedback_url)));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    String updateMessage;
    final void checkUpdate() {
        // Made once on first use and reused by later checks.
        if (updateHandler == null){
            updateHandler = new Handler(new UpdateHandlerCallback(this));
        }
        // The check runs off the calling thread.
        new Thread(new AboutUsUpdateCheckTask(this)).start();
    }

    final void showUpdateDialog() {
            // Removes every escaped break tag text from the message before showing it.
            String formatMsg = updateMessage.replaceAll("&lt;br/&gt;","");

            ConfirmDialog dialog = new ConfirmDialog(this);

            // Not cancelable, so the dialog closes only through one of its two buttons.
            dialog
                .setTitle(R.string.title_update)
                .setMessage(formatMsg)
                .setCancelable(false)
                .setPositiveButton(R.string.now_update, new UpdateNowListener(this))
                .setNegativeButton(R.string.wait_update, new UpdateLaterListener(this))
                .show();
    }
    final void openDownloadUrl() {
        // Uri.parse needs websiteUrl to be set first.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl)));
    }

    private String buildShareText() {
        String[] shareContents = getResources().getStringArray(R.array.share_contents);
        String text;
        if (shareContents.length > 0) {
            // Math.random is in [0, 1), so the index is in 0 to length-1, e.g. 0.7 with 3 entries
            // gives index 2.
            int index = (int) (Math.random() * shareContents.length);
            String appName = getResources().getString(R.string.application_name);
            // The app name is passed twice so that a template can use it in two places.
            text = String.format(shareContents[index], appName, appName);

        } else {
            text = getString(R.string.share_content);
        }
        return text;
    }

    private Toast toast = null;

    final void showToast(int textId) {
        // The previous toast is cancelled so that quick repeated calls replace it instead of
        // queuing.
        if (toast != null) {
            toast.cancel();
        }
        try {
            toast = Toast.makeText(this, textId, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            // do nothing;
        }
    }

    final void sendUpdateMessage(int what) {
        if(null != handler){
            Message msg = handler.obtainMessage();
            // The message type is fixed at 1, and the caller's code goes in arg1.
            msg.what = 1;
            msg.arg1 = what;
            handler.sendMessage(msg);
        }
    }

    public static int dipToPx(Context context, float dip){
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 25 dip at density 1.5 gives
        // 37.5 + 0.5 = 38.
        return (int)(dip*density + 0.5F);
    }

}
