/*
 * Stores the shadow switch under its key, on when never set.
 */
package cn.belrotor.launcher2.ui.ios.cb;

/** The shadow effect. */
public class EffectsShadowSwitchCb extends PrefSwitchCb {

    public EffectsShadowSwitchCb() {
        super("effects_shadow_switch", true);
    }
}
