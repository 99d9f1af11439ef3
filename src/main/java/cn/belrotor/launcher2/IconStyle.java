package cn.belrotor.launcher2;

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
}
