package cn.belrotor.launcher2.hub;

import android.content.Context;

import java.io.File;

/**
 * The disk cache of ImageLoader: one file per image URL in the app's cache
 * folder "notice_images".
 */
class DiskCache {
	private final File dir;

	DiskCache(Context context) {
		dir = new File(context.getCacheDir(), "notice_images");
		dir.mkdirs();
	}

	/** The file the image of url is, or would be, kept in. */
	File getFile(String url) {
		// Named by the URL's hash code, so the same URL always maps to the same file.
		return new File(dir, String.valueOf(url.hashCode()));
	}
}
