package cn.belrotor.launcher2.ui.ios;

/**
 * Which icons an icon design is applied to. The first seven are stored by ordinal and listed in
 * this order by the apply rules screen; APPLY_INVALIDATE stands for no rule.
 */
public enum ApplyRule {
    /**
     * Stored by ordinal: reordering or inserting here changes what saved rules mean.
     */
    APPLY_CURRENT,
    APPLY_ALL,
    APPLY_ALL_APP,
    APPLY_ALL_SHORTCUT,
    APPLY_CURRENT_PAGE,
    APPLY_ALL_SYSTEM_APP,
    APPLY_NON_SYSTEM_APP,
    APPLY_INVALIDATE
}
