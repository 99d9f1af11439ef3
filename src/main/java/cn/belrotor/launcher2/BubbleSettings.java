package cn.belrotor.launcher2;

/**
 * An icon's bubble settings; key names it for WidgetLevels.getLevel (the item's class name).
 */
public class BubbleSettings {
    public final String key;

    public BubbleSettings(String key) {
        // The key is kept as given and never changes.
        this.key = key;
    }
}
