package cn.belrotor.launcher2;

/**
 * One R.array.default_toolbar triple (ShortcutRegistry): intent URI, "package/class" and the
 * title's string name.
 */
class ToolbarItemInfo {
    String intentUri;
    /**
     * packageName and className come from the two halves of the "package/class" entry.
     */
    String packageName;
    String className;
    String titleKey;
}
