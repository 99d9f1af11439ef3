/*
 * Runs one launcher load pass on a worker thread and picks its work by loadMode. The default pass
 * reads favorites rows into model.dataStore and deletes invalid ones, then posts workspace bind
 * tasks. It scans launcher activities into model.allAppsWorker, matches them against workspace
 * items, and posts tasks for removed, unmatched and extra apps. UI work leaves only as tasks
 * posted to model.taskQueue, while widget deletion and theme updates go to
 * LauncherModel.dbHandler. stop() sets stopped, which the loops and steps check, and wakes
 * waitForCallbacks. At the end, run clears model.currentLoader if it still refers to this task,
 * then posts either a stopped or a finished task.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.util.BitmapScaler;
import cn.belrotor.launcher2.util.IntentUtils;
import cn.belrotor.launcher2.util.Logger;
import mobi.espier.launcher6.R;

class LoaderTask implements Runnable {
	final LauncherModel model;
	private Context context;
	private boolean isLaunching;
	/**
	 * waitForCallbacks polls this under this object's monitor. No method of this class assigns it;
	 * the local of the same name in loadWorkspaceIfNeeded hides it.
	 */
	boolean loadFinished;
	private final int loadMode;
	/**
	 * Set by updateLauncherState. When true, cleanDatabase clears the icon data of calendar items
	 * and pushes them to LauncherModel.callbacks.updateItem. It is separate from
	 * model.needsReload.
	 */
	private boolean needsReload;
	/**
	 * Set only by stop(). Loops and steps check it, so a stopped pass ends early and leaves
	 * whatever it has loaded so far.
	 */
	private boolean stopped;

	/**
	 * launching is false whenever context is not an Activity. Because && binds tighter than ||,
	 * the last alternative is themeEnabled && isPending together. needsReload is only ever set to
	 * true here, never cleared.
	 */
	private void updateLauncherState() {
		boolean launching = (context instanceof Activity) &&
				(LauncherModel.app.themeApplied ||
						BitmapScaler.isActive(context) || LauncherApplication.isThemeEnabled() && LauncherModel.callbacks.isPending(context));
		model.dataStore.setLaunching(launching);
		if (LauncherModel.app.getIconProvider().isEnabled() && BitmapScaler.isActive(context)
				&& AppUtils.getMode(context) == 105) {
			needsReload = true;
		}
	}

	/**
	 * isLaunching decides in run whether the default pass starts at default or background thread
	 * priority.
	 */
	LoaderTask(LauncherModel model, Context context, boolean isLaunching, int loadMode) {
		this.model = model;
		this.context = context;
		this.isLaunching = isLaunching;
		this.loadMode = loadMode;
		updateLauncherState();
	}

	/**
	 * Leaves isLaunching false, so the default pass runs at background priority from the start.
	 */
	LoaderTask(LauncherModel model, Context context, int loadMode) {
		this.model = model;
		this.context = context;
		this.loadMode = loadMode;
		updateLauncherState();
	}

	boolean isLaunching() {
		return isLaunching;
	}

	/**
	 * Returns false only when cleanDatabase returns false, which means it was not stopped and
	 * loaded no atom items; run then falls back to loading apps alone. A cleanDatabase that
	 * returns true because it was stopped takes the clear branch instead.
	 */
	private boolean loadWorkspaceIfNeeded() {
		SystemClock.uptimeMillis();
		boolean loadFinished = true;
		if (!cleanDatabase()) {
			loadFinished = false;
		} else if (stopped) {
			model.dataStore.clear();
		} else {
			// Makes loadAllAppsByBatch restore the previous app order, and keeps it from posting
			// the diff rebind.
			model.needsReload = true;
			bindItemsInBatches();
			// WorkspaceBoundTask is not posted when Launcher.layoutMode is 3.
			if (Launcher.layoutMode != 3) {
				model.taskQueue.post(new WorkspaceBoundTask(this));
			}
			loadAllApps();
		}
		return loadFinished;
	}

	/**
	 * Scans apps first, because matchWorkspaceItems needs the fresh allAppsWorker list. Holding
	 * the allAppsWorker monitor through matching and binding keeps other code that locks the same
	 * object from changing the list in between.
	 */
	private void loadAllApps() {
		loadAllAppsByBatch();
		synchronized (model.allAppsWorker) {
			ArrayList<AppListEntry> removed = matchWorkspaceItems();
			if (context instanceof Activity && removed.size() > 0) {
				List<ApplicationInfo> applications = AppUtils
						.getInstalledApplications(context);
				List<ResolveInfo> launchables = AppUtils.queryLauncherActivities(context);
				for (int i = 0; i < removed.size(); i++) {
					AppListEntry item = removed.get(i);
					boolean hasLauncherActivity = false;
					// The first launchable activity in the same package ends the search. If its
					// class differs, the entry keeps its type, but hasLauncherActivity is still
					// true, so the installed-application check is skipped.
					for (int j = 0; j < launchables.size(); j++) {
						ResolveInfo info = launchables.get(j);
						if (info.activityInfo.packageName.equals(item.getComponentName().getPackageName())) {
							if (item.getComponentName().getClassName().equals(info.activityInfo.name)) {
								item.setType(AppListEntry.TYPE_NEW);
							}
							hasLauncherActivity = true;
							break;
						}
					}
					if (!hasLauncherActivity) {
						// Reached only for packages with no launcher activity. An entry whose
						// package is not installed at all keeps its default type.
						for (int j = 0; j < applications.size(); j++) {
							ApplicationInfo info = applications.get(j);
							if (item.getComponentName().getPackageName().equals(info.packageName)) {
								// Apps on external storage are marked not available and the others
								// available; both kinds become TYPE_UNAVAILABLE.
								if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) > 0) {
									item.setAvailable(false);
								} else {
									item.setAvailable(true);
								}
								item.setType(AppListEntry.TYPE_UNAVAILABLE);
								break;
							}
						}
					}
				}
			}
			// Must follow the typing loop, because updateShortcuts reads TYPE_UNAVAILABLE to mark
			// the matching shortcuts.
			updateShortcuts(removed);
			bindUnloadedApps();
		}
	}

	/**
	 * For each removed component, the first matching shortcut gives the title passed to the app
	 * tracker. That shortcut is marked unavailable when the item has state 4. An item with no match
	 * passes no title.
	 */
	private void updateShortcuts(ArrayList<AppListEntry> removed) {
		if (removed.size() > 0) {
			ArrayList<ItemInfo> shortcuts = model.dataStore.getAppItems();
			for (int i = 0; i < removed.size(); i++) {
				String name = null;
				AppListEntry item = removed.get(i);
				ComponentName component = item.getComponentName();
				for (int j = 0; j < shortcuts.size(); j++) {
					ItemInfo info = shortcuts.get(j);
					Intent intent = info.getIntent();
					ComponentName cn = intent.getComponent();
					if (cn == null || !cn.equals(component)) {
						continue;
					}
					name = info.getTitle();
					if (item.getType() == AppListEntry.TYPE_UNAVAILABLE) {
						info.setAvailable(false);
					}
					break;
				}
				// Removal is reported for every entry whenever the launcher and its statistics
				// exist, even when name is still null.
				if (LauncherModel.app.getLauncher() != null && LauncherModel.app.getLauncher().getStatistics() != null) {
					LauncherModel.app.getLauncher().getStatistics().reportRemove(name, item.getComponentName().getPackageName());
				}
			}
			BindCallbacks callbacks = model.callbacksRef.get();
			// callbacks is read at post time and may be null; the task is only posted when
			// something was removed.
			model.taskQueue.post(new BindRemovedAppsTask(this, callbacks, removed));
		}
	}

	/**
	 * Runs only for an Activity context. Each ExtraApps entry whose intent matches no app item's
	 * intent becomes TYPE_NEW, and all of them go out in a single BindNewAppsTask.
	 */
	private void collectNewApps() {
		if (context instanceof Activity) {
			ArrayList<AppListEntry> recentAdded = new ArrayList<AppListEntry>();
			// collect all apps
			ArrayList<AppListEntry> apps = ExtraApps
					.getApps(context);
			ArrayList<ItemInfo> shortcuts = model.dataStore.getAppItems();
			for (AppListEntry app : apps) {
				boolean exist = false;
				for (int j = 0; j < shortcuts.size(); j++) {
					ItemInfo info = shortcuts.get(j);
					Intent intent = info.getIntent();
					if (BitmapScaler.intentsMatch(intent, app.getIntent())) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					app.setType(AppListEntry.TYPE_NEW);
					recentAdded.add(app);
				}
			}
			if (recentAdded.size() > 0) {
				BindCallbacks callbacks = model.callbacksRef.get();
				model.taskQueue
				.post(new BindNewAppsTask(this, callbacks, recentAdded));
			}
		}
	}

	/**
	 * Relies on the matched flags that matchWorkspaceItems just set. Entries still unmatched have
	 * no workspace item, so they are marked TYPE_NEW, reported as installs and posted together.
	 * collectNewApps then adds the extra apps.
	 */
	private void bindUnloadedApps() {
		ArrayList<AppListEntry> unloaded = new ArrayList<AppListEntry>();
		for (int i = 0; i < model.allAppsWorker.size(); i++) {
			AppListEntry item = model.allAppsWorker.get(i);
			if (!item.isMatched()) {
				item.setType(AppListEntry.TYPE_NEW);
				unloaded.add(item);
				if (LauncherModel.app.getLauncher() != null && LauncherModel.app.getLauncher().getStatistics() != null) {
					LauncherModel.app.getLauncher()
					.getStatistics()
					.reportInstall(item.getTitle(), item.getIntent().getComponent().getPackageName());
				}
			}
		}
		if (unloaded.size() > 0) {
			BindCallbacks callbacks = model.callbacksRef.get();
			model.taskQueue
			.post(new BindUnloadedAppsTask(this, callbacks, unloaded));
		}
		collectNewApps();
	}

	/**
	 * Clears every matched flag, then pairs each workspace item with an installed entry by
	 * component. A ShortcutInfo only copies the title of the first entry with an equal component;
	 * it never claims that entry and is never counted as removed. Any other item claims the first
	 * unmatched entry with an equal component. Example: two icons for the same component but one
	 * installed entry, so the first icon claims it, the second finds none and is marked removed.
	 */
	private ArrayList<AppListEntry> matchWorkspaceItems() {
		ArrayList<AppListEntry> removed = new ArrayList<AppListEntry>();
		ArrayList<AtomItemInfo> workspaceItems = model.dataStore.getAtomItems();
		int N = model.allAppsWorker.size();
		if (context instanceof Activity) {
			// The sort only runs when BitmapScaler is active, and a failing sort is only logged,
			// so matching goes on in the existing order.
			if (BitmapScaler.isActive(context)) {
				model.bindPending = true;
				try {
					Collections.sort(workspaceItems, new AtomItemComparator(this));
				} catch (Exception e) {
					Logger.error("Launcher.Model", "======sort atom items error!!");
				}
			} else {
				model.bindPending = false;
			}
			if (LauncherModel.app.themeApplied) {
				model.bindPending = true;
			}
		}
		for (int i = 0; i < N; i++) {
			model.allAppsWorker.get(i).setMatched(false);
		}
		for (int i = 0; i < workspaceItems.size(); i++) {
			AtomItemInfo item = workspaceItems.get(i);
			Intent intent = item.getIntent();
			ComponentName cn = intent.getComponent();
			if (cn == null) {
				continue;
			}
			if (item instanceof ShortcutInfo) {
				for (int j = 0; j < N; j++) {
					AppListEntry app = model.allAppsWorker.get(j);
					if (cn.equals(app.getComponentName())) {
						item.setTitle(app.getTitle(), true);
						break;
					}
				}
				continue;
			}
			// plugin packages are always treated as removed
			int j = N;
			// For plugin packages the search is skipped and j stays at N, so the check below marks
			// them removed.
			if (!LauncherModel.isPluginPackage(context, cn.getPackageName())) {
				for (j = 0; j < N; j++) {
					AppListEntry app = model.allAppsWorker.get(j);
					// Requiring an unmatched entry means each installed entry backs at most one
					// non-shortcut item.
					if (!app.isMatched() && cn.equals(app.getComponentName())) {
						app.setMatched(true);
						item.setAvailable(app.isAvailable());
						item.setType(app.getType());
						item.setTitle(app.getTitle(), true);
						break;
					}
				}
			}
			// j reaches N when the search found nothing or was skipped.
			if (j >= N) {
				Logger.info("Launcher.Model", "=======================remove=================" + item.getTitle());
				item.setRemoved(true);
				// The returned list holds new entries that carry only a cloned component name, not
				// the workspace items themselves.
				AppListEntry removeInfo = new AppListEntry();
				removeInfo.setComponentName(cn.clone());
				removed.add(removeInfo);
			}
		}
		// A theme pass refreshes the items, queues the database update on dbHandler and the rebind
		// on taskQueue.
		if (LauncherModel.app.themeApplied) {
			model.dataStore.refreshThemeItems();
			LauncherModel.dbHandler.post(new ThemeItemsUpdateTask(this));
			model.taskQueue.post(new ThemeItemsBindTask(this));
		}
		return removed;
	}

	/**
	 * The resume task is posted while this monitor is held. A notify from stop() therefore cannot
	 * arrive before wait releases the monitor. The loop rechecks both flags after every wakeup or
	 * interrupt, and an interrupt is otherwise ignored.
	 */
	private void waitForCallbacks() {
		synchronized (this) {
			model.taskQueue.postIdle(new ResumeLoaderTask(this));
			while (!stopped && !this.loadFinished) {
				try {
					this.wait();
				} catch (InterruptedException ex) {
				}
			}
		}
	}

	private void notifyLoaded(boolean isFinal) {
		model.taskQueue.post(new FinishLoadTask(this, isFinal));
	}

	/**
	 * callbacks is read once here, and every mode branch uses that same value.
	 */
	@Override
	public void run() {
		BindCallbacks callbacks = model.callbacksRef.get();
		// With no atom items in memory, cleanDatabase reloads them from the database before the
		// backup is written from them.
		if (loadMode == LauncherModel.modeRefresh) {
			ArrayList<AtomItemInfo> workspaceItems = model.dataStore.getAtomItems();
			if (workspaceItems.size() <= 0) {
				cleanDatabase();
			}
			HomeBackup.writeBackup(context, "espier_launcher_backup");
			HomeBackup.commit(context);
		} else if (loadMode == LauncherModel.modeRestore) {
			// Casting to Launcher requires callbacks to be a Launcher. Messages 20 and 19 go to
			// its main handler before and after the widget work.
			if (callbacks != null && LauncherApplication.isThemeEnabled()) {
				((Launcher) callbacks).getMainHandler().sendEmptyMessage(20);
			}
			ArrayList widgets = model.dataStore.getWidgets();
			ContentResolver cr = context.getContentResolver();
			// The two tasks are posted to dbHandler together and only when widgets exist, with the
			// deletion task posted first.
			if (widgets.size() > 0) {
				LauncherModel.dbHandler.post(new DeleteWidgetsTask(this, widgets, cr));
				LauncherModel.dbHandler.post(new RestoreFinishTask(this));
			}
			if (callbacks != null) {
				((Launcher) callbacks).getMainHandler().sendEmptyMessage(19);
			}
		} else if (loadMode == LauncherModel.modeUnbind) {
			if (callbacks != null) {
				callbacks.startUnbinding();
			}
			// If there is nothing loaded, we should load it first.
			if (model.allAppsWorker.size() <= 0) {
				// The unbind needs an app list to work from, so an empty allAppsWorker is scanned
				// first.
				loadAllAppsByBatch();
			}
			// unbind app.
			model.taskQueue
			.post(new UnbindAppsTask(this, callbacks));
			LauncherModel.clearWorkspace(context, true); // clear workspace
			bindAllAppsSorted(context); // bind to menu
			model.rebindExternalApps();
			notifyLoaded(false);
		} else if (loadMode == LauncherModel.modeSilent) {
			if (!HomeBackup
					.isBackupDone()) {
			}
		} else {
			synchronized (model.lock) {
				Process.setThreadPriority(isLaunching ? Process.THREAD_PRIORITY_DEFAULT
						: Process.THREAD_PRIORITY_BACKGROUND);
			}
			// If the workspace load returns false, only apps are loaded, and loading is signalled
			// as not final.
			if (!loadWorkspaceIfNeeded()) {
				loadAppsByBatchIfNeeded(context);
				notifyLoaded(false);
			}

			// After a launch-priority pass the thread drops to background priority before it
			// blocks in waitForCallbacks.
			if (!stopped) {
				synchronized (model.lock) {
					if (isLaunching) {
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					}
				}
				waitForCallbacks();
			}
		}
		// Releases the Context, which may be an Activity, once the pass no longer needs it.
		context = null;
		synchronized (model.lock) {
			// Another loader may already have replaced this one, and that loader's entry is left
			// alone.
			if (model.currentLoader == this) {
				model.currentLoader = null;
			}
		}
		// A stopped pass posts LoaderStoppedTask at once; a finished one posts LoaderFinishedTask
		// with postIdle.
		if (stopped) {
			model.taskQueue.post(new LoaderStoppedTask(this));
		} else {
			model.taskQueue.postIdle(new LoaderFinishedTask(this));
		}
	}

	/**
	 * Setting the flag and notifying under the monitor that waitForCallbacks waits on wakes it,
	 * and the loop there then exits.
	 */
	public void stop() {
		synchronized (this) {
			stopped = true;
			this.notify();
		}
	}

	/**
	 * Returns the current callbacks only when this task is not stopped and they are the very
	 * object passed in. A task built for an earlier callbacks object gets null and can tell from
	 * that to skip its work.
	 */
	BindCallbacks getCallbacks(BindCallbacks oldCallbacks) {
		synchronized (model.lock) {
			if (stopped) {
				return null;
			}
			if (model.callbacksRef == null) {
				return null;
			}
			final BindCallbacks callbacks = model.callbacksRef
					.get();
			if (callbacks != oldCallbacks) {
				return null;
			}
			if (callbacks == null) {
				Logger.warn("Launcher.Model",
						"no mCallbacks");
				return null;
			}
			return callbacks;
		}
	}

	// Loads the workspace items from the database and removes the invalid ones.
	private boolean cleanDatabase() {
		// The extra apps are read and the data store is cleared before the rows are read into it
		// again.
		ExtraApps.getApps(context);
		ExtraApps.loadApps(context);
		model.dataStore.clear();
		final ContentResolver contentResolver = context.getContentResolver();
		IconCache icons = model.dataStore;
		icons.setLoaded(false);
		ArrayList<Long> itemsToRemove = new ArrayList<Long>();
		final Cursor c = contentResolver.query(FavoritesContract.favoritesUri,
				null, null, null, null);

		// cells already taken, per screen
		final Integer[][] pointsTaken = new Integer[Launcher.screenCount][Launcher.cellCountX
				* Launcher.cellCountY];

		try {
			final int idIndex = c.getColumnIndexOrThrow("_id");
			final int intentIndex = c.getColumnIndexOrThrow("intent");
			final int titleIndex = c.getColumnIndexOrThrow("title");
			final int customTitleIndex = c.getColumnIndexOrThrow("customTitle");
			final int iconTypeIndex = c.getColumnIndexOrThrow("iconType");
			final int iconIndex = c.getColumnIndexOrThrow("icon");
			final int iconPackageIndex = c.getColumnIndexOrThrow("iconPackage");
			final int iconResourceIndex = c.getColumnIndexOrThrow("iconResource");
			final int containerIndex = c.getColumnIndexOrThrow("container");
			final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
			final int appWidgetIdIndex = c.getColumnIndexOrThrow("appWidgetId");
			final int screenIndex = c.getColumnIndexOrThrow("screen");
			final int cellXIndex = c.getColumnIndexOrThrow("cellX");
			final int cellYIndex = c.getColumnIndexOrThrow("cellY");
			final int spanXIndex = c.getColumnIndexOrThrow("spanX");
			final int spanYIndex = c.getColumnIndexOrThrow("spanY");
			final int installTimeIndex = c
					.getColumnIndexOrThrow("installTime");
			final int taskbarOrderIndex = c
					.getColumnIndexOrThrow("taskbarOrder");
			final int customIconIndex = c
					.getColumnIndexOrThrow("customIconPath");

			// values maps column names to their cursor indexes, not to row values. replaceValues
			// keeps these index entries, and each row overwrites the per-row fields, so loadItem
			// gets both kinds through one shared object.
			ContentValues values = new ContentValues();
			values.put("customTitle", customTitleIndex);
			values.put("iconType", iconTypeIndex);
			values.put("icon", iconIndex);
			values.put("iconPackage", iconPackageIndex);
			values.put("iconResource", iconResourceIndex);
			values.put("customIconPath", customIconIndex);
			values.put("appWidgetId", appWidgetIdIndex);
			values.put("spanX", spanXIndex);
			values.put("spanY", spanYIndex);
			values.put("cellY", cellYIndex);
			ContentValues replaceValues = new ContentValues();
			replaceValues.putAll(values);

			String widgetClassName = LauncherAppWidgetInfo.class
					.getName();
			String intentDescription;
			Intent intent;
			// Stopping leaves the remaining rows unread and does not delete them.
			while (!stopped && c.moveToNext()) {
				intentDescription = c.getString(intentIndex);
				// Rows with no intent, an unparsable intent or a hidden intent are skipped but
				// stay in the database.
				if (intentDescription == null) {
					continue;
				}

				try {
					intent = Intent.parseUri(intentDescription, 0);
				} catch (URISyntaxException e) {
					continue;
				}
				if (IntentUtils.isHidden(context, intent)) {
					continue;
				}

				final long id = c.getLong(idIndex);
				final ComponentName cn = intent.getComponent();

				if (cn != null) {
					final String packageName = cn.getPackageName();
					// Plugin-package rows are scheduled for deletion, not just skipped.
					if (packageName != null &&
							LauncherModel.isPluginPackage(context, packageName)) {
						itemsToRemove.add(id);
						continue;
					}
				}

				int screenIndexInt = c.getInt(screenIndex);
				// Widget rows are recognized by an intent extra equal to the LauncherAppWidgetInfo
				// class name. Such a row on an invalid screen is skipped but kept in the database.
				if (widgetClassName.equals(intent
						.getStringExtra("mobi.espier.launcher.shortcut"))
						&& !Launcher.isValidScreen(screenIndexInt)) {
					// skip widget items on invalid screens
					continue;
				}

				final long container = c.getInt(containerIndex);
				final int cellX = c.getInt(cellXIndex);
				// The cell check applies only to rows whose screen is 0 or more. A cell that
				// tryReserveCell refuses in pointsTaken marks the row for deletion.
				if (screenIndexInt >= 0 && !model.tryReserveCell(pointsTaken, container, screenIndexInt, cellX)) {
					// The cell is already taken, the item is invalid.
					itemsToRemove.add(id);
					continue;
				}

				// These puts overwrite the previous row's values in the shared replaceValues.
				replaceValues.put("_id", id);
				replaceValues.put("title", c.getString(titleIndex));
				replaceValues.put("screen", screenIndexInt);
				replaceValues.put("itemType", c.getInt(itemTypeIndex));
				replaceValues.put("container", container);
				replaceValues.put("cellX", cellX);
				replaceValues.put("installTime", c.getLong(installTimeIndex));
				replaceValues.put("taskbarOrder", c.getLong(taskbarOrderIndex));

				// Rows that loadItem cannot turn into an item are deleted.
				final ItemInfo item = model.dataStore.loadItem(intent, c, replaceValues);
				if (item == null) {
					itemsToRemove.add(id);
				} else {
					// Only calendar items lose their stored icon data here, and then they are
					// pushed to callbacks.updateItem.
					if (needsReload && (item instanceof CalendarItemInfo ||
							item instanceof CalendarShortcutInfo)) {
						((AtomItemInfo) item).setIconData(null);
						LauncherModel.callbacks.updateItem((AtomItemInfo) item);
					}
				}
			}
		} finally {
			c.close();
		}
		// A folder's items in the order they had in it (IconCache.updateFolder saves their places).
		for (ItemInfo folder : icons.getFolders()) {
			Collections.sort(((FolderInfo) folder).getItems(), IconCache.POSITION_ORDER);
		}

		boolean changed = false;
		// Returning true when stopped skips styles, deletions and shortcut matching.
		// loadWorkspaceIfNeeded then takes its stopped branch and clears the data store.
		if (stopped) {
			return true;
		}
		// The icon designer's styles go back to the loaded items, by icon key.
		HashMap<String, IconStyle> styles = IconStyle.readAll(contentResolver);
		// An item whose key has no stored style gets null from the map.
		for (AtomItemInfo item : icons.getAtomItems()) {
			item.setIconStyle(styles.get(item.getIconKey()));
		}

		// Remove dead items
		if (itemsToRemove.size() > 0) {
			// Each row is deleted through one acquired client with notify off, and the client is
			// released afterwards. A RemoteException on one row is ignored and the loop goes on.
			ContentProviderClient client = contentResolver
					.acquireContentProviderClient(FavoritesContract.favoritesUri);
			// Remove dead items from the database
			for (long id : itemsToRemove) {
				try {
					client.delete(FavoritesContract.getFavoriteUri(id, false),
							null, null);
				} catch (RemoteException e) {
				}
			}
			client.release();
		}
		// changed is true whenever atom items exist, even if updateMatchingShortcuts threw.
		ArrayList<AtomItemInfo> atomItemInfos = model.dataStore.getAtomItems();
		if (atomItemInfos.size() > 0) {
			try {
				model.updateMatchingShortcuts(context, atomItemInfos);
			} catch (Exception e) {
				e.printStackTrace();
			}
			changed = true;
		}
		return changed;
	}

	/**
	 * Returns without posting anything when there are no callbacks. Otherwise startBinding is
	 * called directly on this thread, then tasks are posted in this order: BindingStartedTask, the
	 * BindItemsTask batches, ItemsBoundTask, a final FinishLoadTask and FinishBindingTask carrying
	 * the start time.
	 */
	private void bindItemsInBatches() {
		final long t = SystemClock.uptimeMillis();

		BindCallbacks callbacks = model.callbacksRef.get();
		if (callbacks == null) {
			Logger.warn("Launcher.Model",
					"LoaderTask running with no launcher");
			return;
		}
		final ArrayList<ItemInfo> workspaceItems = model.dataStore.getWorkspaceItems();
		callbacks.startBinding(workspaceItems);
		model.taskQueue.post(new BindingStartedTask(this, callbacks));

		final int itemCount = workspaceItems.size();
		// A batch holds one screen's worth of cells. With a 4x4 grid and 37 items, batches start
		// at 0, 16 and 32 with counts 16, 16 and 5.
		final int batchSize = Launcher.cellCountX * Launcher.cellCountY;
		for (int i = 0; i < itemCount; i += batchSize) {
			final int start = i;
			final int count = i + batchSize <= itemCount ? batchSize
					: itemCount - i;
			model.taskQueue.post(new BindItemsTask(this, callbacks,
							workspaceItems, start, count));
		}

		model.taskQueue.post(new ItemsBoundTask(this));

		// Tell the workspace that we're done.
		notifyLoaded(true);
		model.taskQueue.post(new FinishBindingTask(this, t));
	}

	/**
	 * model.allAppsLoaded marks that a full app scan has finished. Once set, later passes only rebind
	 * the sorted list.
	 */
	private void loadAppsByBatchIfNeeded(Context context) {
		if (!model.allAppsLoaded) {
			loadAllAppsByBatch();
			// A stopped scan leaves allAppsLoaded false, so the next pass scans again.
			if (!stopped) {
				model.allAppsLoaded = true; // scan apps over.
			}
		} else {
			bindAllAppsSorted(context);
		}
	}

	private void bindAllAppsSorted(Context context) {
		mergeAndBindApps(context, false);
	}

	/**
	 * Works on a shallow copy of the list, so allAppsWorker itself is not changed.
	 */
	private void mergeAndBindApps(Context context, boolean isDiffApps) {
		ArrayList<AppListEntry> apps = (ArrayList<AppListEntry>) model.allAppsWorker.items
				.clone();

		ArrayList<AppListEntry> extraApps = ExtraApps
				.getApps(context);
		AppSorter.sort(extraApps);
		// insert the extra apps before the first item whose type is at most 50
		int index = 0;
		// Example: with types [100, 80, 30, 10], index becomes 2 and the sorted extras are
		// inserted from position 2 onward. If no entry has a type of 50 or less, they go at the
		// front.
		for (AppListEntry item : apps) {
			if (item.getType() <= 50) {
				index = apps.indexOf(item);
				break;
			}
		}
		for (AppListEntry item : extraApps) {
			apps.add(index++, item);
		}
		model.taskQueue.post(new BindAllAppsTask(this, apps,
						isDiffApps));
	}

	/**
	 * Any exception, such as a missing sourceDir, yields 0. File.lastModified also returns 0 for a
	 * file that does not exist.
	 */
	private long getAppLastModified(ResolveInfo resolveInfo) {
		long appLastModified = 0;
		try {
			File appFile = new File(resolveInfo.activityInfo.applicationInfo.sourceDir);
			if (appFile != null) {
				appLastModified = appFile.lastModified();
			}
		} catch (Exception e) {
			appLastModified = 0;
		}
		return appLastModified;
	}

	/**
	 * Load the list of apps from the package manager, in batches.
	 */
	private void loadAllAppsByBatch() {
		// Returns with allAppsWorker untouched when there are no callbacks.
		final BindCallbacks callbacks = model.callbacksRef.get();
		if (callbacks == null) {
			Logger.warn("Launcher.Model",
					"LoaderTask running with no launcher (loadAllAppsByBatch)");
			return;
		}

		List<ResolveInfo> apps = null;

		int N = Integer.MAX_VALUE;
		int i = 0;
		int batchSize = -1;

		// The monitor is held through the whole scan, including the sleeps between batches.
		// savedOrder is copied before the clear, so the previous order survives.
		synchronized (model.allAppsWorker) {
			// The order of the apps loaded before, which a reload restores.
			ArrayList<AppListEntry> savedOrder = new ArrayList<AppListEntry>(model.allAppsWorker.items);
			while (i < N && !stopped) {
				// The first pass clears the list and queries activities. A null or empty result
				// returns with the list empty. An allAppsBatchSize of 0 means all apps go in one
				// batch.
				if (i == 0) {
					model.allAppsWorker.clear();
					apps = AppUtils.queryLauncherActivities(context);
					if (apps == null) {
						return;
					}
					N = apps.size();
					if (N == 0) {
						return;
					}
					batchSize = model.allAppsBatchSize == 0 ? N
							: model.allAppsBatchSize;
				}

				// restore sequence...
				if (model.needsReload) {
					// Moves components from the previous list into their old positions in apps
					// before this batch reads from it.
					applySavedOrder(savedOrder, apps);
				}

				// j counts only non-plugin entries, so a batch adds up to batchSize apps while i
				// may move further. Example: batchSize 10 with 3 plugin entries in range adds 10
				// apps and moves i by 13.
				for (int j = 0; i < N && j < batchSize; i++) {
					ResolveInfo info = apps.get(i);
					String packageName = info.activityInfo.packageName;
					if (!LauncherModel.isPluginPackage(context, packageName)) {
						j++;
						AppListEntry application = new AppListEntry(info);
						model.allAppsWorker.add(application);
						application.setLastModified(getAppLastModified(info));
					}
				}
				// After the last batch, the XML order is applied first and AppSorter then sorts
				// the list.
				if (i == N) {
					// Now that we've loaded everthing re-do the order
					IconOrderParser converter = new IconOrderParser(context, R.xml.desktop_icon_order);
					converter.applyOrder(model.allAppsWorker.items);
					AppSorter.sort(model.allAppsWorker.items);
					// The diff rebind runs only on a non-reload pass while
					// LauncherModel.reloadNeeded is set.
					if (!model.needsReload && LauncherModel.reloadNeeded) {
						mergeAndBindApps(context, true);
					}
				}

				// The sleep comes only between batches, never after the last one.
				if (model.allAppsBatchDelay > 0) {
					if (i < N) {
						try {
							Thread.sleep(model.allAppsBatchDelay);
						} catch (InterruptedException ex) {
						}
					}
				}
			}
		}
	}

	// align with old menu order.
	private void applySavedOrder(ArrayList<AppListEntry> left,
			List<ResolveInfo> right) {
		// For each position idx in the saved list, the first ResolveInfo with the same class and
		// package is swapped into position idx of right. A saved entry with no match leaves that
		// position as it is. Example: saved [B, A] and right [A, B, C]; idx 0 finds B at 1, giving
		// [B, A, C], and idx 1 finds A already at 1.
		int idx = -1;
		for (AppListEntry item : left) {
			idx++;
			if (idx >= right.size()) {
				break;
			}
			for (ResolveInfo info : right) {
				if (item.getComponentName().getClassName()
						.equals(info.activityInfo.name)
						&& item.getComponentName()
						.getPackageName()
						.equals(info.activityInfo.applicationInfo.packageName)) {
					ResolveInfo displaced = right.get(idx);
					int infoIndex = right.indexOf(info);
					right.set(idx, info); // swap the two entries
					right.set(infoIndex, displaced);
					break;
				}
			}
		}
	}
}
