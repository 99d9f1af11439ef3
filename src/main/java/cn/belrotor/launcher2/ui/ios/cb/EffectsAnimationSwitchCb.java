package cn.belrotor.launcher2.ui.ios.cb;

/** Launch animations (read by CommonActivity). */
public class EffectsAnimationSwitchCb extends PrefSwitchCb {

    public EffectsAnimationSwitchCb() {
        // Stored under this key; reads as on until the user first switches it.
        super("effects_ani_switch", true);
    }
}
