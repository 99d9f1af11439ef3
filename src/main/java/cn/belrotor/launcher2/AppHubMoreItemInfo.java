/*
 * A shortcut item for a fixed app-hub entry. Its icon is built from a bundled drawable, themed,
 * and then stored in the icon cache. Its title is set again from a string resource each time the
 * item is restored from a cursor.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cn.belrotor.launcher2.cache.IconCache;

import mobi.espier.launcher6.R;

public class AppHubMoreItemInfo extends CustomShortcutInfo 
{
	public AppHubMoreItemInfo(Intent intent) 
	{
		super(intent);
	}

    public AppHubMoreItemInfo(ContentValues data)
    {
    	super(data);
    }

	@Override
	public void restoreFromCursor(LauncherApplication application, Cursor c, ContentValues values){
		super.restoreFromCursor(application, c, values);
		// Runs after the base restore, so the resource string is the title that is left on the
		// item.
		setHubTitle(application);
	}
	
    @Override
    public Bitmap getIcon(LauncherApplication application, IconCache iconCache) {
        // The cache is checked first. Only on a miss is the drawable themed, keyed by the hash of
        // the intent's URI, and a non-null result is cached for later calls.
        Bitmap bitmap = iconCache.getCachedBitmap(this);
        if (bitmap == null) {
            final Drawable drawable = application.getResources().getDrawable(R.drawable.icon_apphub_more);
            if(drawable!=null)
            {
            	bitmap= application.themeDrawable(drawable, intent.toUri(0).hashCode(), 0, null);
            	if(bitmap!=null)
            		iconCache.cacheIcon(this, bitmap);
            }
        }
        return bitmap;
    }
	
    @Override
    public Bitmap loadIcon(LauncherApplication application, IconCache iconCache) {
        // No bitmap is loaded here; getIcon builds the icon itself.
        return null;
    }
    
    private void setHubTitle(LauncherApplication application)
    {
    	 Launcher launcher = application.getLauncher();
    	 // Uses the launcher's resources when a launcher exists, and otherwise the application's.
    	 setTitle((launcher != null ? launcher : application).getResources().getString(R.string.hub_app_more));
    }

}
