/*
 * Serves the guide's images to a Gallery. The count is the array length, each item is its drawable
 * resource id, each item id is the position, and each view is an ImageView that fills the gallery.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The guide's pages: one full-size image each.
 */
class GuidedGalleryAdapter extends BaseAdapter {
    private final GuidedFollower activity;
    private final Context context;
    /**
     * Drawable resource ids, one per page, in display order.
     */
    private final int[] images;

    GuidedGalleryAdapter(GuidedFollower activity, Context context, int[] images) {
        this.activity = activity;
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused; any other convertView, or null, gets a new view.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setImageResource(images[position]);
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // Gallery's own LayoutParams are set, with match_parent, so each page is as large as the
        // gallery.
        view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
