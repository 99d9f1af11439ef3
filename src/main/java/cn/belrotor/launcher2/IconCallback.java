package cn.belrotor.launcher2;

/**
 * Told when an icon drawable it shows is released by the icon cache.
 */
public interface IconCallback {
    void onIconDrawableReleased(IconDrawable drawable);
}
