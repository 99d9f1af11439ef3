/*
 * Applies one package event to the model: the op code picks a branch, each package name is handled
 * in turn, and results for the bound callbacks are posted to model.taskQueue. App-list changes are
 * made while holding the allAppsWorker lock, and item changes go through model.dataStore. The
 * callbacks are read once per event; with none bound, removals are applied to the store directly.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A package change, run on the loader thread (see LauncherModel.onReceive): 1 add, 2 update,
 * 3 remove, 4 unavailable, 5 check unavailable items again, 6 date change.
 */
class ModelTask implements Runnable {
    private final LauncherModel model;
    private final int op;
    private final String[] packages;

    ModelTask(LauncherModel model, int op, String[] packages) {
        this.model = model;
        this.op = op;
        this.packages = packages;
    }

    @Override
    public void run() {
        Context context = LauncherModel.app;
        // Ops 1 and 2 share one path, as do 3 and 4; any other code does nothing.
        switch (op) {
            case 1:
            case 2:
                for (String pkg : packages) {
                    addOrUpdate(context, pkg);
                }
                break;
            case 3:
            case 4:
                for (String pkg : packages) {
                    removeOrDisable(pkg, op == 4);
                }
                break;
            case 5:
                recheckUnavailable(context);
                break;
            case 6:
                // Only calendar item kinds are refreshed in the store, each also getting an
                // ItemRefreshTask posted.
                for (AtomItemInfo item : model.dataStore.getAtomItems()) {
                    if (item instanceof CalendarItemInfo || item instanceof CalendarShortcutInfo) {
                        model.dataStore.refreshItem(item, true, false);
                        model.taskQueue.post(new ItemRefreshTask(item));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Matches by the explicit component's package when the intent has one, otherwise by the
     * intent's package; an item with no intent never matches.
     */
    private static boolean inPackage(ItemInfo item, String pkg) {
        Intent intent = item.getIntent();
        if (intent == null) {
            return false;
        }
        ComponentName cn = intent.getComponent();
        return cn != null ? pkg.equals(cn.getPackageName()) : pkg.equals(intent.getPackage());
    }

    /** The package's launcher activities join the app list; those with no item get one. */
    private void addOrUpdate(Context context, String pkg) {
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        main.setPackage(pkg);
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(main, 0);
        ArrayList<AppListEntry> apps = new ArrayList<AppListEntry>();
        // Removal and re-adding happen under one lock, so other holders of allAppsWorker never see
        // the package half replaced.
        synchronized (model.allAppsWorker) {
            // Walks backwards so removing index i does not shift entries not yet visited; dropping
            // the package's old entries first keeps re-added activities from being doubled.
            for (int i = model.allAppsWorker.size() - 1; i >= 0; i--) {
                ComponentName cn = model.allAppsWorker.get(i).getComponentName();
                if (cn != null && pkg.equals(cn.getPackageName())) {
                    model.allAppsWorker.items.remove(i);
                }
            }
            for (ResolveInfo info : activities) {
                AppListEntry app = new AppListEntry(info);
                model.allAppsWorker.add(app);
                apps.add(app);
            }
        }
        ArrayList<AppListEntry> newApps = new ArrayList<AppListEntry>();
        ArrayList<AppListEntry> returned = new ArrayList<AppListEntry>();
        for (AppListEntry app : apps) {
            ItemInfo item = model.dataStore.findItem(app.getIntent());
            // No item for this intent yet: the app counts as new and gets an item from addAppItems
            // below.
            if (item == null) {
                app.setType(AppListEntry.TYPE_NEW);
                newApps.add(app);
            } else {
                ((AtomItemInfo) item).setTitle(app.getTitle(), true);
                // An item that was unavailable becomes available again and its app is reported as
                // returned.
                if (!item.isAvailable()) {
                    app.setType(AppListEntry.TYPE_NEW);
                    returned.add(app);
                    item.setAvailable(true);
                }
                model.dataStore.refreshItem((AtomItemInfo) item, true, false);
                model.taskQueue.post(new ItemRefreshTask((AtomItemInfo) item));
            }
        }
        final BindCallbacks callbacks = model.getCallbacks();
        // Called even with no callbacks bound, so new items are created either way.
        final ArrayList<ItemInfo> added = model.addAppItems(context, newApps);
        if (callbacks != null) {
            // An update reports every activity of the package; an add reports only apps whose
            // items came back from unavailable, so a fresh install with two activities and no
            // items reports none here.
            final ArrayList<AppListEntry> changed = op == 2 ? apps : returned;
            model.taskQueue.post(new Runnable() {
                @Override
                public void run() {
                    if (!added.isEmpty()) {
                        callbacks.bindItemsAdded(added);
                    }
                    if (!changed.isEmpty()) {
                        callbacks.bindAllApplications(changed, true);
                    }
                }
            });
        }
    }

    /**
     * The package's items: removed (type 0) or unavailable (type 4). With a Launcher bound it
     * takes the items off the workspace and deletes the removed ones; without one the model
     * deletes their rows itself.
     */
    private void removeOrDisable(String pkg, boolean unavailable) {
        synchronized (model.allAppsWorker) {
            for (int i = model.allAppsWorker.size() - 1; i >= 0; i--) {
                ComponentName cn = model.allAppsWorker.get(i).getComponentName();
                // For an unavailable package nothing is removed, so its entries stay in the app
                // list.
                if (!unavailable && cn != null && pkg.equals(cn.getPackageName())) {
                    model.allAppsWorker.items.remove(i);
                }
            }
        }
        final ArrayList<AppListEntry> apps = new ArrayList<AppListEntry>();
        ArrayList<AtomItemInfo> items = new ArrayList<AtomItemInfo>();
        for (AtomItemInfo item : model.dataStore.getAtomItems()) {
            if (inPackage(item, pkg)) {
                AppListEntry app = new AppListEntry();
                // Items matched only by intent package get a ComponentName with an empty class
                // name.
                app.setComponentName(item.getIntent().getComponent() != null
                        ? item.getIntent().getComponent() : new ComponentName(pkg, ""));
                app.setType(unavailable ? AppListEntry.TYPE_UNAVAILABLE : 0);
                apps.add(app);
                items.add(item);
            }
        }
        // No item belongs to the package: no callback is posted and nothing is deleted.
        if (items.isEmpty()) {
            return;
        }
        final BindCallbacks callbacks = model.getCallbacks();
        // With callbacks bound, taking the items off and deleting them is left to bindAppsRemoved.
        if (callbacks != null) {
            model.taskQueue.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.bindAppsRemoved(apps);
                }
            });
        } else {
            for (AtomItemInfo item : items) {
                if (unavailable) {
                    item.setAvailable(false);
                } else {
                    model.dataStore.deleteItem(item);
                }
            }
        }
    }

    /** Items marked unavailable whose app starts again are available again. */
    private void recheckUnavailable(Context context) {
        for (AtomItemInfo item : model.dataStore.getAtomItems()) {
            // A non-null resolveActivity result means the item's intent resolves to an activity
            // again.
            if (!item.isAvailable() && item.getIntent() != null
                    && context.getPackageManager().resolveActivity(item.getIntent(), 0) != null) {
                item.setAvailable(true);
                model.taskQueue.post(new ItemRefreshTask(item));
            }
        }
    }
}
