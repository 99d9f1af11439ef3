/*
 * Feeds a grid of bitmaps loaded once from the theme settings into a list in the constructor.
 * Positions go through the activity's adjustIndex, so one extra leading cell can appear and map to
 * no bitmap. The click listener reads the same adjustIndex to report the chosen index.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme's icon backgrounds, one a cell; while none is chosen, an empty first cell stands for
 * no background.
 */
class IconBackgroundAdapter extends BaseAdapter {
    private final IosLikeIconBackgroundActivity activity;
    private final Context context;
    private final List backgrounds = new ArrayList();

    IconBackgroundAdapter(IosLikeIconBackgroundActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        activity.appSettings.loadThemeItems(backgrounds);
    }

    @Override
    public int getCount() {
        // When adjustIndex maps position 0 below zero, one extra cell is counted. For example,
        // three backgrounds then give four cells.
        return backgrounds.size() + (activity.adjustIndex(0) < 0 ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        int index = activity.adjustIndex(position);
        // A negative index is the empty cell. Its null item makes getView clear the recycled
        // image.
        return index < 0 ? null : backgrounds.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled cell is reused as is, so each call must set the image, including to null.
        ImageView cell = view != null ? (ImageView) view : new ImageView(context);
        cell.setImageBitmap((Bitmap) getItem(position));
        return cell;
    }
}
