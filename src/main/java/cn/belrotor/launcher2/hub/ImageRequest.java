package cn.belrotor.launcher2.hub;

import android.widget.ImageView;

/**
 * A notice image to load for a view of ImageLoader.
 */
class ImageRequest {
	final ImageLoader loader;
	final String url;
	final ImageView imageView;

	/**
	 * Ties one URL to one view; LoadTask drops it once the view wants another.
	 */
	ImageRequest(ImageLoader loader, String url, ImageView imageView) {
		this.loader = loader;
		this.url = url;
		this.imageView = imageView;
	}
}
