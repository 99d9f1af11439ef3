/*
 * Deletes the rows that match the given URI through the given resolver, with no selection. The
 * model argument is not kept.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Deletes one row.
 */
class DeleteItemTask implements Runnable {
    private final ContentResolver resolver;
    private final Uri uri;

    DeleteItemTask(LauncherModel model, ContentResolver resolver, Uri uri) {
        this.resolver = resolver;
        this.uri = uri;
    }

    @Override
    public void run() {
        resolver.delete(uri, null, null);
    }
}
