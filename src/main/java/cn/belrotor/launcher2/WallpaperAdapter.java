/*
 * Feeds a wallpaper grid from the chooser's thumbs list of drawable resource ids. The count is the
 * list size, and each position serves as its own item and id. getView binds the id at a position
 * into a recycled or newly inflated ImageView, turning on dithering or logging when no drawable
 * results.
 */
package cn.belrotor.launcher2;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.belrotor.launcher2.util.Logger;
import mobi.espier.launcher6.R;

class WallpaperAdapter extends BaseAdapter
{
   private LayoutInflater inflater;
   final WallpaperChooser chooser;

   /**
    * Both parameters are WallpaperChooser objects; the second is used only to take its layout
    * inflater once, here.
    */
   WallpaperAdapter(WallpaperChooser chooser, WallpaperChooser context )
   {
      super();
      this.chooser = chooser;
      this.inflater = context.getLayoutInflater();
   }

   @Override
   public int getCount()
   {
      // Read on every call, so the count follows the live size of the chooser's list.
      return this.chooser.thumbs.size();
   }

   @Override
   public Object getItem( int position )
   {
      // Returns the boxed position, not the resource id.
      return position;
   }

   @Override
   public long getItemId( int position )
   {
      return (long)position;
   }

   @Override
   public View getView( int position, View convertView, ViewGroup parent )
   {
      ImageView imageView;
      if ( convertView == null )
      {
         // The parent supplies layout params, but the view is not attached here; the adapter view
         // adds it.
         imageView = (ImageView)this.inflater.inflate( R.layout.wallpaper_item, parent, false );
      }
      else
      {
         // A recycled view is cast directly, since this method only ever returns ImageViews.
         imageView = (ImageView)convertView;
      }

      int resId = this.chooser.thumbs.get(position).intValue();
      imageView.setImageResource(resId);
      Drawable drawable = imageView.getDrawable();
      // Without a drawable the error is logged, and the view is returned with no image.
      if(drawable != null)
         drawable.setDither(true);
      else
         Logger.error("LAUNCHER", "Error decoding thumbnail resId=" + resId + " for wallpaper #" + position);

      return imageView;
   }
}
