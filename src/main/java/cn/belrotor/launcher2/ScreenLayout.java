/*
 * Computes the home-screen grid (columns, rows, cell and icon sizes, spacings, insets) from the
 * display size and saved icon settings, and stores every result in public static fields.
 * applyLayout serves phones and applyTabletLayout tablets; both read the display through
 * readDisplaySize, size cells from the slot tables at the bottom or by scaling slot 1 by cellSize
 * / 114, shrink cells or rows until they fit below topInset, derive spacings, and publish column
 * and row counts to Launcher. fillCellLayout and the getters only read these fields, so their
 * results reflect the last apply call.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;

import mobi.espier.launcher6.R;

public final class ScreenLayout {
    /**
     * Subtracted from the free height in applyTabletLayout's paddingTop and added in
     * getContentBottom; no method here assigns it.
     */
    public static int topOffset = 0;
    private static boolean layoutComputed = false;
    /**
     * Icon size mode read from preferences: 1 shrinks and 3 grows the width used for the table
     * lookup, 2 uses the display width as is, and 5 scales cells from the width and column count.
     */
    public static int iconSizeSetting = 2;
    /**
     * Rows chosen by the user; values above 1 replace the aspect-ratio row count in applyLayout.
     */
    public static int iconRowSetting = 1;
    public static int iconColumnSetting = 4;
    public static int minCellsWide = 4;
    public static int minCellsTall = 4;
    public static int cellSize;
    public static float aspectRatio;
    public static int iconBoxSize;
    public static int iconOffset;
    public static int iconTextHeight;
    public static int labelSpacing;
    public static int cellTextWidth;
    public static int cellWidthPx;
    public static int dockHeight;
    public static int dockIconSize;
    /**
     * Equals the column count on phones but is 6 on tablets, where it divides the width for
     * cellGap.
     */
    public static int cellCountPerPage;
    public static int cellColumns;
    public static int columnCount;
    public static int rowCount;
    public static int cellSpacingX;
    public static int cellSpacingY;
    public static int cellGap;
    public static int workspaceHeight;
    public static int paddingTop;
    public static int screenWidth;
    public static int screenHeight;
    public static int topInset;
    public static int firstCellOffsetX;
    public static int workspaceLeft;
    public static int rowGapY;
    public static int cellStride;
    public static int displayWidth;
    public static int displayHeight;
    public static int hotseatCount;
    /**
     * When both entries are non-zero, readDisplaySize uses them as the screen width and content
     * height instead of the bar-based inset.
     */
    private static final int[] insetOverride = new int[2];

    public static void setInsetOverride(int screenWidth, int contentHeight) {
        insetOverride[0] = screenWidth;
        insetOverride[1] = contentHeight;
    }

    public static void clearInsetOverride() {
        insetOverride[0] = (insetOverride[1] = 0);
    }

    /**
     * Returns false without publishing for displays under 240 by 320 once turned to portrait;
     * otherwise fills the phone fields and returns true. rowCount is first sized one row larger
     * and decremented at the end, so a ratio of 1.78 starts at 6 rows and, if they fit, publishes
     * 5.
     */
    public static boolean applyLayout(final Context ctx) {
        ScreenLayout.minCellsWide = 4;
        ScreenLayout.minCellsTall = 4;
        readDisplaySize(ctx);
        // Arithmetic swap without a temporary that forces portrait; e.g. 1920x1080 gives width
        // 3000, then height 1920, then width 1080.
        if (ScreenLayout.screenWidth > ScreenLayout.screenHeight) {
            ScreenLayout.screenWidth += ScreenLayout.screenHeight;
            ScreenLayout.screenHeight = ScreenLayout.screenWidth - ScreenLayout.screenHeight;
            ScreenLayout.screenWidth -= ScreenLayout.screenHeight;
        }
        // aspectRatio is computed first, so loadPreferences sees the ratio of this screen.
        ScreenLayout.aspectRatio = ScreenLayout.screenHeight / (float)ScreenLayout.screenWidth;
        // loadPreferences may rewrite the icon settings for screens wider than 640, so it must run
        // before those settings are read below.
        loadPreferences(ctx);
        ScreenLayout.displayWidth = ScreenLayout.screenWidth;
        ScreenLayout.displayHeight = ScreenLayout.screenHeight;
        if (ScreenLayout.displayWidth < 240 || ScreenLayout.displayHeight < 320 || ScreenLayout.aspectRatio < 1.0f) {
            return false;
        }
        int _textHeight;
        // Mode 5 example: four columns on a 1080 px width give 1080 / 5.5 = 196 px cells; 196 is
        // near no table size, so slot 1 metrics are scaled by 196/114, giving an icon box of 82,
        // label height 65 and a returned value of 20.
        if (5 == ScreenLayout.iconSizeSetting) {
            _textHeight = computeCellSize(ScreenLayout.screenWidth);
        }
        else {
            if (3 == ScreenLayout.iconSizeSetting) {
                growIconSizeSetting();
            }
            else if (1 == ScreenLayout.iconSizeSetting) {
                shrinkIconSizeSetting();
            }
            // Mode 2 on a 1080 px width matches the 768 slot and gets 132 px cells; mode 1 first
            // lowers the width to 650 and gets 114 px cells.
            _textHeight = lookupByWidth(ScreenLayout.displayWidth);
            // Drops columns until the cells plus quarter-cell gaps fit; e.g. width 720 with 132 px
            // cells rejects 5 columns (660 + 6*33 = 858) and keeps 4 (528 + 5*33 = 693).
            while (ScreenLayout.screenWidth < ( ScreenLayout.iconColumnSetting * ScreenLayout.cellSize + (ScreenLayout.iconColumnSetting +1) * (ScreenLayout.cellSize/4))) {
                --ScreenLayout.iconColumnSetting;
            }
        }
        ScreenLayout.cellColumns = ScreenLayout.iconColumnSetting;
        ScreenLayout.cellCountPerPage = ScreenLayout.cellColumns;
        if (ScreenLayout.aspectRatio >= 1.7f) {
            ScreenLayout.rowCount = 6;
        }
        else if (ScreenLayout.aspectRatio >= 1.5f) {
            ScreenLayout.rowCount = 5;
        }
        else if (ScreenLayout.aspectRatio >= 1.3f) {
            ScreenLayout.rowCount = 4;
        }
        else {
            ScreenLayout.rowCount = 3;
        }
        ScreenLayout.workspaceHeight = (ScreenLayout.cellSize + ScreenLayout.iconTextHeight + _textHeight) * ScreenLayout.rowCount + ScreenLayout.labelSpacing + _textHeight;
        // At most one row is removed at this step.
        if (ScreenLayout.workspaceHeight > ScreenLayout.screenHeight - ScreenLayout.topInset) {
            --ScreenLayout.rowCount;
        }
        ScreenLayout.columnCount = ScreenLayout.rowCount;
        // With the default size mode, the row count minus the extra row is offered as the suitable
        // row count, which saveSuitableRows stores only once.
        if(ScreenLayout.iconSizeSetting == 2){
            saveSuitableRows(ctx, ScreenLayout.rowCount - 1);
        }
        // A user row count replaces the computed one, again plus the extra row; mode 5 shrinks the
        // cells until the rows fit and then snaps to a table size, while other modes give up rows
        // instead, lowering iconRowSetting in memory as well.
        if (ScreenLayout.iconRowSetting > 1) {
            ScreenLayout.rowCount = ScreenLayout.iconRowSetting + 1;
            if(5 == ScreenLayout.iconSizeSetting){
                _textHeight = shrinkCellUntilFits(_textHeight);
                if(snapToKnownSize()){
                    _textHeight = lookupBySize(ScreenLayout.cellSize);
                }
            }else{
                while ((ScreenLayout.cellSize + ScreenLayout.iconTextHeight + _textHeight) * ScreenLayout.rowCount + ScreenLayout.labelSpacing + _textHeight > ScreenLayout.screenHeight - ScreenLayout.topInset) {
                    --ScreenLayout.rowCount;
                    --ScreenLayout.iconRowSetting;
                }
            }
        }
        ScreenLayout.workspaceLeft = ScreenLayout.iconTextHeight;
        ScreenLayout.dockHeight = (int) (ScreenLayout.iconTextHeight * 0.68f);
        ScreenLayout.cellWidthPx = _textHeight;
        // The horizontal gap splits the leftover width into columns + 1 parts, rounded up to even;
        // e.g. 1080 - 4*132 = 552, and 552 / 5 = 110. An even gap lets fillCellLayout split
        // cellStride - cellSize exactly in half.
        ScreenLayout.cellSpacingX = (ScreenLayout.screenWidth - ScreenLayout.cellSize * ScreenLayout.cellColumns) / (ScreenLayout.cellColumns + 1);
        if (ScreenLayout.cellSpacingX % 2 != 0) {
            ++ScreenLayout.cellSpacingX;
        }
        ScreenLayout.cellTextWidth = ScreenLayout.cellSize + ScreenLayout.cellSpacingX - 2;
        // Centres the block; with the numbers above, (1080 - 528 - 330) / 2 = 111 px on each side.
        ScreenLayout.firstCellOffsetX = (ScreenLayout.screenWidth - ScreenLayout.cellSize * ScreenLayout.cellColumns - ScreenLayout.cellSpacingX * (ScreenLayout.cellColumns - 1)) / 2;
        ScreenLayout.cellGap = ScreenLayout.cellSpacingX;
        ScreenLayout.cellStride = ScreenLayout.cellSize + ScreenLayout.cellSpacingX - 2;
        ScreenLayout.dockIconSize = Math.max((int) (ScreenLayout.iconTextHeight * 0.68f), 10);
        // The vertical gap splits the height left under topInset and labelSpacing into rows + 1
        // parts, and paddingTop centres the rows using that gap.
        ScreenLayout.cellSpacingY = (ScreenLayout.rowGapY = (ScreenLayout.screenHeight - ScreenLayout.topInset - ScreenLayout.labelSpacing - (ScreenLayout.cellSize + ScreenLayout.iconTextHeight) * ScreenLayout.rowCount) / (ScreenLayout.rowCount + 1));
        ScreenLayout.paddingTop = (ScreenLayout.screenHeight - ScreenLayout.topInset - ScreenLayout.labelSpacing - (ScreenLayout.cellSize + ScreenLayout.iconTextHeight) * ScreenLayout.rowCount - ScreenLayout.rowGapY * (ScreenLayout.rowCount - 1)) / 2;
        // When the gap is smaller than the returned text value, all three vertical spacings are
        // raised to that value.
        if (ScreenLayout.cellSpacingY < _textHeight) {
            ScreenLayout.rowGapY = _textHeight;
            ScreenLayout.cellSpacingY = _textHeight;
            ScreenLayout.paddingTop = _textHeight;
        }
        // Keeps iconOffset + rowGapY at least half the icon box; e.g. a box of 54 with offset 12
        // and gap 10 raises the offset to 17.
        if (ScreenLayout.rowGapY < ScreenLayout.iconBoxSize / 2 - ScreenLayout.iconOffset) {
            ScreenLayout.iconOffset = ScreenLayout.iconBoxSize / 2 - ScreenLayout.rowGapY;
        }
        // The hotseat count is two less than the rows, counted before the final decrement, with a
        // minimum of 1.
        if (ScreenLayout.rowCount <= 3) {
            ScreenLayout.hotseatCount = 1;
        }
        else {
            ScreenLayout.hotseatCount = ScreenLayout.rowCount - 2;
        }
        --ScreenLayout.rowCount;
        publishToLauncher();
        return true;
    }

    /**
     * Lowers cellSize 3 px per pass until the rows fit below topInset, rescaling slot 1 metrics
     * from the cell size each pass begins with. It returns the rescaled text value, or the input
     * if no pass ran.
     */
    private static int shrinkCellUntilFits(int _textWidth) {
        while ((ScreenLayout.cellSize + ScreenLayout.iconTextHeight + _textWidth) * ScreenLayout.rowCount + ScreenLayout.labelSpacing + _textWidth > ScreenLayout.screenHeight - ScreenLayout.topInset) {
            final float _factor = ScreenLayout.cellSize / 114.0f;
            ScreenLayout.iconBoxSize = (int) (ScreenLayout.iconSizes[1] * _factor);
            ScreenLayout.iconOffset = (int) (ScreenLayout.iconSizes[1] * _factor);
            ScreenLayout.iconTextHeight = (int) (ScreenLayout.labelHeights[1] * _factor);
            _textWidth = (int) (ScreenLayout.cellTextWidths[1] * _factor);
            ScreenLayout.labelSpacing = (int) (ScreenLayout.iconTextSizes[1] * _factor);
            ScreenLayout.cellSize -= 3;
        }
        return _textWidth;
    }

    /**
     * Snaps cellSize to the first table size within 2 px and reports whether it did; 113 becomes
     * 114, while 130 to 134 become 130, which lookupBySize then maps to slot 1 metrics.
     */
    private static boolean snapToKnownSize() {
        boolean snapped = false;
        for (final int threshold : ScreenLayout.heightThresholds) {
            if (ScreenLayout.cellSize < threshold - 2 || ScreenLayout.cellSize > threshold + 2) {
                continue;
            }
            // the largest size snaps slightly below its threshold
            if (threshold == ScreenLayout.heightThresholds[0]) {
                ScreenLayout.cellSize = ScreenLayout.heightThresholds[0] - 2;
            } else {
                ScreenLayout.cellSize = threshold;
            }
            snapped = true;
            break;
        }
        return snapped;
    }

    /**
     * For 4 columns the divisor is 55 / 10.0 = 5.5; dividing by 10.0 keeps the fraction that
     * integer division would drop.
     */
    private static int computeCellSize(final int width) {
        ScreenLayout.cellSize = (int) ((float) width / (float) ((ScreenLayout.iconColumnSetting * 13 + 3) / 10.0));
        int _textHeight;
        if (snapToKnownSize()) {
            _textHeight = lookupBySize(ScreenLayout.cellSize);
        }
        else {
            final float _factor = ScreenLayout.cellSize / 114.0f;
            ScreenLayout.iconBoxSize = (int) (ScreenLayout.iconSizes[1] * _factor);
            ScreenLayout.iconOffset = (int) (ScreenLayout.iconSizes[1] * _factor);
            ScreenLayout.iconTextHeight = (int) (ScreenLayout.labelHeights[1] * _factor);
            _textHeight = (int) (ScreenLayout.cellTextWidths[1] * _factor);
            ScreenLayout.labelSpacing = (int) (ScreenLayout.iconTextSizes[1] * _factor);
        }
        return _textHeight;
    }

    /**
     * Sets the metrics of the first slot whose size is at or below the given size, e.g. 100 takes
     * slot 2 (89). Sizes under 42 use the last slot, and cellSize itself is left unchanged.
     */
    private static int lookupBySize(final int size) {
        int slot = 0;
        final int[] heightThresholds = ScreenLayout.heightThresholds;
        for (int i = 0, length = heightThresholds.length; i < length; ++i) {
            final int threshold = heightThresholds[i];
            if (size >= threshold) {
                ScreenLayout.labelSpacing = ScreenLayout.iconTextSizes[slot];
                ScreenLayout.iconBoxSize = ScreenLayout.iconSizes[slot];
                ScreenLayout.iconOffset = ScreenLayout.iconPaddings[slot];
                ScreenLayout.iconTextHeight = ScreenLayout.labelHeights[slot];
                return ScreenLayout.cellTextWidths[slot];
            }
            ++slot;
        }
        ScreenLayout.labelSpacing = ScreenLayout.iconTextSizes[5];
        ScreenLayout.iconBoxSize = ScreenLayout.iconSizes[5];
        ScreenLayout.iconOffset = ScreenLayout.iconPaddings[5];
        ScreenLayout.iconTextHeight = ScreenLayout.labelHeights[5];
        return ScreenLayout.cellTextWidths[5];
    }

    /**
     * Like lookupBySize, but picks the slot by the first width threshold the width reaches and
     * also sets cellSize. Because the last threshold is 0, any non-negative width matches inside
     * the loop; e.g. 540 takes slot 2 with 89 px cells.
     */
    private static int lookupByWidth(final int width) {
        int slot = 0;
        final int[] widthThresholds = ScreenLayout.widthThresholds;
        for (int i = 0, len = widthThresholds.length; i < len; ++i) {
            final int threshold = widthThresholds[i];
            if (width >= threshold) {
                ScreenLayout.cellSize = ScreenLayout.heightThresholds[slot];
                ScreenLayout.labelSpacing = ScreenLayout.iconTextSizes[slot];
                ScreenLayout.iconBoxSize = ScreenLayout.iconSizes[slot];
                ScreenLayout.iconOffset = ScreenLayout.iconPaddings[slot];
                ScreenLayout.iconTextHeight = ScreenLayout.labelHeights[slot];
                return ScreenLayout.cellTextWidths[slot];
            }
            ++slot;
        }
        ScreenLayout.cellSize = ScreenLayout.heightThresholds[5];
        ScreenLayout.labelSpacing = ScreenLayout.iconTextSizes[5];
        ScreenLayout.iconBoxSize = ScreenLayout.iconSizes[5];
        ScreenLayout.iconOffset = ScreenLayout.iconPaddings[5];
        ScreenLayout.iconTextHeight = ScreenLayout.labelHeights[5];
        return ScreenLayout.cellTextWidths[5];
    }

    /**
     * Fixes a 5 by 5 grid in landscape or 4 by 6 in portrait, each counting the extra row dropped
     * at the end. Displays whose long edge is under 640 or short edge under 480 publish those
     * counts unreduced and return false.
     */
    public static boolean applyTabletLayout(final Context ctx) {
        boolean result = false;
        int shortEdge = 0;
        int longEdge = 0;
        int dockOffset = 0;
        readDisplaySize(ctx);
        if (ScreenLayout.screenWidth > ScreenLayout.screenHeight) {
            longEdge = ScreenLayout.screenWidth;
            shortEdge = ScreenLayout.screenHeight;
            ScreenLayout.cellColumns = 5;
            ScreenLayout.rowCount = 5;
            ScreenLayout.cellCountPerPage = 6;
            dockOffset = 0;
        }
        else {
            longEdge = ScreenLayout.screenHeight;
            shortEdge = ScreenLayout.screenWidth;
            ScreenLayout.cellColumns = 4;
            ScreenLayout.rowCount = 6;
            ScreenLayout.cellCountPerPage = 6;
            dockOffset = ScreenLayout.screenWidth;
        }
        final Resources res = ctx.getResources();
        final int cellWidth = res.getDimensionPixelSize(R.dimen.workspace_cell_width);
        final int smallEdge = Math.min(ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        ScreenLayout.minCellsWide = (ScreenLayout.minCellsTall = 4);
        // Raises minCellsWide and minCellsTall to 6 or 5 when that many workspace_cell_width cells
        // fit across the short edge; otherwise both stay 4.
        for (int i = 6; i > 4; --i) {
            if (i * cellWidth <= smallEdge) {
                ScreenLayout.minCellsWide = i;
                ScreenLayout.minCellsTall = i;
                break;
            }
        }
        ScreenLayout.displayWidth = ScreenLayout.screenWidth;
        ScreenLayout.displayHeight = ScreenLayout.screenHeight;
        ScreenLayout.aspectRatio = longEdge / (float)shortEdge;
        if (longEdge < 640 || shortEdge < 480) {
            publishToLauncher();
            return result;
        }
        // Cells start at the short edge divided by 6.8, e.g. 1200 gives 176 px, and slot 1 metrics
        // are scaled by 176/114.
        ScreenLayout.cellSize = (int)(shortEdge / 6.8f);
        final float _factor = ScreenLayout.cellSize / 114.0f;
        ScreenLayout.iconBoxSize = (int) (ScreenLayout.iconSizes[1] * _factor);
        ScreenLayout.iconOffset = (int) (ScreenLayout.iconSizes[1] * _factor);
        ScreenLayout.iconTextHeight = (int) (ScreenLayout.labelHeights[1] * _factor);
        int _textHeight = (int) (ScreenLayout.cellTextWidths[1] * _factor);
        ScreenLayout.labelSpacing = (int) (ScreenLayout.iconTextSizes[1] * _factor);
        // Rows must fit the screen height in landscape, but the screen width, which is the short
        // edge, in portrait.
        final int heightLimit = ScreenLayout.screenWidth > ScreenLayout.screenHeight ? ScreenLayout.screenHeight : dockOffset;
        _textHeight = fitIconSize(_textHeight, 5, heightLimit);
        readDisplaySize(ctx);
        ScreenLayout.dockIconSize = Math.max((int) (ScreenLayout.iconTextHeight * 0.68f), 10);
        ScreenLayout.cellSpacingX = (ScreenLayout.screenWidth - ScreenLayout.cellSize * ScreenLayout.cellColumns) / (ScreenLayout.cellColumns + 1);
        if (ScreenLayout.cellSpacingX % 2 != 0) {
            ++ScreenLayout.cellSpacingX;
        }
        ScreenLayout.firstCellOffsetX = (ScreenLayout.screenWidth - ScreenLayout.cellSize * ScreenLayout.cellColumns - ScreenLayout.cellSpacingX * (ScreenLayout.cellColumns - 1)) / 2;
        // Splits the width left after six cells and both side margins into 5 gaps.
        ScreenLayout.cellGap = (ScreenLayout.screenWidth - ScreenLayout.firstCellOffsetX * 2 - ScreenLayout.cellSize * ScreenLayout.cellCountPerPage) / 5;
        // The stride is never less than 1.2 cells.
        ScreenLayout.cellStride = Math.max((int) (ScreenLayout.cellSize * 1.2f), ScreenLayout.cellSize + ScreenLayout.cellGap - 2);
        ScreenLayout.cellSpacingY = (ScreenLayout.rowGapY = (ScreenLayout.screenHeight - ScreenLayout.topInset - ScreenLayout.labelSpacing - (ScreenLayout.cellSize + ScreenLayout.iconTextHeight) * ScreenLayout.rowCount) / (ScreenLayout.rowCount + 1));
        ScreenLayout.paddingTop = (ScreenLayout.screenHeight - ScreenLayout.topInset - ScreenLayout.labelSpacing - ScreenLayout.topOffset - (ScreenLayout.cellSize + ScreenLayout.iconTextHeight) * ScreenLayout.rowCount - ScreenLayout.rowGapY * (ScreenLayout.rowCount - 1)) / 2;
        if (ScreenLayout.cellSpacingY < _textHeight) {
            ScreenLayout.rowGapY = _textHeight;
            ScreenLayout.cellSpacingY = _textHeight;
            ScreenLayout.paddingTop = _textHeight;
        }
        if (ScreenLayout.rowGapY < ScreenLayout.iconBoxSize / 2 - ScreenLayout.iconOffset) {
            ScreenLayout.iconOffset = ScreenLayout.iconBoxSize / 2 - ScreenLayout.rowGapY;
        }
        // Rows 3 to 6 map to hotseat counts 1 to 4; any other count leaves hotseatCount as it was.
        switch (ScreenLayout.rowCount) {
            case 3: {
                ScreenLayout.hotseatCount = 1;
                break;
            }
            case 4: {
                ScreenLayout.hotseatCount = 2;
                break;
            }
            case 5: {
                ScreenLayout.hotseatCount = 3;
                break;
            }
            case 6: {
                ScreenLayout.hotseatCount = 4;
                break;
            }
        }
        --ScreenLayout.rowCount;
        publishToLauncher();
        // These four fields are set after publishToLauncher, from the reduced row count.
        ScreenLayout.columnCount = ScreenLayout.rowCount;
        ScreenLayout.workspaceLeft = ScreenLayout.iconTextHeight;
        ScreenLayout.cellTextWidth = ScreenLayout.cellStride;
        ScreenLayout.dockHeight = ScreenLayout.dockIconSize;


        SharedPreferences perference = ctx.getSharedPreferences("isPhone",
                Context.MODE_PRIVATE);


        // Marks the device as a pad only if the phone path has not already marked it;
        // loadPreferences does the reverse, so whichever path writes first decides. This write
        // happens only after a tablet layout passes the size check.
        if(!perference.getBoolean("phonevaleus", false)){


            SharedPreferences prefs = ctx.getSharedPreferences("ispad",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();//获取编辑器
            editor.putBoolean("ispadvalues", true);
            editor.commit();

        }
        result = true;
        return result;
    }

    /**
     * Same loop as shrinkCellUntilFits but with a 2 px step and a caller-given row count and
     * height limit.
     */
    private static int fitIconSize(int width, int rows, int _limit) {
        while ((ScreenLayout.cellSize + ScreenLayout.iconTextHeight + width) * rows + ScreenLayout.labelSpacing + width > _limit - ScreenLayout.topInset) {
            final float factor = ScreenLayout.cellSize / 114.0f;
            ScreenLayout.iconBoxSize = (int)(ScreenLayout.iconSizes[1] * factor);
            ScreenLayout.iconOffset = (int)(ScreenLayout.iconSizes[1] * factor);
            ScreenLayout.iconTextHeight = (int)(ScreenLayout.labelHeights[1] * factor);
            width = (int)(ScreenLayout.cellTextWidths[1] * factor);
            ScreenLayout.labelSpacing = (int)(ScreenLayout.iconTextSizes[1] * factor);
            ScreenLayout.cellSize -= 2;
        }
        return width;
    }

    /**
     * Reads the usable size first and then the full size through reflection on getRealSize; if
     * reflection fails, the usable size stays. contentHeight keeps the usable height for the
     * inset.
     */
    private static void readDisplaySize(final Context ctx) {
        final Display display = ((WindowManager)ctx.getSystemService("window")).getDefaultDisplay();
        ScreenLayout.screenWidth = display.getWidth();
        int contentHeight = ScreenLayout.screenHeight = display.getHeight();
        try{
            final Point point = new Point();
            invokeMethod(display, "getRealSize", new Object[] { point },
                    new Class[] { Point.class });
            ScreenLayout.screenHeight = point.y;
            ScreenLayout.screenWidth = point.x;
        }catch(Exception ignore){
            
        }
        // An override replaces the width and sets topInset to the full height minus the override
        // content height.
        if (insetOverride[0] != 0 && insetOverride[1] != 0) {
            ScreenLayout.screenWidth = insetOverride[0];
            ScreenLayout.topInset = ScreenLayout.screenHeight - insetOverride[1];
            return;
        }
        // With a hardware menu key the inset is the height difference plus the status bar;
        // otherwise it is DeviceConfig's fixed bar total.
        if(hasPermanentMenu(ctx)) {
            ScreenLayout.topInset = ScreenLayout.screenHeight + DeviceConfig.statusBarHeight - contentHeight;
        }else{
            ScreenLayout.topInset = DeviceConfig.totalBarHeight;
        }
    }

    private static boolean hasPermanentMenu(final Context ctx) {
        if (AppUtils.getSdkVersion() >= 14) {
            return ViewConfiguration.get(ctx).hasPermanentMenuKey();
        }
        return false;
    }

    /**
     * getDeclaredMethod searches only the target's runtime class, not its superclasses, and
     * reflection exceptions propagate to the caller.
     */
    public static Object invokeMethod(final Object target, final String name,
            final Object[] args, final Class[] argTypes)
            throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        return target.getClass().getDeclaredMethod(name, argTypes).invoke(
                target, args);
    }

    /**
     * Copies the column and row counts into Launcher's static cell counts and marks the layout as
     * computed for isLayoutComputed.
     */
    private static void publishToLauncher() {
        Launcher.cellCountX = ScreenLayout.cellColumns;
        Launcher.cellCountY = ScreenLayout.rowCount;
        layoutComputed = true;
    }

    public static boolean isLayoutComputed() {
        return layoutComputed;
    }

    /**
     * Widens each cell to cellStride by trimming the same inset from the gaps on both sides and
     * from the left padding, and moves half the icon box from the vertical gap into the cell
     * height. With the phone numbers above, the inset is (240 - 132) / 2 = 54, the width gap 110 -
     * 108 = 2, the left padding 57 and the x stride 242. After applyLayout the width gap is always
     * 2, since the even spacing makes the inset exactly (gap - 2) / 2.
     */
    public static void fillCellLayout(final LayoutConfig layoutCfg) {
        final int textPadding = getHalfIconSize();
        final int insetH = (ScreenLayout.cellStride - ScreenLayout.cellSize) / 2;
        layoutCfg.iconPadding = textPadding;
        layoutCfg.cellWidth = ScreenLayout.cellStride;
        layoutCfg.cellHeight = ScreenLayout.cellSize + ScreenLayout.iconTextHeight + textPadding;
        layoutCfg.heightGap = ScreenLayout.rowGapY - textPadding;
        layoutCfg.widthGap = ScreenLayout.cellSpacingX - insetH - insetH;
        layoutCfg.leftPadding = ScreenLayout.firstCellOffsetX - insetH;
        layoutCfg.topPadding = ScreenLayout.cellSpacingY - textPadding;
        layoutCfg.cellStrideX = layoutCfg.cellWidth + layoutCfg.widthGap;
        layoutCfg.cellStrideY = layoutCfg.cellHeight + layoutCfg.heightGap;
    }

    public static int getHalfIconSize() {
        return ScreenLayout.iconBoxSize / 2;
    }

    /**
     * Adds the top spacing and each row's cell, label and gap, then drops the trailing gap.
     */
    public static int getWorkspaceWidth() {
        return ScreenLayout.cellSpacingY + (ScreenLayout.cellSize + ScreenLayout.iconTextHeight + ScreenLayout.rowGapY) * ScreenLayout.rowCount - ScreenLayout.rowGapY;
    }

    public static int getContentBottom() {
        return ScreenLayout.topOffset + ScreenLayout.cellSize + ScreenLayout.iconTextHeight + getHalfIconSize();
    }

    /**
     * Moves the lookup width into a larger slot: 600 or more becomes 770, 480 to 599 becomes 600,
     * and smaller widths gain 80, e.g. 320 becomes 400 and picks 72 px cells instead of 57.
     */
    private static int growIconSizeSetting() {
        if (ScreenLayout.displayWidth >= 600) {
            ScreenLayout.displayWidth = 770;
        } else if (ScreenLayout.displayWidth >= 480) {
            ScreenLayout.displayWidth = 600;
        } else {
            ScreenLayout.displayWidth += 80;
        }
        return  ScreenLayout.displayWidth;
    }

    /**
     * Moves the lookup width down one slot, e.g. 720 becomes 500 and picks 89 px cells instead of
     * 114; widths under 320 are left unchanged.
     */
    private static int shrinkIconSizeSetting() {
        if (ScreenLayout.displayWidth >= 768) {
            ScreenLayout.displayWidth = 650;
        } else if (ScreenLayout.displayWidth >= 600) {
            ScreenLayout.displayWidth = 500;
        } else if (ScreenLayout.displayWidth >= 480) {
            ScreenLayout.displayWidth = 420;
        } else if (ScreenLayout.displayWidth >= 400) {
            ScreenLayout.displayWidth = 330;
        } else if (ScreenLayout.displayWidth >= 320) {
            ScreenLayout.displayWidth = 260;
        }
        return ScreenLayout.displayWidth;
    }

    /**
     * Uses the same quarter-cell gap rule as the column loop in applyLayout, but strictly, so an
     * exact fit returns false.
     */
    public static boolean fitsColumns(final int _cols) {
        return ScreenLayout.screenWidth > ScreenLayout.cellSize * _cols + (_cols + 1) * (ScreenLayout.cellSize / 4);
    }

    /**
     * Reads columns, size mode and rows, using the current field values as defaults.
     */
    static void loadPreferences(final Context ctx) {
        final SharedPreferences iconColum = ctx.getSharedPreferences(
                "iconcolumn", Context.MODE_PRIVATE);
        ScreenLayout.iconColumnSetting = iconColum.getInt(
                "iconcolumnvalues", ScreenLayout.iconColumnSetting);
        final SharedPreferences iconSize = ctx.getSharedPreferences(
                "iconsizesettting", Context.MODE_PRIVATE);
        ScreenLayout.iconSizeSetting = iconSize.getInt(
                "iconsizesetttingvalues", ScreenLayout.iconSizeSetting);
        final SharedPreferences iconRows = ctx.getSharedPreferences(
                "iconrows", Context.MODE_PRIVATE);
        ScreenLayout.iconRowSetting = iconRows.getInt("iconrowsvalues",
                ScreenLayout.iconRowSetting);

        // On screens wider than 640 with no suitable row count saved and with default size and row
        // settings, switches to mode 5 with 4 columns and 5 rows (ratio 1.5 or more) or 4 rows,
        // persists all three and saves the row count; e.g. 1080x1920 gets 5 rows.
        if(screenWidth > 640){
            final SharedPreferences prefs = ctx.getSharedPreferences(
                    "suitableiconrow", Context.MODE_PRIVATE);

            if( prefs.getInt("suitableiconrowvalues", 0) == 0
                    && iconRowSetting < 2 && iconSizeSetting == 2){

                if(aspectRatio >= 1.5){
                    iconRowSetting = 5;
                }else{
                    iconRowSetting = 4;
                }

                iconSizeSetting = 5;
                iconColumnSetting = 4;
                iconSize.edit().putInt("iconsizesetttingvalues", 5).commit();
                iconRows.edit().putInt("iconrowsvalues", iconRowSetting).commit();
                iconColum.edit().putInt("iconcolumnvalues", iconColumnSetting).commit();
                saveSuitableRows(ctx, iconRowSetting);
            }
        }

        SharedPreferences perference = ctx.getSharedPreferences("ispad",
                Context.MODE_PRIVATE);

        // Sets the phone flag unless the pad flag is already set.
        if(!perference.getBoolean("ispadvalues", false)){
            SharedPreferences prefs = ctx.getSharedPreferences("isPhone",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();//获取编辑器
            editor.putBoolean("phonevaleus", true);
            editor.commit();

        }
    }

    /**
     * Writes only when the stored value is 0 or absent, so the first saved row count is kept.
     */
    static void saveSuitableRows(Context context, int suitablerows){

        SharedPreferences prefs = context.getSharedPreferences("suitableiconrow", Context.MODE_PRIVATE);
        if(prefs.getInt("suitableiconrowvalues", 0) == 0){

            // 保存值到配置文件
            SharedPreferences.Editor editor = prefs.edit();//获取编辑器
            editor.putInt("suitableiconrowvalues", suitablerows);
            editor.commit();

        }
    }

    /**
     * Slot tables indexed 0 to 5 from largest to smallest: heightThresholds gives each slot's cell
     * size, widthThresholds the minimum width that selects it, and iconTextSizes, iconSizes,
     * iconPaddings, labelHeights and cellTextWidths the labelSpacing, iconBoxSize, iconOffset,
     * iconTextHeight and returned value for that slot.
     */
    private static final int[] heightThresholds;
    private static final int[] widthThresholds;
    private static final int[] iconTextSizes;
    private static final int[] iconSizes;
    private static final int[] iconPaddings;
    private static final int[] labelHeights;
    private static final int[] cellTextWidths;

    static {
        heightThresholds = new int[] { 132, 114, 89, 72, 57, 42 };
        widthThresholds = new int[] { 768, 600, 480, 400, 320, 0 };
        iconTextSizes = new int[] { 18, 16, 14, 12, 10, 8 };
        iconSizes = new int[] { 54, 48, 40, 32, 27, 22, 8 };
        iconPaddings = new int[] { 12, 10, 8, 6, 6, 6 };
        labelHeights = new int[] { 44, 38, 30, 24, 20, 14 };
        cellTextWidths = new int[] { 13, 12, 10, 8, 6, 5 };
    }

}
