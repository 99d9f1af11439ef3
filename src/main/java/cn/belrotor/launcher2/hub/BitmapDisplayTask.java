/*
 * Puts a loaded bitmap into the request's image view unless the loader has since bound that view
 * to another URL; a null bitmap falls back to the notification drawable.
 */
package cn.belrotor.launcher2.hub;

import android.graphics.Bitmap;

import mobi.espier.launcher6.R;

class BitmapDisplayTask implements Runnable
{
	Bitmap bitmap;
	ImageRequest request;
	final ImageLoader loader;
	public BitmapDisplayTask(ImageLoader loader, Bitmap bitmap, ImageRequest request)
	{
		this.loader = loader;
		this.bitmap=bitmap;
		this.request=request;
	}
	public void run() {
		if(loader.isRequestStale(request))
			return;
		if(bitmap!=null)
			request.imageView.setImageBitmap(bitmap);
		else
			request.imageView.setImageResource(R.drawable.hub_notification);
	}
}
