package cn.belrotor.launcher2.hub;

import android.content.Context;

import java.io.File;

/**
 * The disk cache of ImageLoader (named so by its caller): one file per image URL in the app's cache
 * folder "notice_images".
 */
class AddItemAdapter {
	private final File dir;

	AddItemAdapter(Context context) {
		dir = new File(context.getCacheDir(), "notice_images");
		dir.mkdirs();
	}

	/** The file the image of url is, or would be, kept in. */
	File getFile(String url) {
		return new File(dir, String.valueOf(url.hashCode()));
	}
}
