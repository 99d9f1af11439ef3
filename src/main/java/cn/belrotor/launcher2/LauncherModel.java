/*
 * Keeps the launcher's item model and writes item positions to the favorites content provider,
 * using two background HandlerThreads: a database thread for posted insert, update, move and
 * delete tasks, and a loader thread for LoaderTask and ModelTask runs. Package, external-storage
 * and date broadcasts reach onReceive and become ModelTasks posted to the loader thread, while
 * connectivity changes add a TaskQueue entry. startLoader, startRefresh and restoreBackup replace
 * currentLoader under lock, stopping the previous loader before posting the new one. The static
 * app, callbacks and reloadNeeded fields are shared by every instance, and the constructor sets
 * the first two.
 */
package cn.belrotor.launcher2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import cn.belrotor.launcher2.apphub.AppHubManager;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.model.ModelCallbacks;
import cn.belrotor.launcher2.ui.ios.WidgetLevels;
import cn.belrotor.launcher2.util.BitmapScaler;
import cn.belrotor.launcher2.util.HotWordsProvider;
import cn.belrotor.launcher2.util.Logger;
import cn.belrotor.launcher2.util.NetworkUtil;
import cn.belrotor.launcher2.util.PrefsUtils;
import mobi.espier.launcher6.R;
import mobi.espier.launchercommon.plugin.PluginService;

/**
 * Maintains in-memory state of the Launcher and provides APIs for updating the database state
 * for the Launcher.
 */
public class LauncherModel extends BroadcastReceiver implements ModelCallbacks {
    public static boolean sInitialized = false;

    /**
     * Assigned by the constructor; addItemToDb, addItem and deleteItem use these statics, so an
     * instance must have been constructed before they run.
     */
    static LauncherApplication app;
    static LauncherCallbacks callbacks = null;
    static boolean reloadNeeded = true;

    /**
     * The database thread is started in the static block below before its Handler is built,
     * because a HandlerThread's getLooper returns null for a thread that has not been started.
     */
    private static final HandlerThread dbThread = new HandlerThread("launcher-db");
    static final Handler dbHandler;
    static {
        dbThread.start();
        dbHandler = new Handler(dbThread.getLooper());
    }

    /**
     * Static initializers run in textual order, so the block below starts this thread before the
     * loaderHandler initializer calls getLooper.
     */
    private static final HandlerThread loaderThread = new HandlerThread("launcher-loader");
    static {
        loaderThread.start();
    }
    private static final Handler loaderHandler = new Handler(loaderThread.getLooper());

    /**
     * Modes handed to LoaderTask: startLoader passes modeNormal, startRefresh modeRefresh,
     * restoreBackup modeRestore, and loadSilently modeSilent.
     */
    private static int modeNormal = 0;
    static int modeRefresh = 1;
    static int modeRestore = 2;
    static int modeUnbind = 4;
    static int modeSilent = 5;

    /** Language of the default locale, updated by {@link #refreshLanguage()}. */
    public static String language = "";

    static final Collator collator = Collator.getInstance();
    public static final Comparator itemComparator = new ItemComparator();

    /**
     * Keeps only the language code of the default locale, e.g. "zh" for a zh_CN locale, without
     * the country.
     */
    public static void refreshLanguage() {
        language = Locale.getDefault().getLanguage();
    }

    /**
     * Handler.post wraps each Runnable in a message whose what is 0, so this reports whether any
     * posted database task, including a delayed one, is still queued.
     */
    static boolean hasPendingDbWork(){
        return dbHandler.hasMessages(0);
    }

    final AllAppsWorker allAppsWorker;

    /**
     * Tasks posted here run one at a time on the database thread, in the order they were posted.
     */
    static void postToDb(Runnable task)
    {
    	dbHandler.post(task);
    }

    /**
     * Pending posted tasks are dropped first so that writes still queued cannot put rows back
     * after the delete. The selection removes every row whose screen is at least -2000, and the
     * no-notify URI is used for the delete.
     */
    public static void clearWorkspace(Context context, boolean resetDatabase) {
        final ContentResolver cr = context.getContentResolver();
        dbHandler.removeMessages(0);
        cr.delete(FavoritesContract.favoritesUriNoNotify, "screen>=-2000", null);

        if (resetDatabase)
            IconCache.getInstance(null).clear();
    }

    /**
     * Synchronizing on the class serializes inserts from any thread. callbacks.itemAdded is told
     * about the item before the insert, so the item does not yet carry its new id at that point.
     * The id is taken from the second path segment of the returned URI, e.g. ".../favorites/42"
     * gives segments ["favorites","42"] and id 42. If insert returns null the id is left as it
     * was.
     */
    static void addItemToDb(Context context, final ItemInfo item, boolean notify) {
        synchronized (LauncherModel.class) {
        ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();
        if(item instanceof AtomItemInfo){
            callbacks.itemAdded((AtomItemInfo)item);
        }
        item.writeValues(values, item.getContainer(), item.getScreen(), item.getCell());

        final Uri result = cr.insert(
                notify ? FavoritesContract.favoritesUri : FavoritesContract.favoritesUriNoNotify,
                values);

        if (result != null) {
            item.setId(Integer.parseInt(result.getPathSegments().get(1)));
        }

	    }
    }

