package cn.belrotor.launcher2;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.IOException;
import java.util.ArrayList;

import cn.belrotor.launcher2.util.Logger;
import mobi.espier.launcher6.R;

/**
 * The app's own wallpapers (array wallpapers), offered to the set-wallpaper chooser: a tap sets
 * the picked one as the wallpaper.
 */
public class WallpaperChooser extends Activity implements AdapterView.OnItemClickListener {
    /** Drawable ids of the thumbnails, which are also the wallpapers. */
    final ArrayList<Integer> thumbs = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.wallpaper_chooser_title);
        TypedArray wallpapers = getResources().obtainTypedArray(R.array.wallpapers);
        for (int i = 0; i < wallpapers.length(); i++) {
            thumbs.add(wallpapers.getResourceId(i, 0));
        }
        wallpapers.recycle();
        setContentView(R.layout.wallpaper_chooser);
        GridView grid = (GridView) findViewById(R.id.wallpaper_grid);
        grid.setAdapter(new WallpaperAdapter(this, this));
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            WallpaperManager.getInstance(this).setResource(thumbs.get(position));
            setResult(RESULT_OK);
        } catch (IOException e) {
            Logger.error("LAUNCHER", "Failed to set wallpaper", e);
        }
        finish();
    }
}
