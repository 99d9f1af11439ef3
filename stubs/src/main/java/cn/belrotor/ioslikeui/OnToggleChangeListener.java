// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui;

/** Told when the user flips a toggle row of an IosLikeListContainer. */
public interface OnToggleChangeListener {
    void onCheckedChanged(IosLikeToggleButton buttonView, boolean isChecked);
}