    /**
     * Uses the static application context set by the constructor and stores the item's current
     * container, screen and cell.
     */
    public static void addItem(ItemInfo item) {
        saveItemPosition(app, item);
    }

    /**
     * Container, screen and cell are read here on the caller's thread, so the task writes these
     * values even if the item changes before the database thread runs it.
     */
    public static void saveItemPosition(Context context,ItemInfo item) {
        long container = item.getContainer();
        int screen = item.getScreen();
        int cell = item.getCell();
        dbHandler.post(new SaveItemPositionTask(context, item, container, screen, cell));
    }

    /**
     * Any exception, such as the one raised when the blob is null and data.length is read, is
     * swallowed and null is returned; an undecodable blob also yields null from decodeByteArray.
     */
    @Override
    public Bitmap decodeIconBlob(Cursor c,int idx){
        Bitmap icon = null;
        try {
            byte[] data = c.getBlob(idx);
            icon = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
        }
        return icon;
    }


    /**
     * Load icon from database by its id.
     *
     * @param id
     * @return the icon for record which matches given icon, null if not found
     */
    @Override
    public Bitmap loadIconById(long id) {
        // Returns null when no row has that _id, closing the cursor first. A missing "icon" column
        // makes getColumnIndexOrThrow throw outside the try, while decode failures give null.
        Bitmap icon = null;
        Cursor c = null;
        String idStr = String.valueOf(id);
        String[] whereArgs = new String[] {idStr};

        final ContentResolver cr = app.getContentResolver();
        c = cr.query(FavoritesContract.favoritesUri, null, "_id=?", whereArgs, null);
        if (!c.moveToFirst()) {
            c.close();
            return icon;
        }
        
        byte[] data = c.getBlob(c.getColumnIndexOrThrow("icon"));
        try {
            icon = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
        }
        c.close();
        return icon;
    }

    @Override
    public void updateItemDelayed(ItemInfo item, ContentValues values,
                                  long delay) {

        // Runs on the database thread after delay milliseconds, so an update posted later without
        // a delay can reach the database first.
        dbHandler.postDelayed(new UpdateItemDelayedTask(this,item, values,item), delay);

    }

    @Override
    public void updateItem(ItemInfo item, ContentValues values) {
        // Queued behind earlier database tasks, so it applies after any insert or move already
        // posted for the same item.
        dbHandler.post(new UpdateItemTask(this,item, values));
    }

    /**
     * Moves an item in the DB to the given container, screen and cell.
     */
    static void updateItemLocation(
            Context context, final ItemInfo itemInfo, final long container, final int screen, final int cell) {
    	// Runs on the calling thread rather than the database thread. Container, screen and cell
    	// come from the arguments, not from the item, so the row can be moved to a place the
    	// in-memory item does not yet reflect.
    	ContentValues values = new ContentValues();
        final ContentResolver resolver = context.getContentResolver();
        
        itemInfo.writeValues(values, container, screen, cell);
        final Uri uri = FavoritesContract.getFavoriteUri(itemInfo.getId(), false);
        resolver.update(uri, values, null, null);
    }

    /**
     * Removes the specified item from the database
     */
    @Override
    public void deleteItem(final Context context, final ItemInfo item) {
            // The delete itself is queued on the database thread, but callbacks.itemDeleted runs
            // at once on the caller's thread, so listeners hear of the removal before the row is
            // gone.
            final ContentResolver cr = context.getContentResolver();
            final Uri uri = FavoritesContract.getFavoriteUri(item.getId(), false);
            dbHandler.post(new DeleteItemTask(this, cr, uri));
            if(item instanceof AtomItemInfo){
                LauncherModel.callbacks.itemDeleted((AtomItemInfo) item);
        }
    }

    /** Identifies a particular BindCallbacks object */
    WeakReference<BindCallbacks> callbacksRef;
    /**
     * Set this as the current Launcher activity object for the loader.
     */
    public void setCallbacks(BindCallbacks c) {
        // Taken under lock so startLoader, startRefresh and restoreBackup see either the old or
        // the new reference, never a half-done change.
        synchronized (lock) {
            callbacksRef = new WeakReference<BindCallbacks>(c);
        }
    }
    /**
     * Guards callbacksRef and currentLoader.
     */
    final Object lock = new Object();
    /**
     * The latest loader posted by startLoader, startRefresh or restoreBackup; each stops the
     * previous one before replacing it.
     */
    LoaderTask currentLoader;

    boolean allAppsLoaded;

    boolean needsReload;

    /**
     * Receives bind, title, icon and network tasks from this class; entries are only added here.
     */
    final TaskQueue taskQueue=new TaskQueue();

    /**
     * Null until setPluginService is called; onReceive checks it before each plugin call.
     */
    private PluginService pluginService;

