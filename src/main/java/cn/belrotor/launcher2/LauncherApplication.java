/*
 * Sets up the launcher process and stays the hub for shared state. In the launcher's own process,
 * onCreate loads the icon cache and the theme, installs the crash handler, prepares the custom
 * icon table and builds LauncherModel with its receivers and favorites observer. It then starts
 * the first-run data tasks or the updater. bindLauncher links a Launcher to the model. The icon
 * methods load bitmaps through the AppSettings provider under bitmapLock and attach theme data to
 * the item. The launch state decides which screen a crash opens.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import cn.belrotor.theme.AppSettings;
import cn.belrotor.icons.ThemeIconUtils;
import cn.belrotor.fmquicksearch.QsbApplicationWrapper;
import cn.belrotor.launcher2.apkinstaller.ApkInstallReceiver;
import cn.belrotor.launcher2.util.BitmapScaler;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.hub.NoticeManager;
import cn.belrotor.launcher2.util.PrefsUtils;
import cn.belrotor.lib.IconManager;
import cn.belrotor.lib.IconRenderer;
import cn.belrotor.lib.IconRule;
import cn.belrotor.theme.manager.core.ThemeManager;
import cn.belrotor.update.DataUpdateTask;
import mobi.espier.updater.Updater;

import java.util.ArrayList;
import java.util.List;

import mobi.espier.launcher6.R;

/**
 * Extension of Application that keeps a singleton reference to
 * {@link LauncherModel}.
 */
public class LauncherApplication extends QsbApplicationWrapper implements Thread.UncaughtExceptionHandler{
    /**
     * onCreate sets the state to 0, and getLaunchState turns 2 into 3 after five minutes.
     * uncaughtException acts only on 2 and 3.
     */
    public static int launchState = 0;
    /**
     * Set when the class is first loaded, so elapsed time counts from then, not from onCreate.
     */
    private static long startUptime = SystemClock.uptimeMillis();
    private LauncherCallbacks callbacks;
    public boolean themeApplied;
    private ApkInstallReceiver apkInstallReceiver;
    private Launcher launcher;
    public static boolean useThemeIcons = true;
    /**
     * null while theme icons are in use. Otherwise it names the theme that selects the custom icon
     * table.
     */
    public static String customIconTheme = null;
    public LauncherModel model;
    private Updater updater = null;
    /**
     * Makes each icon load and its applyIconTheme call run as one step, one thread at a time.
     */
    private final Object bitmapLock = new Object();
    /**
     * Stays null until startBackgroundTasks calls createHandler. startUpdates picks its path by
     * checking it.
     */
    private Handler handler = null;
    UDAlarmSubmitService alarmSubmitService;

	
    /**
     * Created only when onCreate runs in the launcher's own process.
     */
    private List activities = null;
    
    public static  String buildLogBuilder;
    public static  String buildTime;
    private static final String TAG = LauncherApplication.class.getName();

	private static long getElapsedSinceStart() {
		return SystemClock.uptimeMillis() - startUptime;
	}
	
	public static int getLaunchState() {
		// State 2 turns into state 3 once five minutes have passed since start
		if (launchState == 2 && getElapsedSinceStart() > 300000L) {
			setLaunchState(3);
		}
		return launchState;
	}
	
	public static void setLaunchState(int state) {
		launchState = state;
	}
    
    private final ContentObserver contentObserver
            = new ItemsObserver(this, new Handler());

