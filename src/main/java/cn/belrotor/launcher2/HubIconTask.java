package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.hub.ImageLoader;
import cn.belrotor.launcher2.util.BitmapScaler;

import java.util.ArrayList;

/**
 * Loads the App Hub entries' icons from their URLs (ImageLoader) off the main thread, then shows
 * each on its item and redraws the folder's icon.
 */
class HubIconTask implements Runnable {
    private static ImageLoader loader;
    private static Context loaderContext;
    private final IconCache store;
    private final FolderInfo folder;
    /** Pairs of item and icon URL. */
    private final ArrayList<Object[]> icons;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    HubIconTask(Context context, IconCache store, FolderInfo folder, ArrayList<Object[]> icons) {
        synchronized (HubIconTask.class) {
            if (loader == null || loaderContext != context.getApplicationContext()) {
                loaderContext = context.getApplicationContext();
                loader = new ImageLoader(context);
            }
        }
        this.store = store;
        this.folder = folder;
        this.icons = icons;
    }

    @Override
    public void run() {
        for (final Object[] pair : icons) {
            Bitmap loaded = loader.getBitmap((String) pair[1]);
            if (loaded == null) {
                continue;
            }
            final Bitmap icon = IconCache.scaleBitmap(loaded, BitmapScaler.getIconSize(), BitmapScaler.getIconSize());
            mainHandler.post(new Runnable() {
                public void run() {
                    AtomItemInfo item = (AtomItemInfo) pair[0];
                    item.setIcon(icon, true);
                    store.refreshItem(item, true, true);
                    folder.updateIcon();
                }
            });
        }
    }
}
