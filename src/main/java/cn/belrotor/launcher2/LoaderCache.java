package cn.belrotor.launcher2;

/**
 * The loader's caches of resource-made entries, dropped before each load so they follow the
 * resources and locale.
 */
class LoaderCache {
    /**
     * Called before each load, so the entries are rebuilt from the current resources and locale.
     */
    static void clear() {
        ShortcutRegistry.clearAll();
        EspierItemLoader.clearCaches();
    }
}
