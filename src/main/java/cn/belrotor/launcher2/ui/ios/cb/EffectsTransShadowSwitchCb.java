/*
 * Stores the translucent shadow switch under its key, on when never set.
 */
package cn.belrotor.launcher2.ui.ios.cb;

/** The translucent shadow effect. */
public class EffectsTransShadowSwitchCb extends PrefSwitchCb {

    public EffectsTransShadowSwitchCb() {
        super("effects_trans_shadow_switch", true);
    }
}
