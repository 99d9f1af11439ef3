package cn.belrotor.launcher2;

import java.util.ArrayList;

import cn.belrotor.launcher2.cache.IconCache;

/**
 * The list of installed apps the loader builds (LoaderTask.loadAllAppsByBatch). The loader locks
 * on this object while it fills or matches the list.
 */
class AllAppsWorker {
    final ArrayList<AppItemInfo2> items = new ArrayList<AppItemInfo2>();
    private final IconCache iconCache;

    AllAppsWorker(IconCache iconCache) {
        this.iconCache = iconCache;
    }

    int size() {
        return items.size();
    }

    AppItemInfo2 get(int index) {
        return items.get(index);
    }

    /** Adds an app, with its label from the package manager when it has none. */
    void add(AppItemInfo2 app) {
        if (app.getTitle() == null && app.getIntent() != null) {
            app.setTitle(iconCache.getTitle(app.getIntent()));
        }
        items.add(app);
    }

    void clear() {
        items.clear();
    }
}
