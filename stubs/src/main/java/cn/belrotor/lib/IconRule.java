// Stand-in for cn.belrotor.lib.IconRule, a library not in this project; how IconRenderer draws an
// icon: a background plate, a scaling rule (0..4, the icon at 60%..100% of the size) with its
// alpha, rounded corners, a 3D shading and a crystal gloss.
package cn.belrotor.lib;

public class IconRule {
    private static IconRule current;
    int background = -1;
    int scaleType = 3;
    int alpha = 255;
    boolean roundedCorners;
    boolean crystalMask;
    boolean enhance3d;

    /** The rule of the applied theme, null with none. */
    public static IconRule getCurrent() {
        return current;
    }

    public static void setCurrent(IconRule rule) {
        current = rule;
    }

    public void setBackground(int index) {
        background = index;
    }

    public void setScaleType(int type, int alpha) {
        scaleType = Math.max(0, Math.min(4, type));
        this.alpha = alpha;
    }

    public void setRoundedCorners(boolean on) {
        roundedCorners = on;
    }

    public void setCrystalMask(boolean on) {
        crystalMask = on;
    }

    public void setEnhance3d(boolean on) {
        enhance3d = on;
    }
}
