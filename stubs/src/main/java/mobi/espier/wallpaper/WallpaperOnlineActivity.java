// Stand-in for mobi.espier.wallpaper.WallpaperOnlineActivity, a library not in this project; the
// online wallpaper screen. This project has no wallpaper server, so it lists nothing online: it says
// so and offers the local pick, which it hands to the callback set before it starts, then answers OK.
package mobi.espier.wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.espier.launcher6.R;

public class WallpaperOnlineActivity extends Activity {
    /** Told when the user asks for a wallpaper from the device instead. */
    public interface Callback {
        void onChooseLocalWallpaper();
    }

    private static Callback callback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView empty = new TextView(this);
        empty.setText(R.string.wallpaper_online_none);
        root.addView(empty);
        Button local = new Button(this);
        local.setText(R.string.wallpaper_online_local);
        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onChooseLocalWallpaper();
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        root.addView(local);
        setContentView(root);
    }
}