    /**
     * Reads callbacksRef without a null check, so setCallbacks must have been called first; when
     * the callbacks have been collected the widget is silently not bound.
     */
    public void bindAppWidget(LauncherAppWidgetInfo item) {
        BindCallbacks cb = callbacksRef.get();
        if (cb != null) {
            taskQueue.add(new BindWidgetTask(this, cb, item));
        }
    }

    /**
     * Same rule as bindAppWidget: needs setCallbacks first and drops the shortcut when the
     * callbacks are gone.
     */
    public void bindShortcut(ShortcutInfo item) {
        BindCallbacks cb = callbacksRef.get();
        if (cb != null) {
            taskQueue.add(new BindShortcutTask(this, cb, item));
        }
    }

    @Override
    public void updateItemTitle(ItemInfo info, String title) {
        taskQueue.add(new UpdateItemTitleTask(this, info, title));

    }

    @Override
    public void enqueueTask(IconDrawable iconDrawable) {
        taskQueue.add(new InvalidateIconTask(this, iconDrawable));
    }

    /**
     * Returns the same IconCache instance that the constructor fetched and registered this model
     * with.
     */
    public IconCache getModelDb() {
        return dataStore;
    }

    public static Handler getDbHandler() {
        return dbHandler;
    }

    public void setPluginService(PluginService pluginService) {
        this.pluginService = pluginService;
    }

    /** Marks the model as needing a full reload. */
    public void resetLoaderState() {
        // reloadNeeded is static, so this marks every model instance for reload, while allAppsLoaded and
        // needsReload belong to this instance only.
        reloadNeeded = true;
        // Cleared so the next load treats all apps as unloaded.
        allAppsLoaded = false;
        needsReload = false;
    }

    final IconCache dataStore ;

    /**
     * Overwrites the static app and callbacks, so the most recently constructed model is the one
     * the static methods use. Registering this instance with the IconCache lets the cache call
     * back through ModelCallbacks. setThreadPriority applies to the thread running this
     * constructor, not to the loader or database thread.
     */
    LauncherModel(LauncherApplication app,LauncherCallbacks callbacks) {

        LauncherModel.app = app;
        dataStore = IconCache.getInstance(app);
        dataStore.setModelCallbacks(this);
        allAppsWorker = new AllAppsWorker(dataStore);
	    
    	LauncherModel.callbacks=callbacks;
    	// set configuration info for loading thread
    	Resources res = app.getResources();
    	allAppsBatchDelay = res.getInteger(R.integer.config_allAppsBatchLoadDelay);
        allAppsBatchSize = res.getInteger(R.integer.config_allAppsBatchSize);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
    }

    /**
     * Packages reported by the last ACTION_EXTERNAL_APPLICATIONS_AVAILABLE/_UNAVAILABLE broadcast.
     */
    private volatile String[] changedPackages = null;
    private volatile boolean externalUnavailable = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action=intent.getAction();
        // Uses the launcher as context when one is set, otherwise the broadcast context.
        final AppHubManager hubManager = AppHubManager.getInstance(launcher == null ? context : launcher, launcher);

        boolean refresh = true;

