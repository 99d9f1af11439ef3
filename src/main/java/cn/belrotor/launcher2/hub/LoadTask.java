package cn.belrotor.launcher2.hub;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs on ImageLoader's workers: loads the request's image, keeps it in the memory cache and hands
 * it to the main thread to be shown, unless the view has since been given another URL.
 */
class LoadTask implements Runnable {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	final ImageLoader loader;
	final ImageRequest request;

	LoadTask(ImageLoader loader, ImageRequest request) {
		this.loader = loader;
		this.request = request;
	}

	@Override
	public void run() {
		// Checked before the load to spare the work, and again after it, since the view may be
		// given another URL meanwhile.
		if (loader.isRequestStale(request)) {
			return;
		}
		Bitmap bitmap = loader.loadBitmap(request.url);
		if (bitmap != null) {
			loader.memoryCache.put(request.url, bitmap);
		}
		if (loader.isRequestStale(request)) {
			return;
		}
		// A null bitmap is posted as well.
		mainHandler.post(new BitmapDisplayTask(loader, bitmap, request));
	}
}
