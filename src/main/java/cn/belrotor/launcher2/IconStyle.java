package cn.belrotor.launcher2;

import cn.belrotor.lib.IconRule;

/**
 * How an item's icon is drawn, as the icon designer sets it: scaling rule, background plate,
 * rounded corners, 3D enhancement, crystal mask, and the key of the icon it applies to.
 */
public class IconStyle {
    public int scalingRule;
    public int background;
    public boolean roundedCorners;
    public boolean enhance3d;
    public boolean crystalMask;
    public String iconKey;

    /** The rule IconRenderer draws the style with, as the designer's preview builds it. */
    public IconRule toRule() {
        IconRule rule = new IconRule();
        rule.setBackground(background);
        rule.setScaleType(scalingRule, 255);
        rule.setRoundedCorners(roundedCorners);
        rule.setCrystalMask(crystalMask);
        rule.setEnhance3d(enhance3d);
        return rule;
    }
}
