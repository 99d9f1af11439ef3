package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import cn.belrotor.launcher2.cache.IconCache;

/**
 * An entry of the app list: an installed app's launcher activity (from a ResolveInfo) or one of
 * the launcher's own items (EspierItemLoader, ShortcutRegistry). Not a favorites row: the loader
 * matches these against the rows.
 */
public class AppListEntry {
    /**
     * Types (the app's state): 0 normal, 1 new or back again, 4 installed but unavailable
     * (external storage); the workspace hides, shows or removes items by it.
     */
    public static final int TYPE_NEW = 1;
    public static final int TYPE_UNAVAILABLE = 4;

    /** Launch flags of an app icon: NEW_TASK | RESET_TASK_IF_NEEDED. */
    static final int LAUNCH_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;

    private Intent intent;
    private String title;
    private ComponentName componentName;
    private ResolveInfo resolveInfo;
    private int type;
    /**
     * Entries start available. Only setAvailable(false) marks one unavailable.
     */
    private boolean available = true;
    private boolean matched;
    private boolean custom;
    private boolean fixed;
    private int category;
    private int rank;
    private long time;
    private long lastModified;

    public AppListEntry() {
    }

    public AppListEntry(ResolveInfo info) {
        resolveInfo = info;
        // The component is the app's package and the activity's class. This also builds the launch
        // intent.
        setComponentName(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
        // Only a non-localized label is taken here. Otherwise the title stays null until
        // loadTitle.
        if (info.nonLocalizedLabel != null) {
            title = info.nonLocalizedLabel.toString();
        }
    }

    /** Takes the label from the package manager when none is set yet. */
    void loadTitle(PackageManager pm) {
        // An entry that already has a title, or has no ResolveInfo, is left as it is.
        if (title == null && resolveInfo != null) {
            CharSequence label = resolveInfo.loadLabel(pm);
            // Falls back to the activity's class name when no label comes back.
            title = label == null ? componentName.getClassName() : label.toString();
        }
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
        // The component follows the intent only when the intent names one. Otherwise the old
        // component stays.
        if (intent != null && intent.getComponent() != null) {
            componentName = intent.getComponent();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    /** Sets the component and the MAIN/LAUNCHER intent that starts it. */
    public void setComponentName(ComponentName cn) {
        componentName = cn;
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(cn);
        // setFlags replaces any flags with LAUNCH_FLAGS.
        intent.setFlags(LAUNCH_FLAGS);
    }

    public Bitmap getIcon() {
        IconCache cache = IconCache.getInstance(null);
        // With no cache or no intent there is no icon.
        return cache == null || intent == null ? null : cache.getIcon(intent);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Only for logs. Title and component may be null.
        return "AppListEntry(" + title + " " + componentName + ")";
    }
}
