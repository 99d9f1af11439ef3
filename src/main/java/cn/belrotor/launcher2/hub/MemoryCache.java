package cn.belrotor.launcher2.hub;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Notice images by URL, up to an eighth of the app's heap; the least recently used go first.
 */
class MemoryCache {
	/**
	 * Capacity and sizeOf both count bytes; e.g. a 256 MB heap gives a 32 MB cache.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	Bitmap get(String url) {
		return cache.get(url);
	}

	void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