        if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action) || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // Package broadcasts carry a package: URI, so the scheme-specific part is the bare
            // package name.
            final String packageName = intent.getData().getSchemeSpecificPart();
            final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            refreshPackageCache(context, hubManager, packageName);

            // The hub cache check above runs before this guard, so it also sees an empty or null
            // name.
            if (packageName == null || packageName.length() == 0) {
                // they sent us a bad intent
                return;
            }	
            // op codes posted to the loader: 1 for a new install, 2 for a change or update, 3 for
            // a real removal, and 0 for nothing. An app update sends REMOVED with replacing set
            // (op 0, nothing posted) and then ADDED with replacing set (op 2), so the app is
            // updated rather than removed and re-added.
            int op;
            ChannelUtils statistics;
            // Reuses the launcher's statistics object when there is one; otherwise a new one is
            // created and initialized with the base context.
            if(app.getLauncher()!=null){
            	statistics =app.getLauncher().getStatistics();
            }else{
            	statistics=null;
            }
            if(statistics==null){
            	statistics=new ChannelUtils();
            	statistics.init(app.getBaseContext());
            }
	
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                statistics.reportUpdate("na", packageName);
                op = 2;
            } else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
                statistics.reportRemove("na", packageName);
                if (!replacing) {
                    op = 3;
                } else {
                    op = 0;
                }
                // if the plugin is removed, just disable it
                final PrefsUtils toggles = PrefsUtils.getInstance(context, "plugin_toggle");
                if(pluginService!=null) {
                    try {
                        if (packageName.equals("mobi.espier.launchercommon.plugin.plugin.notification")) {
                            if(Launcher.isUnreadEnabled()){
                                pluginService.setPluginState("mobi.espier.launchercommon.intent.action.plugin.UNREAD_MSG", 2);
                                UnreadInfo msginfo = UnreadInfo.fromService(pluginService);
                                UnreadManager.getInstance(context).update(msginfo);
                            }
                        } else if (packageName.equals("mobi.espier.launcher.plugin.back2lock")) {
                            pluginService.setPluginState("mobi.espier.launchercommon.intent.action.plugin.LOCK_SCREEN", 2);
                        } else if(packageName.startsWith("mobi.espier")){
                            toggles.remove("plugin_page_enable_" + packageName);
                            if(launcher!=null && packageName.matches("mobi.espier.launcher.plugin.notifications[a-zA-Z0-9]*")){
                                launcher.updateUnreadCounts();
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                if(!replacing){
                    statistics.reportInstall(packageName, packageName);
                    op=1;
                }else{
                    statistics.reportUpdate(packageName, packageName);
                    op=2;
                }
                // For added packages, the two known plugins are enabled only when the plugin
                // service reports them available; other packages with the prefix are passed to
                // Launcher.notifyPlugin with 3.
                if(pluginService!=null){
                    if(packageName.equals("mobi.espier.launchercommon.plugin.plugin.notification")){
                        if (Launcher.isUnreadEnabled() && pluginService.isPluginAvailable(packageName)){
                            try {
                                pluginService.setPluginEnabled("mobi.espier.launchercommon.intent.action.plugin.UNREAD_MSG",true, 1, null);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if(packageName.equals("mobi.espier.launcher.plugin.back2lock")){
                        if (pluginService.isPluginAvailable(packageName)){
                            try {
                                pluginService.setPluginEnabled("mobi.espier.launchercommon.intent.action.plugin.LOCK_SCREEN",true, 1, null);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if(packageName.startsWith("mobi.espier")){
                        Launcher.notifyPlugin(context, packageName, 3);
                    }
                }
            } else {
                op = 0;
            }
            // isPluginPackage also returns true for a null name, so plugin, theme and this
            // launcher's own package never reach the loader as model changes.
            if (op != 0 && !isPluginPackage(context, packageName)) {
                postToLoader(new ModelTask(this, op, new String[] { packageName }));
            }

        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            // First, schedule to add these apps back in.
            String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            // See changedPackages for why the array is cleared before the flag is set.
            changedPackages = null;
            externalUnavailable = false;
            changedPackages = packages;

            // Adds the returned apps at once and posts a follow-up task with op 5 to run 30000 ms
            // (30 s) later.
            postToLoader(new ModelTask(this, 1, packages));
            postToLoaderDelayed(new ModelTask(this, 5, null),30000);
            // callbacksRef is null-checked here because a broadcast can arrive before setCallbacks
            // is called.
            if(callbacksRef!=null) {
                BindCallbacks cb = callbacksRef.get();
                if (cb != null && cb.deferLoad()) {
                    refresh = false;
                }
            }
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            // Schedule to remove these apps.
            String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);

            changedPackages = null;
            externalUnavailable = true;
            changedPackages = packages;

            // op 4 removes the packages that were on external storage; the list is kept so
            // rebindExternalApps can replay it.
            postToLoader(new ModelTask(this, 4, packages));

        } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {

            postToLoader(new ModelTask(this, 6, null));

        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

            // The reconcile task is queued only when callbacks have been set at least once;
            // whether they are still alive is not checked here.
            if (NetworkUtil.isNetworkAvailable(context)) {

                if(callbacksRef!=null) {
                    taskQueue.add(new NetworkReconcileTask(this));
                }

                if (BitmapScaler.shouldRefreshHotWords(launcher)) {
                    HotWordsProvider.getInstance(context).refresh();
                }
            }
        } else if (Intent.ACTION_WALLPAPER_CHANGED.equals(action) && launcher!=null) {
            launcher.closeFolderOrGarden();
        }
    }

    /**
     * The hub refresh starts only for packages that match the hub channel and are on its excluded
     * list; the refreshing flag is set before refresh is called.
     */
    private void refreshPackageCache(Context context, AppHubManager hubManager, String packageName) {
        if (hubManager.matchesChannel(context, packageName)) {
            if (hubManager.isExcluded(packageName)) {
                hubManager.setRefreshing(true);
                hubManager.refresh();
            }
        }
    }

    /**
     * Does nothing unless the theme is enabled; otherwise it refreshes every item whose bubble
     * settings key has widget level 2 and leaves the rest alone.
     */
    final void updateIosIcons(Context context) {
        if (LauncherApplication.isThemeEnabled()) {
            ArrayList<AtomItemInfo> shortcuts = dataStore.getAtomItems();
            for (int i = 0; i < shortcuts.size(); i++) {
                AtomItemInfo item = shortcuts.get(i);
                BubbleSettings bubbleSettings = item.getBubbleSettings();
                if (bubbleSettings != null && bubbleSettings.key != null) {
                    int widgetLevel = WidgetLevels.getLevel(bubbleSettings.key);
                    if (widgetLevel == 2) {
                        dataStore.refreshItem(item, true, true);
                    }
                }
            }
        }
    }

    void updateMatchingShortcuts(Context context,ArrayList<AtomItemInfo> pending){
        // Skips the work when there is nothing pending or bindPending is false.
        if(pending.size()<=0 || !bindPending){
            return;
        }

        ArrayList<AtomItemInfo> shortcuts = dataStore.getAtomItems();
        for(int i = 0;i<pending.size();i++){
            AtomItemInfo appInfo = pending.get(i);

            // Only the first shortcut whose intent component equals the pending app's component is
            // refreshed; further matches for the same app are left as they are.
            for(int j = 0;j<shortcuts.size();j++){
                AtomItemInfo item = shortcuts.get(j);
                ComponentName cmn = item.getIntent().getComponent();
                if(cmn!=null && cmn.equals(appInfo.getComponentName())){
                    dataStore.refreshItem(item, true, true);
                    break;
                }
            }
        }
    }

    /**
     * Only desktop items are checked; any other container is reported as reserved. A desktop item
     * fails when its screen is at or past Launcher.screenCount or its cell is outside cellColumns
     * times rowCount. The slot index is cellY*countX+cellX, and a free slot is marked with 1, so a
     * second call for the same cell returns false.
     */
    boolean tryReserveCell(final Integer[][] cellOccupied,
                                   long container,final int screen,
                                   int cell) {
        boolean reserved = true;
        if (container == IconCache.CONTAINER_DESKTOP) {
            // check if cell is vacant
            if (screen < Launcher.screenCount &&
                    cell <  (ScreenLayout.cellColumns * ScreenLayout.rowCount)) {
                int countX = CellLayout.getDefaultCellCount();
                int cellX = CellLayout.getColumnFromIndex(cell);
                int cellY = CellLayout.getRowFromIndex(cell);
                if(cellOccupied[screen][cellY*countX+cellX]!=null){
                    Logger.debug("Launcher.Model", "Error loading shortcut  into cell (" + screen + ":"
                            + cellX + "," + cellY + ") occupied by "
                            + cellOccupied[screen][cellY*countX+cellX]);
                    reserved = false;
                }else{
                    cellOccupied[screen][cellY*countX+cellX] = 1;
                }
            } else {
                reserved = false;
            }
        }
        return reserved;

    }

    /**
     * Replays the last external-storage broadcast: op 4 if it reported packages unavailable, op 1
     * otherwise, and nothing when no packages were recorded.
     */
    public void rebindExternalApps() {
    	if(changedPackages!=null && changedPackages.length>0){
            if(externalUnavailable) {
            	postToLoader(new ModelTask(this,4,changedPackages));
            }else{
            	postToLoader(new ModelTask(this,1,changedPackages));
            }
        }
    }

    /**
     * The app and loader caches are cleared even when no callbacks are bound, in which case no
     * loader is posted. If the old loader was still launching, the new one is forced to launching
     * too, so a launch in progress is not downgraded. The old task is stopped before the new one
     * is posted; the single loader thread runs the new one after the old one's run returns.
     */
    public void startLoader(Context context, boolean isLaunching) {
        AppUtils.reset();
        LoaderCache.clear();
        synchronized (lock) {
            if (callbacksRef != null && callbacksRef.get() != null) {
                LoaderTask oldTask = currentLoader;
                if (oldTask != null) {
                    if (oldTask.isLaunching()) {
                        isLaunching = true;
                    }
                    oldTask.stop();
                }
                currentLoader = new LoaderTask(this, context, isLaunching, modeNormal);
                loaderHandler.post(currentLoader);
            }
        }
    }

    /**
     * This task is not stored in currentLoader, so stopLoader and the start methods cannot stop
     * it, and it is posted whether or not callbacks are bound.
     */
    public void loadSilently(Context context) {
        LoaderTask task = new LoaderTask(this, context, modeSilent);
        loaderHandler.post(task);
    }

    public void stopLoader() {
        synchronized (lock) {
            if (currentLoader != null) {
                currentLoader.stop();
            }
        }
    }

    /**
     * Unlike startLoader, this never carries over the launching state and always passes false.
     */
    public void startRefresh(Context context) {
        synchronized (lock) {
            if (callbacksRef != null && callbacksRef.get() != null) {
                LoaderTask oldTask = currentLoader;
                if (oldTask != null) {
                    oldTask.stop();
                }
                currentLoader = new LoaderTask(this, context, false, modeRefresh);
                loaderHandler.post(currentLoader);
            }
        }
    }

    /**
     * The reload runs only when the restore added items; prepareReload is called on the live
     * callbacks before the restore loader is posted.
     */
    public void restoreBackup(Context context) {
        if (restoreFromBackup(context, "espier_launcher_backup")) {
            BackupHelper.onRestored(context);
            synchronized (lock) {
                if (callbacksRef != null && callbacksRef.get() != null) {
                    LoaderTask oldTask = currentLoader;
                    if (oldTask != null) {
                        oldTask.stop();
                    }
                    callbacksRef.get().prepareReload();
                    currentLoader = new LoaderTask(this, context, false, modeRestore);
                    loaderHandler.post(currentLoader);
                }
            }
        }
    }

    // Puts restored items back into their folders, or removes them when the folder is missing or full.
    private void restoreFolderItems(Context context, ArrayList items) {
        // Only items whose container is 0 or more are considered. Each is matched to the first
        // folder whose own container value equals the item's container; when that folder is full,
        // or no folder matches, the item is removed. Every folder is then written back through
        // updateFolder.
        ArrayList folders = dataStore.getFolders();
        for (ItemInfo info : (ArrayList<ItemInfo>) items) {
            if (info.getContainer() >= 0L) {
                boolean found = false;
                for (Object item : folders) {
                    FolderInfo folder = (FolderInfo) item;
                    if (folder.getContainer() != info.getContainer()) {
                        continue;
                    }
                    if (folder.isFull()) {
                        dataStore.removeItem(info);
                    } else {
                        folder.addItem((AtomItemInfo) info);
                    }
                    found = true;
                    break;
                }
                if (!found) {
                    dataStore.removeItem(info);
                }
            }
        }
        for (ItemInfo folder : (ArrayList<ItemInfo>) folders) {
            dataStore.updateFolder((FolderInfo) folder);
        }
    }

    private boolean restoreFromBackup(Context context, String name) {
        // The snapshot taken before the restore decides success: with 30 items before and 45
        // after, the 30 old items are removed and true is returned; with 30 after, nothing changes
        // and false is returned.
        ArrayList oldItems = dataStore.snapshotItems();
        BackupHelper.restore(context, name);
        if (dataStore.getItems().size() - oldItems.size() > 0) {
            for (ItemInfo info : (ArrayList<ItemInfo>) oldItems) {
                dataStore.removeItem(info);
            }
            // Walks the items in order and stops at the first custom shortcut whose intent action
            // contains the hub marker, or whose fixShortcutIntent call returns false; the action
            // check short-circuits, so hub shortcuts are never passed to fixShortcutIntent.
            for (ItemInfo info : (ArrayList<ItemInfo>) dataStore.getItems()) {
                if (info instanceof CustomShortcutInfo && (info.getIntent() != null
                        && info.getIntent().getAction().contains("mobi.espier.launcherbeta.hub")
                        || !fixShortcutIntent(context, (AtomItemInfo) info))) {
                    break;
                }
            }
            return true;
        }
        return false;
    }

    // Replaces outdated search and gallery shortcut intents with the current ones.
    private boolean fixShortcutIntent(Context context, AtomItemInfo info) {
        // Returns false for items with the manager action, and for hub-action items whose
        // container is negative; every other path returns true. The original intent is kept in a
        // local so its shortcut-type extra can be copied onto the replacement, and so it can be
        // put back if parsing the replacement URI fails.
        boolean result = false;
        Intent intent = info.getIntent();
        ArrayList apps = AppUtils.getAllApps(context);
        if (info.getIntent() != null
                && ("mobi.espier.launcher6.MANAGER".equals(info.getIntent().getAction())
                || IntentActions.hubAction.equals(info.getIntent().getAction()))) {
            if ("mobi.espier.launcher6.MANAGER".equals(info.getIntent().getAction()) || info.getContainer() < 0L) {
                return result;
            }
        } else {
            // A shortcut pointing at the plain web search URL gets a new VIEW intent with the same
            // shortcut-type extra.
            if (info.getIntent() != null && info.getIntent().getData() != null
                    && "http://www.google.com/search".equals(info.getIntent().getData().toString())) {
                try {
                    String shortcutType = intent.getStringExtra("mobi.espier.launcher.shortcut");
                    info.setIntent(Intent.parseUri("http://m.launcher.example#Intent;action=android.intent.action.VIEW;S.type=shortcut.browser.espier;end",
                            0));
                    info.getIntent().putExtra("mobi.espier.launcher.shortcut", shortcutType);
                } catch (URISyntaxException e) {
                    info.setIntent(intent);
                    e.printStackTrace();
                }
                for (Object item : apps) {
                    if (BitmapScaler.intentsMatch(info.getIntent(), ((AppListEntry) item).getIntent())) {
                        break;
                    }
                }
                return true;
            }
            // A shortcut whose intent serializes to the image GET_CONTENT form gets a VIEW intent
            // for the image directory instead, again keeping the shortcut-type extra.
            if (info.getIntent() != null && info.getIntent().toUri(0)
                    .equals("#Intent;action=android.intent.action.GET_CONTENT;category=android.intent.category.DEFAULT;type=image/*;end")) {
                try {
                    String shortcutType = intent.getStringExtra("mobi.espier.launcher.shortcut");
                    info.setIntent(Intent.parseUri("#Intent;action=android.intent.action.VIEW;category=android.intent.category.DEFAULT;type=vnd.android.cursor.dir/image;end",
                            0));
                    info.getIntent().putExtra("mobi.espier.launcher.shortcut", shortcutType);
                    for (Object item : apps) {
                        if (BitmapScaler.intentsMatch(info.getIntent(), ((AppListEntry) item).getIntent())) {
                            break;
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    info.setIntent(intent);
                }
                return true;
            }
        }
        return true;
    }

    /**
     * The loader thread is single, so a posted ModelTask runs after the LoaderTask or ModelTask in
     * front of it finishes.
     */
    void postToLoader(ModelTask task) {
        loaderHandler.post(task);
    }

    void postToLoaderDelayed(ModelTask task, int delay) {
        loaderHandler.postDelayed(task, delay);
    }

    public AtomItemInfo getShortcutInfo(PackageManager manager, Intent intent, Context context, CellInfo cellInfo) {
        AtomItemInfo info;
        // Returns null for an intent without a component. Otherwise the shortcut extra is set to
        // the ShortcutInfo class name, overwriting any value and changing the caller's intent.
        if (intent.getComponent() == null) {
            info = null;
        } else {
            if (!intent.hasExtra("mobi.espier.launcher.shortcut")) {
            }
            intent.putExtra("mobi.espier.launcher.shortcut", ShortcutInfo.class.getName());
            info = (AtomItemInfo) dataStore.createItem(intent);
            if (info != null) {
                info.setIcon(dataStore.getIcon(intent), false);
                // Container -1 marks the item as not yet placed anywhere.
                info.setActivity(intent.getComponent(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                info.setContainer(-1L);
            }
        }
        return info;
    }

    AtomItemInfo addShortcut(Context context, Intent intent, CellInfo cellInfo, boolean notify) {
        // Reads the standard shortcut-install extras; returns null when no item can be created for
        // the target intent.
        Intent shortcutIntent = intent.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        String name = intent.getStringExtra("android.intent.extra.shortcut.NAME");
        AtomItemInfo info = (AtomItemInfo) dataStore.createItem(shortcutIntent);
        if (info == null) {
            info = null;
        } else {
            info.setTitle(name);
            // The sender's icon (a bitmap, or a resource of its package) is stored with the row.
            Bitmap icon = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            Intent.ShortcutIconResource resource = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            // A bitmap icon takes precedence over an icon resource; the bitmap is stored as PNG
            // bytes, and PNG ignores the quality value 100.
            if (icon != null || resource != null) {
                IconData data = new IconData();
                if (icon != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                    data.iconType = IconData.TYPE_BITMAP;
                    data.icon = out.toByteArray();
                } else {
                    data.iconType = IconData.TYPE_RESOURCE;
                    data.iconPackage = resource.packageName;
                    data.iconResource = resource.resourceName;
                }
                info.setIconData(data);
            }
            // The item is placed on the desktop at the given screen and cell, and the insert is
            // queued on the database thread, so the returned item has no database id yet.
            info.setContainer(IconCache.CONTAINER_DESKTOP);
            info.setScreen(cellInfo.screen);
            info.setCellX(cellInfo.cellX);
            info.setCellY(cellInfo.cellY);
            dbHandler.post(new AddItemTask(this, context, info, notify));
        }
        return info;
    }

    FolderInfo addFolder(Context context, Intent intent, CellInfo cellInfo) {
        Intent shortcutIntent = intent.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        String name = intent.getStringExtra("android.intent.extra.shortcut.NAME");
        // The item created from the shortcut intent must be a FolderInfo, or the cast below throws
        // ClassCastException. Only the screen and cellX are copied from cellInfo here.
        ItemInfo info = dataStore.createItem(shortcutIntent);
        FolderInfo folder;
        if (info == null) {
            folder = null;
        } else {
            info.setTitle(name);
            info.setScreen(cellInfo.screen);
            info.setCellX(cellInfo.cellX);
            dbHandler.post(new AddFolderTask(this, context, info));
            folder = (FolderInfo) info;
        }
        return folder;
    }

    void moveItemToScreen(Context context, ItemInfo info, int screen) {
        // The in-memory screen changes at once; the database row changes when the database thread
        // runs the task.
        info.setScreen(screen);
        dbHandler.post(new MoveItemTask(this, context, info));
    }

    public static boolean isPluginPackage(Context context, String packageName) {
        // String.matches must match the whole name and the dots are regex wildcards, so each
        // pattern acts as a prefix test. A null name counts as a plugin, and so does this
        // launcher's own package.
        return packageName == null || packageName.matches("mobi.espier.launcher.plugin.*")
                || packageName.matches("mobi.espier.launchercommon.plugin.*")
                || packageName.matches("mobi.espier.launcher.theme.*")
                || packageName.equals(context.getPackageName());
    }

    public static boolean isThemePackage(String packageName) {
        // Null is reported as not a theme; otherwise the same theme prefix test as
        // isPluginPackage.
        return packageName == null ? false : packageName.matches("mobi.espier.launcher.theme.*");
    }

    public void setLauncher(Launcher launcher) {
        this.launcher=launcher;
    }

    // Lays the items out again page by page and writes changed positions to the database.
    public void relayoutItems(Context context, int rows, int columns) {
        ArrayList items = dataStore.getPageItems();
        BindCallbacks cb = callbacksRef.get();
        if (cb != null) {
            cb.updateItems(items);
        }
        ArrayList dockItems = dataStore.getDockItems();
        if (dockItems.size() > columns) {
            for (ItemInfo info : (ArrayList<ItemInfo>) dockItems) {
                if (info.getCell() >= columns) {
                    items.add(info);
                }
            }
        }
        ContentValues values = new ContentValues();
        ContentResolver cr = context.getContentResolver();
        int perPage = rows * columns;
        for (int index = 0; index < items.size(); index++) {
            int page = index / perPage + 1;
            ItemInfo info = (ItemInfo) items.get(index);
            int cell = index % perPage;
            if (page != info.getScreen() || cell != info.getCell()) {
                Uri uri = FavoritesContract.getFavoriteUri(info.getId(), false);
                values.put("container", info.getContainer());
                values.put("screen", page);
                values.put("cellX", cell);
                cr.update(uri, values, null, null);
            }
        }
        // Grouped items are relaid on a copy of the list, and those with a negative screen are
        // left out; if none are left the method returns. Collections.sort is stable, so after both
        // sorts the order follows the cell comparator, with ties kept in screen order. Pages here
        // start at 0 and hold 2*columns items: with 4 columns, index 9 goes to page 1, cell 1.
        if (dataStore.getGroupedItemCount() > 0) {
            ArrayList grouped = (ArrayList) dataStore.getGroupedItems().clone();
            ArrayList hidden = new ArrayList<>();
            for (AtomItemInfo info : (ArrayList<AtomItemInfo>) grouped) {
                if (info.getScreen() < 0) {
                    hidden.add(info);
                }
            }
            if (hidden.size() > 0) {
                grouped.removeAll(hidden);
                if (grouped.size() <= 0) {
                    return;
                }
            }
            Collections.sort(grouped, new ItemScreenComparator(this));
            Collections.sort(grouped, new ItemCellComparator(this));
            int groupPerPage = columns * 2;
            for (int index = 0; index < grouped.size(); index++) {
                ItemInfo info = (ItemInfo) grouped.get(index);
                int page = index / groupPerPage;
                int cell = index % groupPerPage;
                if (page != info.getScreen() || cell != info.getCell()) {
                    Uri uri = FavoritesContract.getFavoriteUri(info.getId(), false);
                    values.put("container", info.getContainer());
                    values.put("screen", page);
                    values.put("cellX", cell);
                    cr.update(uri, values, null, null);
                }
            }
        }
    }

    /** The bound Launcher, or null. */
    BindCallbacks getCallbacks() {
        synchronized (lock) {
            return callbacksRef == null ? null : callbacksRef.get();
        }
    }

    /**
     * Makes items for apps that have none, places them at the first free cells (dock items in
     * the dock, the rest on the pages from page 1, up to Launcher.screenCount) and stores them.
     */
    ArrayList<ItemInfo> addAppItems(Context context, ArrayList<AppListEntry> apps) {
        // Occupied slots share one number space: page items as screen*perPage+cell, dock items as
        // their bare cell. The page search starts at perPage, so new page items begin on page 1.
        // With perPage 20, a page item on screen 1, cell 2 takes key 22, and the first new page
        // item goes to 20 (page 1, cell 0) if that key is free.
        ArrayList<ItemInfo> added = new ArrayList<ItemInfo>();
        int perPage = Launcher.cellCountX * Launcher.cellCountY;
        java.util.HashSet<Integer> taken = new java.util.HashSet<Integer>();
        for (ItemInfo item : dataStore.getPageItems()) {
            taken.add(item.getScreen() * perPage + item.getCell());
        }
        for (ItemInfo item : dataStore.getDockItems()) {
            taken.add(item.getCell());
        }
        int next = perPage;
        for (AppListEntry app : apps) {
            if (app.getIntent() == null) {
                continue;
            }
            ItemInfo item = dataStore.createItem(new Intent(app.getIntent()));
            if (item == null) {
                continue;
            }
            if (app.getTitle() != null) {
                item.setTitle(app.getTitle());
            }
            int dockCell = 0;
            // A dock item takes the lowest free dock cell while that cell is below
            // maxToolbarItems; otherwise it falls through to the page search like any other item.
            while (item instanceof DockbarItemInfo && taken.contains(dockCell)) {
                dockCell++;
            }
            int index;
            if (item instanceof DockbarItemInfo && dockCell < ShortcutRegistry.maxToolbarItems) {
                index = dockCell;
            } else {
                while (taken.contains(next)) {
                    next++;
                }
                // Once the next free slot lies past the last screen, the loop ends and the
                // remaining apps get no item at all.
                if (next / perPage >= Launcher.screenCount) {
                    break;
                }
                index = next;
            }
            taken.add(index);
            // A dock index such as 2 is stored as screen 0, cell 2 under the desktop container.
            // The item goes into the cache at once, and its row is written later by
            // saveItemPosition on the database thread.
            item.container = IconCache.CONTAINER_DESKTOP;
            item.setScreen(index / perPage);
            item.setCell(index % perPage);
            if (item instanceof AtomItemInfo) {
                ((AtomItemInfo) item).setType(app.getType());
            }
            dataStore.addItem(item);
            saveItemPosition(context, item);
            added.add(item);
        }
        return added;
    }

    /**
     * Set through setLauncher and null until then; onReceive checks it before use.
     */
    Launcher launcher;

    /**
     * When false, updateMatchingShortcuts returns without refreshing anything.
     */
    boolean bindPending = false;
    
    /** For loader delayed **/
    final int allAppsBatchDelay;
    final int allAppsBatchSize;
    


}