    private static IconCache iconCache;
    private static AppSettings iconProvider;
    public static IconCache getIconCache() {
        return iconCache;
    }
    /**
     * For example, null or "" gives "customicon", and "dark" gives "customicon_dark".
     */
    private static String customIconName(String theme){
        if(theme==null || theme.length()<1){
            return "customicon";
        }
        return "customicon_" + theme;
    }
    @Override
    @SuppressWarnings("unchecked")
	public void onCreate() {
        super.onCreate();
        // Other processes of this package stop here after super.onCreate, leaving the icon cache,
        // the model and the receivers unset.
        if(!(this.getPackageName()).equals(BitmapScaler.getProcessName(this)))
			return;
        
        buildLogBuilder = this.getString(R.string.auto_build_log_bulder);
        buildTime = this.getString(R.string.auto_build_log_time);
        activities  = new ArrayList<Activity>(); 
        iconCache = IconCache.getInstance(this);
        IntentConstants.init(this);
        setLaunchState(0);

        // A crash is recorded in the log folder (IconManager), then offered a report or the revive screen.
        Thread.setDefaultUncaughtExceptionHandler(this);
        // 预加载图标缓存。
        IconManager.getInstance().preload(this);
                     
        DeviceConfig deviceConfig = DeviceConfig.getInstance(this);
        iconProvider = new AppSettings(this, deviceConfig.iconCellSize);
        
        AppSettings.setOriginIcons(getResources(), R.array.espier_theme_origion_icon);
        // The theme is applied before BitmapScaler.init and before useThemeIcons is read from the
        // provider.
        themeApplied = ThemeManager.applyTheme(this, iconProvider, DeviceConfig.getInstance(this).customDefaultThemePackage);
        
		BitmapScaler.init(this);
        useThemeIcons = iconProvider.useThemeIcons();
        
        if (useThemeIcons) {
        	customIconTheme = null;
        } else {
        	customIconTheme = iconProvider.getCustomIconTheme();
        }

        boolean customIconPrepared = false;

        // isThemeEnabled reads iconProvider, so this check has to come after the provider is
        // created above.
        if (isThemeEnabled()) {
            String iconName = customIconName(customIconTheme);
            // Falls back to opening the database directly when the provider has not opened it yet;
            // that helper is closed once the table is checked.
            SQLiteDatabase db = LauncherProvider.getDatabase();
            LauncherDatabaseHelper dbHelper = null;
            if (db == null) {
                dbHelper = new LauncherDatabaseHelper(this);
                db = dbHelper.getWritableDatabase();
            }
            // The table name is set before the existence check, whichever branch follows.
            CustomIconColumns.setTableName(iconName);

            // Init customize icon to avoid caching theme icon

            if (useThemeIcons) {
                customIconPrepared = true;// No need to extract theme icon.
            } else if (LauncherProvider.tableExists(db, iconName)) {
                customIconPrepared = true;
            }
            if (!customIconPrepared) {
                // A failed creation leaves the flag false, and LauncherCallbacks receives it as
                // is.
                customIconPrepared = LauncherProvider.createTable(db, iconName);
            }
            if (dbHelper != null) {
                // Closes only a helper opened here, never the provider's own database.
                dbHelper.close();
            }
        }

        callbacks = new LauncherCallbacks(this, customIconPrepared);
        model = new LauncherModel(this, callbacks);

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // With the package scheme, this filter matches only intents that carry a package: URI. The
        // second filter registers actions that have no such data.
        filter.addDataScheme("package");
        registerReceiver(model, filter);
        apkInstallReceiver = new ApkInstallReceiver();
        // The install receiver gets the same package filter as the model, but not the second one.
        registerReceiver(apkInstallReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(model, filter);
        
        // true also reports changes to URIs below favoritesUri.
        getContentResolver().registerContentObserver(FavoritesContract.favoritesUri, true, contentObserver);
        
       startBackgroundTasks();
    }
    
    protected void startUpdates() {
        if (null != handler) {
            // With a handler, the updater starts 8 seconds later through DelayedUpdateRunnable.
            // Without one, it starts at once.
            handler.postDelayed(new DelayedUpdateRunnable(this), 8000L);
        } else {
            startUpdater();
        }
    }
    
    /**
     * Updater
     */
    public void startUpdater() {
        updater = Updater.getInstance(this);
        updater.setCallback(new UpdateCallback(this));
        updater.start();
    }

    public Updater getUpdater() {
        return updater;
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        
        // Undoes the three registrations made in onCreate.
        unregisterReceiver(model);
        unregisterReceiver(apkInstallReceiver);
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * getLauncher returns null until this runs. Setting the callbacks before startLoader means the
     * loader's results reach this launcher.
     */
    LauncherModel bindLauncher(Launcher launcher) {
        this.launcher = launcher;
        model.setCallbacks(launcher);
        model.startLoader(launcher, true);
        return model;
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public LauncherModel getLauncherModel() {
        return model;
    }

    public IconCache getDataManager() {
        return model.getModelDb();
    }

    public LauncherCallbacks getCallbacks() {
        return callbacks;
    }

    public ApkInstallReceiver getApkInstallReceiver() {
        return apkInstallReceiver;
    }
    
    /**
     * A crash within five minutes of the launcher's start (launch state 2) opens the revive screen;
     * a later one (3) the crash report, unless its box was unticked (excep_prompt). The process ends.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Toast.makeText(this, "Some Error", Toast.LENGTH_SHORT).show();
        int state = getLaunchState();
        // States other than 2 and 3, or state 3 with excep_prompt off, open no screen before the
        // process is killed.
        Intent intent = null;
        if (state == 2) {
            intent = new Intent(this, LauncherRevive.class);
        } else if (state == 3 && getSharedPreferences("settings", MODE_PRIVATE).getBoolean("excep_prompt", true)) {
            intent = new Intent(this, ExceptionActivity.class);
        }
        if (intent != null) {
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    public AppSettings getIconProvider() {
        return iconProvider;
    }
    
    private void applyIconTheme(AtomItemInfo iconInfo, ComponentName c) {
    	String theme = null;
    	IconRule iconRule = IconRule.getCurrent();
    	if (iconInfo == null) {
    		return;
    	}
    	if (c == null) {
    		c = iconInfo.getIntent().getComponent();
    	}
    	String path = ThemeIconUtils.getIconPath(c);
    	
    	if (isThemeEnabled()) {
    		if (iconInfo.getThemeIcon() != null) {
    			// An item that already has a theme icon is left alone, so loading it again does
    			// not redo the theming.
    			return;
    		}
    		// With neither a current rule nor an icon path, no theme icon is loaded.
    		if (iconRule != null || path !=null) {
    			if (path != null) {
    				theme = "theme://" + path;
    			}
    			
    			iconInfo.loadThemeIcon(this, iconRule, theme);
    		}
    	} else {
    		if (path != null) {
    			theme = "theme://" + path;
    		}
    		iconInfo.setThemeUri(theme);
    	}
    }
    
    public Bitmap getResourceIcon(int resourceId, AtomItemInfo iconInfo) {
    	synchronized (bitmapLock) {
        	Bitmap iconBmp = iconProvider.loadResourceIcon(resourceId);
        	applyIconTheme(iconInfo, null);
            return iconBmp;
    	}
    }
    
    public Bitmap themeBitmap(final Bitmap iconBmp, int index, int color, AtomItemInfo iconInfo) {
    	// A null input returns null without touching the item.
    	if (iconBmp == null) {
    		return null;
    	}
    	synchronized (bitmapLock) {
    		Bitmap bmp = iconProvider.themeBitmap(iconBmp, index, color);
    		applyIconTheme(iconInfo, null);
    		return bmp;
    	}
    }
    
    public Bitmap themeDrawable(final Drawable drawable,int index, int color, AtomItemInfo iconInfo) {
    	if (drawable == null) {
    		return null;
    	}
    	synchronized (bitmapLock) {
    		Bitmap bmp = iconProvider.themeDrawable(drawable, index, color);
    		applyIconTheme(iconInfo, null);
    		return bmp;
    	}
    }
    public Bitmap getComponentIcon(ComponentName o, AtomItemInfo iconInfo) {
    	synchronized (bitmapLock) {
        	Bitmap iconBmp = iconProvider.loadComponentIcon(o);
        	applyIconTheme(iconInfo, o);
            return iconBmp;
    	}
    }
    public Bitmap getIconById(int id, AtomItemInfo iconInfo) {
    	synchronized (bitmapLock) {
        	Bitmap iconBmp = iconProvider.loadIconById(id);
        	applyIconTheme(iconInfo, null);
            return iconBmp;
    	}
    }
    
    public Bitmap getComponentResourceIcon(int resourceId, AtomItemInfo iconInfo, ComponentName c) {
    	synchronized (bitmapLock) {
        	Bitmap iconBmp = iconProvider.loadComponentResourceIcon(resourceId);
    		applyIconTheme(iconInfo, c);
            return iconBmp;
    	}
    }

    private void startBackgroundTasks() {
        createHandler();  
        String channel = ChannelUtils.getChannelId(this); 

        // The "data" task runs on every start until UAInitialUpdated is set. The "shortcut" task
        // runs until IMHInitialUpdated is set, and only after that does this method start the
        // updater.
        if (!PrefsUtils.getInstance(this).getBoolean("UAInitialUpdated", false)) {
            new DataUpdateTask(this, handler, "data", channel).execute(new NoticeManager(this).getSyncToken());
        }
        if (!PrefsUtils.getInstance(this).getBoolean("IMHInitialUpdated", false)) {
            new DataUpdateTask(this, handler, "shortcut", channel).execute();
        }  else {
            startUpdates();
        }
    }
    
    private void createHandler() {
        // Must run before the update tasks and startUpdates, which both use handler.
        handler = new UpdateHandler(this, new UpdateHandlerCallback(this));
    }



    
    public static boolean isThemeEnabled() {
    	// Static, but it relies on iconProvider, which is set only in onCreate.
    	return iconProvider.isThemeEnabled();
    }

    /**
     * With custom icons, the rule is applied, together with the provider's rule, only when the
     * theme is enabled; otherwise the bitmap comes back unchanged. With theme icons, the rule is
     * always applied, in the third position with a null second argument.
     */
    public static Bitmap applyIconRule(Bitmap icon,IconRule rule) {
    	Bitmap iconBmp=icon;
    	if (!useThemeIcons) {
    		if (iconProvider.isThemeEnabled()) {
            	iconBmp = IconRenderer.getInstance().applyRule(iconBmp, rule, iconProvider.getIconRule());
            }
    	}else{
    		iconBmp = IconRenderer.getInstance().applyRule(iconBmp, null, rule);
    	}
    	return iconBmp;
    	
    }
    
    public void registerActivity(Activity a) { 
    	// A non-empty list skips activities already in it. The first add needs no check because an
    	// empty list cannot hold a duplicate.
    	if (null != activities && activities.size() > 0) {
            if (!activities.contains(a)) {
            	activities.add(a);
            }
    	} else {
        	activities.add(a);
    	}
    }
    public int getIconIndex(String resName) {
        return iconProvider.getIconIndex(resName);
    }

    /**
     * Finishes every registered activity but leaves them in the list.
     */
    public void finishActivities() {
    	int size = activities.size();
    	for (int i = 0; i < size; i++) {	
    		Activity a = (Activity) activities.get(i);
    		a.finish();
        }
    }
    
    public void setAlarmSubmitService(UDAlarmSubmitService alarmSubmitService) {
        this.alarmSubmitService = alarmSubmitService;
    }
}
