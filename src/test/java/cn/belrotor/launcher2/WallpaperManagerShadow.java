package cn.belrotor.launcher2;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36 class and cannot load on SDK
 * 35. This one takes its place (robolectric.properties) for the calls the home screen makes: no
 * wallpaper is set until setResource records one, and wallpaper commands go nowhere.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    /**
     * Each call returns a new instance, so the recorded resource is kept in a static that every
     * instance shares.
     */
    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        return Shadow.newInstanceOf(WallpaperManager.class);
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        // Null: no live wallpaper is set.
        return null;
    }

    @Implementation
    protected Drawable peekDrawable() {
        // Null: there is no wallpaper drawable to show behind the home screen.
        return null;
    }

    /** The drawable id last set as the wallpaper (setResource), 0 before any. */
    static int wallpaperResource;

    @Implementation
    protected int setResource(int resid, int which) {
        // Tests set this to 0 before a pick, so the value they read comes from that pick alone.
        wallpaperResource = resid;
        return 1;
    }

    @Implementation
    protected void sendWallpaperCommand(IBinder windowToken, String action, int x, int y, int z, Bundle extras) {
    }
}
