package cn.belrotor.launcher2;

import android.content.ContentResolver;

import java.util.ArrayList;

/**
 * Restore mode (database thread): the widgets' rows are deleted, their ids not being valid in
 * the restored layout.
 */
class DeleteWidgetsTask implements Runnable {
    private final ArrayList widgets;
    private final ContentResolver resolver;

    DeleteWidgetsTask(LoaderTask task, ArrayList widgets, ContentResolver resolver) {
        // The list is copied, so changes the caller makes after posting do not change what is
        // deleted.
        this.widgets = new ArrayList(widgets);
        this.resolver = resolver;
    }

    @Override
    public void run() {
        for (Object widget : widgets) {
            // Every element must be an ItemInfo.
            resolver.delete(FavoritesContract.getFavoriteUri(((ItemInfo) widget).getId(), false), null, null);
        }
    }
}
