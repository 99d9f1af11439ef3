/*
 * Backs a grid with the activity's currentIcons list, which is read on every call, so changes
 * appear after notifyDataSetChanged. Each cell is a plain ImageView showing the Bitmap at its
 * position, and item ids are just positions.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The current theme's icons (IosLikeIconCurrentThemeActivity.currentIcons), one a cell.
 */
class CurrentThemeIconAdapter extends BaseAdapter {
    private final IosLikeIconCurrentThemeActivity activity;
    private final Context context;

    CurrentThemeIconAdapter(IosLikeIconCurrentThemeActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        return activity.currentIcons.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.currentIcons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is cast straight to ImageView, so the grid must not pass in any other
        // view type. New cells get no size or scale type here.
        ImageView cell = view != null ? (ImageView) view : new ImageView(context);
        // The cast requires every element of currentIcons to be a Bitmap.
        cell.setImageBitmap((Bitmap) activity.currentIcons.get(position));
        return cell;
    }
}
