package cn.belrotor.launcher2;

import java.util.ArrayList;

import cn.belrotor.launcher2.cache.IconCache;

/**
 * The list of installed apps the loader builds (LoaderTask.loadAllAppsByBatch). The loader locks
 * on this object while it fills or matches the list.
 */
class AllAppsWorker {
    /**
     * Package-visible so the loader can lock on this object and read the list directly.
     */
    final ArrayList<AppListEntry> items = new ArrayList<AppListEntry>();
    private final IconCache iconCache;

    AllAppsWorker(IconCache iconCache) {
        this.iconCache = iconCache;
    }

    int size() {
        return items.size();
    }

    AppListEntry get(int index) {
        return items.get(index);
    }

    /** Adds an app, with its label from the package manager when it has none. */
    void add(AppListEntry app) {
        // Only an untitled entry that has an intent is looked up. An entry with no intent keeps a
        // null title.
        if (app.getTitle() == null && app.getIntent() != null) {
            app.setTitle(iconCache.getTitle(app.getIntent()));
        }
        items.add(app);
    }

    void clear() {
        items.clear();
    }
}
