/*
 * Loads images by URL for image views, trying a memory cache, then a disk file, then the network,
 * and decoding files down-sampled until a side is near 70 pixels. display binds each view to its
 * latest URL in a weak, synchronized map, shows a cached bitmap at once and otherwise shows a
 * placeholder and submits a LoadTask to a five-thread pool. isRequestStale lets later display
 * steps skip views that have since been bound to another URL. Downloads are written straight into
 * the disk cache file and then decoded from that file.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.belrotor.launcher2.util.BitmapScaler;
import cn.belrotor.launcher2.util.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.espier.launcher6.R;

public class ImageLoader {

	
    MemoryCache memoryCache = new MemoryCache();
    DiskCache diskCache;
    /**
     * Maps each view to the URL last asked for it; weak keys let discarded views drop out, and the
     * synchronized wrapper allows access from more than one thread.
     */
    Map imageViews=Collections.synchronizedMap(new WeakHashMap());
    ExecutorService executor; 

    private Context context;
    
    /**
     * The same drawable BitmapDisplayTask shows when a load yields no bitmap.
     */
    final int placeholderResId = R.drawable.hub_notification;
    public ImageLoader(Context context){
    	
    	diskCache = new DiskCache(BitmapScaler.getApplicationContext(context));
        executor=Executors.newFixedThreadPool(5);
        this.context = BitmapScaler.getApplicationContext(context);
    }
    
    public void display(String url, ImageView imageView) {
		// The binding is recorded first, so any earlier request for this view becomes stale even
		// when the cache answers now.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
		} else {
			submitLoad(url, imageView);
			// The placeholder shows until the submitted task replaces it, provided the request is
			// still current by then.
			imageView.setImageResource(placeholderResId);
		}
	}
    
    private void submitLoad(String url, ImageView imageView) {
		ImageRequest request = new ImageRequest(this, url, imageView);
        executor.submit(new LoadTask(this, request));	
	}

	/** The image of url from the memory cache, the disk file or the network (null when it can't be had); not on the main thread. */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null) {
			bitmap = loadBitmap(url);
			if (bitmap != null) {
				// Only successful loads are cached, so a URL that failed is tried again on the
				// next call.
				memoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		// The disk file is tried first; when it is missing or not decodable, decodeSampledBitmap
		// returns null and the network is tried.
		File f = diskCache.getFile(url);	
		bitmap = decodeSampledBitmap(f);
		// get Bitmap from Web
		if (bitmap == null) {
			try {
				// Without a network the method returns null and writes nothing.
				if(NetworkUtil.isNetworkAvailable(context))
				{
					URL imageUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setInstanceFollowRedirects(true);
					// Both streams are closed before the connection is dropped, and only then is
					// the finished file decoded.
					try (InputStream inputStream = conn.getInputStream(); OutputStream os = new FileOutputStream(f)) {
						copyStream(inputStream, os);
					} finally {
						conn.disconnect();
					}
					bitmap = decodeSampledBitmap(f);
				}
			} catch (Exception ex) {
				// A broken download is not kept, so the next load fetches it again.
				f.delete();
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	private Bitmap decodeSampledBitmap(File f) {
		
		try {
			// Decode image size
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// This first pass reads only the dimensions, so the file is opened twice in all.
			bounds.inJustDecodeBounds = true;
			try (InputStream in = new FileInputStream(f)) {
				BitmapFactory.decodeStream(in, null, bounds);
			}
			
			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 70;
			// Example: 400x300 halves to 200x150 (scale 2), then to 100x75 (scale 4); halving
			// again would give a width of 50, below 70, so inSampleSize is 4. Images under 140 on
			// either side keep scale 1.
			int width_tmp = bounds.outWidth, height_tmp = bounds.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			
			// decode with current scale values
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			try (InputStream in = new FileInputStream(f)) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	boolean isRequestStale(ImageRequest request) {
		String tag = (String)imageViews.get(request.imageView);
        // Stale when no URL, or a different one, is bound: a view shown URL a and then URL b makes
        // the request for a stale.
        if (tag == null || !tag.equals(request.url))
            return true;
        return false;
	}
	
	
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 1024;
		byte[] bytes = new byte[buffer_size];
		// Copying goes on until read returns -1. Errors reach the caller, which drops the partial
		// file.
		for (;;) {
			int count = is.read(bytes, 0, buffer_size);
			if (count == -1)
				break;
			os.write(bytes, 0, count);
		}
	}
}
