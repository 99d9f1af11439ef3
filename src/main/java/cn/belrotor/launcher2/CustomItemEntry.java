package cn.belrotor.launcher2;

/**
 * The icon and label resource names of one of the launcher's own items (EspierItemLoader).
 */
class CustomItemEntry {
    final String iconName;
    final String labelName;

    /**
     * Both are resource names, not resource ids.
     */
    CustomItemEntry(String iconName, String labelName) {
        this.iconName = iconName;
        this.labelName = labelName;
    }
}
