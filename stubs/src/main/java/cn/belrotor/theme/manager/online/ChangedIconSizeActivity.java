// Stand-in for cn.belrotor.theme.manager.online.ChangedIconSizeActivity, a library not in this
// project; after the icon size changed it applies the current theme again, so its icons are drawn
// anew, then goes back through the "pending_intent" extra and closes.
package cn.belrotor.theme.manager.online;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;

import cn.belrotor.theme.AppSettings;
import cn.belrotor.theme.manager.core.ThemeManager;

public class ChangedIconSizeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings settings = AppSettings.getInstance(this);
        ThemeManager.applyTheme(this, settings, settings.getCustomIconTheme());
        PendingIntent back = getIntent().getParcelableExtra("pending_intent");
        if (back != null) {
            try {
                back.send();
            } catch (PendingIntent.CanceledException ignored) {
            }
        }
        finish();
    }
}
