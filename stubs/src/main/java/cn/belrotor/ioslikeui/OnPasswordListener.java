// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui;

/** Told by IPhoneLockPasswordView when a full passcode has been keyed in. */
public interface OnPasswordListener {
    void onPasswordEntered(String password);
}
