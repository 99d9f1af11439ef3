/*
 * Draws one launcher cell, either an item icon or a folder, with a single-line title beneath it,
 * and carries its own trimmed text engine (setText, makeNewLayout, onMeasure, onDraw) in place of
 * a TextView. Rendering goes through one of two bitmap caches, chosen in setTag. One is the
 * framework drawing cache held weakly. The other is a pooled bitmap, used when
 * mCustomizedDrawingCache is true. draw() then copies the cache and layers badges, the corner
 * emblem, shake frames, folder expand and collapse frames and fold fades on top. Bit flags in
 * mState link draw(), onDraw() and the cache builders, and every instance shares the statics
 * filled by loadStaticResources, sCanvas, sharedPaint, the scratch rects and sShakeDirection.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.BoringLayout;
import android.text.DynamicLayout;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import cn.belrotor.theme.AppSettings;
import cn.belrotor.launcher2.apphub.AppHubManager;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.util.BitmapScaler;
import cn.belrotor.launcher2.util.Logger;
import cn.belrotor.lib.BitmapPool;
import cn.belrotor.lib.DrawableOwner;
import cn.belrotor.lib.PooledBitmap;

import java.lang.ref.WeakReference;
import java.util.Random;

public class BubbleTextView extends View implements ViewTreeObserver.OnPreDrawListener, IconCallback, DrawableOwner {

    /** 绘制缓存需要重新生成 */
    private static final int NEED_REDRAW_BUFFER = 0x02;
    /** 显示角标（删除标志） */
    private static final int SHOW_EMBLEM = 0x04;
    /**
     * Set by setHighlight; while set, draw() applies sShakeColorFilter to sharedPaint for the
     * frame, and onDraw clears it again whenever SHOW_EMBLEM is not set.
     */
    private static final int HIGHLIGHT = 0x08;
    /**
     * Set by foldIcon and expandFold. While set, draw() replaces the normal icon with the pulsing
     * folder image and the shrinking item icon, or for folders switches to the frame-and-content
     * path.
     */
    private static final int FOLDING = 0x10;
    /**
     * Set by repealFold and reported by isFoldRepealing; only clearFoldState removes it, together
     * with FOLDING and IDENTITY_FOLDING.
     */
    private static final int REPEAL_FOLDING = 0x40;
    /**
     * Marks that a folder with nine or more items is in, or has finished, its expand sequence;
     * animateFolder uses it to reset mAladdinFrame once when switching between expanding and
     * collapsing.
     */
    private static final int HASICONINSTALL = 0x80;
    /**
     * Set when a folder switches from expanding to collapsing in animateFolder; resetState and
     * setVisibility clear it together with HASICONINSTALL.
     */
    private static final int UNINSTALL = 0x100;
    /**
     * Once set by setFolderLogo it is never cleared here; it suppresses the preset background, the
     * title under the folder frame and title reloads in getDrawingCache.
     */
    private static final int FOLDER_LOGO = 0x200;
    /**
     * While set, a folder is drawn through the frame-and-content path instead of its cache or
     * shake frames; startFadeIn and playAnimation set it, and resetState, clearFoldState and a
     * finished expand clear it.
     */
    private static final int IDENTITY_FOLDING = 0x400;

    /** A mode to tell that the view is ems wide. */
    private static final int EMS = 1;
    /** A mode to tell that the view is a specific number of pixels wide. */
    private static final int PIXELS = 2;

    /**
     * Dimming filter built in loadStaticResources and swapped onto sharedPaint in draw() for
     * pending hub items outside edit mode, then swapped back.
     */
    private static PorterDuffColorFilter sEnvelopFilter;
    /**
     * The context passed to loadStaticResources, cast to Launcher; resetState asks it whether a
     * folder is open.
     */
    private static Launcher sLauncher;
    /**
     * Typeface supplied by the icon provider, used only for badge numbers.
     */
    private static Typeface sTypeface;
    /**
     * Together with sLastHeight, the last measured size for which sFolderScale was computed, so
     * the scale is recomputed only when a cell of another size is measured.
     */
    private static int sLastWidth;
    private static int sLastHeight;
    /**
     * Bubble text size from DeviceConfig, applied in initView; onMeasure later overrides the paint
     * size from sFontScale.
     */
    private static int sTextSize;
    /**
     * The four shadow values are static, so setShadowLayer on any instance changes the text clip
     * in onDraw and the padding offsets of every instance.
     */
    private static int sShadowColor;
    private static float sShadowDx;
    private static float sShadowDy;
    private static float sShadowRadius;
    /**
     * Theme shake color; draw() treats a value strictly between 0 and 0x1000000 as a request for a
     * fresh random tint on every highlighted frame.
     */
    private static int sShakeColor;
    /** 控件抖动时“摇摆的方向”。 */
    private static int sShakeDirection;
    // 缓存数字角标背景
    private static Bitmap sBadgeSingleBg;
    /**
     * Badge background for text of two or more characters; sBadgeSingleBg is used for
     * one-character text.
     */
    private static Bitmap sBadgeMultiBg;
    /**
     * Corner emblem used outside the taskbar; its height also drives the large-icon scale factor
     * and its width nudges badges when the drag background is enabled.
     */
    private static Bitmap emblemNormal;
    /**
     * Emblem used when the parent is a TaskbarLayout; isPointInEnvelope always tests against its
     * size.
     */
    private static Bitmap emblemTaskbar;
    private static Bitmap sIconBackground;
    /**
     * Copy of sIconBackground stretched to the current cell; drawPresetIconBackground rebuilds and
     * recycles it whenever the target size changes.
     */
    private static Bitmap sScaledIconBackground;
    private static Bitmap sTinyBatteryIcon;
    private static Bitmap sShortcutMark;
    private static Bitmap sFolderIcon;
    private static final String TAG = BubbleTextView.class.getName();
    /**
     * Installed on every canvas passed to draw() so scaled and rotated bitmaps are antialiased and
     * filtered.
     */
    private static final PaintFlagsDrawFilter sFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Density suffix from AppSettings; it picks which battery asset set and badge text ratio
     * loadStaticResources uses.
     */
    private static String sDensityKey = "_hdpi";
    /**
     * Share of the badge background height used as the text box when centering the badge number
     * vertically; set per density.
     */
    private static float sBadgeTextRatio = 0.854F;
    /**
     * Scratch rects shared by all instances; getBoundsRect returns sTmpRect itself, so a caller
     * must copy it before any other draw or call reuses it.
     */
    private static Rect sTmpRect = new Rect();
    private static Rect sTmpRect2 = new Rect();
    /**
     * Battery bar pieces: background caps and middle, partial and full fills for each cap, and the
     * stretchable fill body, all decoded per density.
     */
    private static Bitmap sLeftBattery = null;
    private static Bitmap sRightBattery = null;
    private static Bitmap sMidBattery = null;
    private static Bitmap sBatteryLeftFillPartial = null;
    private static Bitmap sBatteryLeftFill = null;
    private static Bitmap sBatteryRightFillPartial = null;
    private static Bitmap sBatteryRightFill = null;
    private static Bitmap sBatteryBody = null;
    /**
     * Source rect covering the whole fill body image, so the body can be stretched into any
     * destination width.
     */
    private static Rect sBatteryBodyRect = null;
    private static int sBatteryCapWidth = 0;
    private static int sBatteryMidHeight = 0;
    /**
     * Read from resources in loadStaticResources; drawBadge sizes its text from the badge
     * background height instead.
     */
    static int sBadgeTextSize = 0;
    /**
     * Picks the shake atom and the starting shake offset for each view.
     */
    private static Random sRandom = new Random();
    /** 缩放比例，当启动动画时，图标会变小，此缩放比例即用于此 */
    private static float sFolderScale = 0.0F;
    /**
     * One canvas retargeted with setBitmap for every pooled cache and shake bitmap render; all
     * renders share it and restore any translation they add.
     */
    public static Canvas sCanvas = new Canvas();
    /**
     * Rotation in degrees of the pre-rendered shake bitmaps; it also feeds the emblem offsets
     * sOffsetX and sOffsetY.
     */
    private static int DEGREE = 2;
    /**
     * Computed once from the first pooled cache bitmap and then reused by every instance, so all
     * icons are assumed to share that bitmap size.
     */
    private static float sOffsetX = 0.0F;
    private static float sOffsetY = 0.0F;
    private static boolean sHasReflection = false;
    private static boolean sEnableCornerMark = false;
    /**
     * Paint shared by every instance, and mIconPaint aliases it, so each alpha or color filter
     * change is put back right after use.
     */
    private static final Paint sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Color filter applied to highlighted icons; rebuilt from sShakeColor in loadStaticResources
     * and replaced per frame in draw() when a random tint is requested.
     */
    static PorterDuffColorFilter sShakeColorFilter = null;
    /**
     * Wraps text in a Spannable in setText, so rawText is Spannable after the first call.
     */
    private static Spannable.Factory sSpannableFactory = Spannable.Factory.getInstance();
    /**
     * Sentinel meaning no metrics yet; makeNewLayout compares by identity and then computes fresh
     * BoringLayout metrics.
     */
    private static final BoringLayout.Metrics sEmptyMetrics = new BoringLayout.Metrics();
    private static final InputFilter[] NO_FILTERS = new InputFilter[0];
    private static final Spanned EMPTY_SPANNED = new SpannedString("");
    /**
     * Three endlessly reversing bounce animations; createShakeSet picks one at random and adds it
     * to a new AnimationSet for views that do not use the pooled cache.
     */
    private static final Animation[] shakeAtom = {createShakeAtom(-2.0F, 2.0F, 110L), createShakeAtom(2.0F, -2.0F, 120L),
            createShakeAtom(2.25F, -2.0F, 100L)};
    /**
     * Unit of the manual shake state machine: an offset up to one amplitude draws the left bitmap,
     * at least two draws the right one, and three is the turning point.
     */
    private static int sShakeAmplitude = 36;

    /**
     * Weak reference to the framework drawing cache, so the bitmap can be collected and is rebuilt
     * on the next getDrawingCache.
     */
    private WeakReference cachedBitmapRef;
    /**
     * iconY and iconX are the icon's top-left in view coordinates including scroll, recomputed at
     * the start of each onDraw and read by every overlay drawer.
     */
    private int iconY;
    private int iconX;
    /**
     * True from playAnimation until resetState; it gates emblem drawing and, with the pooled
     * cache, the manual shake.
     */
    private boolean animating;
    /** 淡入动画。 */
    private AlphaAnimation mFadeInAnimation;
    /**
     * Current icon; getIconDrawable and setBitmapDrawable access it under synchronized(this).
     */
    private IconDrawable iconDrawable;
    /**
     * iconHeight and iconWidth come from the drawable's intrinsic size and position the icon, the
     * title and all overlays.
     */
    private int iconHeight;
    private int iconWidth;
    /**
     * Optional target size for the icon bitmap; when both are non-zero, setBitmapDrawable scales
     * incoming icons to it.
     */
    private int drawableWidth;
    private int drawableHeight;
    /**
     * Text after the single-line transformation; layouts and measurements use it, while
     * getDisplayText returns rawText.
     */
    CharSequence mDisplayText;
    private ColorStateList mTextColor;
    private int mCurTextColor;
    private boolean mTextScaleSet;
    /**
     * Current text layout; null means it must be rebuilt, which assumeLayout or onMeasure do on
     * demand.
     */
    private Layout mLayout;
    private BoringLayout.Metrics mBoring;
    /**
     * Last BoringLayout kept so makeNewLayout can reuse it through replaceOrMake instead of
     * allocating again.
     */
    private BoringLayout mBoringLayout;
    /** 淡出动画。 */
    private AlphaAnimation mFadeOutAnimation;
    /** 脉冲动画。 */
    private AlphaAnimation mPulseAnimation;
    /** 上一次绘制的时间。 */
    private float mPreDrawTime;
    /** 抖动的阶段。 */
    private int mShakePhase;
    /** 控件左抖动图像引用对象。 */
    private PooledBitmap mShakeLeftBitmapHolder;
    /** 控件右抖动图像引用对象。 */
    private PooledBitmap mShakeRightBitmapHolder;
    /** 控件图像引用对象。 */
    private PooledBitmap mCacheBitmapHolder;
    /** 控件左抖动图像对象。 */
    private Bitmap mShakeLeftBitmap;
    /** 控件右抖动图像对象。 */
    private Bitmap mShakeRightBitmap;
    /** 控件图像对象。 */
    private Bitmap mCacheBitmap;
    /**
     * iconX minus scrollX, so isPointInEnvelope can test touch points given in plain view
     * coordinates.
     */
    private int leftOffset;
    /**
     * Bit set of the flag constants above, shared by draw, onDraw and the fold and folder methods.
     */
    int mState = 0;
    /**
     * Frame counter for the folder expand and collapse in animateFolder, running from 0 to 6;
     * frame / 6 is passed to FolderInfo.getAnimatedRect.
     */
    private int mAladdinFrame = 0;
    /**
     * Alpha for the corner emblem and shortcut mark; onDraw puts it back to 255 whenever
     * SHOW_EMBLEM is set.
     */
    private int mEnvelopAlpha = 255;
    private final Paint mIconPaint = BubbleTextView.sharedPaint;
    private int mBatteryWidth = 0;
    private final int SLEEP_TIME;
    /**
     * Last alpha of the fade-in animation, used as a canvas scale in drawPulsedBitmap; it keeps
     * its final value after the animation ends.
     */
    private float mFadeInScale;
    private float mFadeOutScale;
    /**
     * Paint alpha for the pulse, switched between 128 and 255 while the pulse runs.
     */
    private int mAlpha;
    /**
     * Reused for each manual getTransformation call so polling fade and pulse animations allocates
     * nothing.
     */
    private final Transformation transformation;
    private final Matrix mMatrix;
    /**
     * True when this view renders into pooled bitmaps and shakes by hand; false when it uses the
     * framework drawing cache and framework animations.
     */
    private boolean mCustomizedDrawingCache;
    private CharSequence rawText;
    private TextUtils.TruncateAt mEllipsize;
    /**
     * Pre-draw listener state: 0 not registered, 1 registered and waiting to adjust scroll, 2
     * adjusted and waiting for onDraw to unregister.
     */
    private int mPreDrawState;
    private int gravity;
    private float mSpacingMultiplier;
    private float mSpacingAdd;
    private final InputFilter[] mFilters;
    /** 抖动的偏移位置。 */
    private int mShakeOffset;
    private final int mMaximum;
    private final int mMaxMode;
    private final int mMinimum;
    private final int mMinMode;
    /**
     * Width limits for onMeasure; in EMS mode the number is multiplied by getLineHeight, in PIXELS
     * mode it is used directly.
     */
    private int mMaxWidth;
    private int mMaxWidthMode;
    private int mMinWidth;
    private int mMinWidthMode;
    /**
     * Passed to every layout as includePad, so font padding counts in line heights.
     */
    private boolean mIncludePad;
    /**
     * Paint for the title; initView sets its size, color and shadow.
     */
    private final TextPaint mTextPaint;
    /**
     * Single-line transformation applied to rawText to produce mDisplayText, and attached as a
     * span so layouts can follow it.
     */
    private final TransformationMethod mTransformationMethod;

    /**
     * Every other constructor ends here; fields get text-view style defaults, and initView runs
     * last because it needs mTextPaint to exist.
     */
    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        SLEEP_TIME = 128;
        mFadeInScale = 1.0F;
        mFadeOutScale = 1.0F;
        mAlpha = 255;
        transformation = new Transformation();
        mMatrix = new Matrix();
        mCustomizedDrawingCache = false;
        rawText = "";
        mEllipsize = TextUtils.TruncateAt.MIDDLE;
        mPreDrawState = 0;
        gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mSpacingMultiplier = 1.0F;
        mSpacingAdd = 0.0F;
        mFilters = NO_FILTERS;
        mShakeOffset = 0;
        mMaximum = 1;
        mMaxMode = 1;
        mMinimum = 1;
        mMinMode = 1;
        mMaxWidth = Integer.MAX_VALUE;
        mMaxWidthMode = PIXELS;
        mMinWidth = 0;
        mMinWidthMode = PIXELS;
        mIncludePad = true;
        rawText = "";
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.density = getResources().getDisplayMetrics().density;
        // Index 0 gives a null typeface and style 1 is bold, so the title starts with the default
        // bold face, or fake bold if that face lacks it.
        setTypefaceByIndex(0, 1);
        mTransformationMethod = SingleLineTransformationMethod.getInstance();
        initView(context);
    }

    /**
     * Returns true only when the flag actually changes, so a caller can skip a redraw when it does
     * not.
     */
    public static boolean setEnableCornerMark(boolean value) {
        boolean changed;
        if (sEnableCornerMark != value) {
            sEnableCornerMark = value;
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Any alpha below full counts as dimmed; setEmblemLTAlpha sets it and onDraw resets it when
     * emblems are shown.
     */
    public final boolean isEnvelopDimmed() {
        return mEnvelopAlpha != 255;
    }

    /**
     * Takes view-local coordinates and tests them against the taskbar emblem size at the icon's
     * top-left; loadStaticResources must have run first.
     */
    public final boolean isPointInEnvelope(float lx, float ly) {
        return lx - leftOffset < emblemTaskbar.getWidth() && ly - getPaddingTop() < emblemTaskbar.getHeight();
    }

    /**
     * Fills the statics every instance shares; the context must be the Launcher activity, because
     * it is cast without a check.
     */
    static void loadStaticResources(Context context) {
        sLauncher = (Launcher) context;
        LauncherApplication app = (LauncherApplication) ((Launcher) context).getApplication();
        sIconBackground = app.getIconById(8, null);
        emblemNormal = app.getIconById(12, null);
        emblemTaskbar = app.getIconById(13, null);
        sBadgeSingleBg = app.getIconById(10, null);
        sBadgeMultiBg = app.getIconById(11, null);
        sTinyBatteryIcon = app.getIconById(5, null);
        sShortcutMark = BitmapFactory.decodeResource(context.getResources(), mobi.espier.launcher6.R.drawable.shortcut_hdpi);
        sTypeface = app.getIconProvider().getTypeface();

        // 处理大icon的情况
        if (ScreenLayout.cellSize > 140) {
            float scale = (float) ScreenLayout.iconBoxSize / emblemNormal.getHeight();
            sIconBackground = BitmapScaler.scale(sIconBackground, scale);
            emblemNormal = BitmapScaler.scale(emblemNormal, scale);
            emblemTaskbar = BitmapScaler.scale(emblemTaskbar, scale);
            sBadgeSingleBg = BitmapScaler.scale(sBadgeSingleBg, scale);
            sBadgeMultiBg = BitmapScaler.scale(sBadgeMultiBg, scale);
            sTinyBatteryIcon = BitmapScaler.scale(sTinyBatteryIcon, scale);
        }

        AppSettings appSettings = app.getIconProvider();
        sHasReflection = appSettings.hasReflection();
        sShadowColor = appSettings.getShadowColor();
        sShadowDx = appSettings.getShadowDx();
        sShadowDy = appSettings.getShadowDy();
        sShadowRadius = appSettings.getShadowRadius();
        sShakeColor = appSettings.getShakeColor();

        // SRC_ATOP keeps the icon's alpha and replaces its color with the shake color, giving a
        // solid tinted silhouette.
        sShakeColorFilter = new PorterDuffColorFilter(sShakeColor, PorterDuff.Mode.SRC_ATOP);

        sBadgeTextSize = context.getResources().getInteger(mobi.espier.launcher6.R.integer.icon_numberSize);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inDensity set to the device dpi, the decoder treats the assets as made for this
        // device rather than for their resource folder.
        opts.inDensity = DeviceConfig.getInstance(context).densityDpi;

        // AppSettings must be initialised before getDensitySuffix can return the suffix that picks
        // the asset set below.
        AppSettings.init(context);
        sDensityKey = AppSettings.getDensitySuffix();

        // Each known suffix loads its own battery asset set and badge text ratio; any other suffix
        // falls back to the xhdpi set and ratio.
        if ("_xhdpi".equals(sDensityKey)) {
            sBadgeTextRatio = 0.889F;
            sLeftBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_left_xhdpi, opts);
            sRightBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_right_xhdpi, opts);
            sMidBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_mid_xhdpi, opts);
            sBatteryLeftFillPartial = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_1_xhdpi, opts);
            sBatteryLeftFill = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_2_xhdpi, opts);
            sBatteryRightFillPartial = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_3_xhdpi, opts);
            sBatteryRightFill = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_4_xhdpi, opts);
            sBatteryBody = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_mid_xhdpi, opts);
        } else if ("_hdpi".equals(sDensityKey)) {
            sBadgeTextRatio = 0.854F;
            sLeftBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_left_hdpi, opts);
            sRightBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_right_hdpi, opts);
            sMidBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_mid_hdpi, opts);
            sBatteryLeftFillPartial = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_1_hdpi, opts);
            sBatteryLeftFill = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_2_hdpi, opts);
            sBatteryRightFillPartial = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_3_hdpi, opts);
            sBatteryRightFill = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_4_hdpi, opts);
            sBatteryBody = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_mid_hdpi, opts);
        } else if ("_mhdpi".equals(sDensityKey)) {
            sBadgeTextRatio = 0.829F;
            sLeftBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_left_mhdpi, opts);
            sRightBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_right_mhdpi, opts);
            sMidBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_mid_mhdpi, opts);
            sBatteryLeftFillPartial = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_1_mhdpi, opts);
            sBatteryLeftFill = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_2_mhdpi, opts);
            sBatteryRightFillPartial = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_3_mhdpi, opts);
            sBatteryRightFill = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_4_mhdpi, opts);
            sBatteryBody = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_mid_mhdpi, opts);
        } else if ("_mdpi".equals(sDensityKey)) {
            sBadgeTextRatio = 0.848F;
            sLeftBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_left_mdpi, opts);
            sRightBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_right_mdpi, opts);
            sMidBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_mid_mdpi, opts);
            sBatteryLeftFillPartial = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_1_mdpi, opts);
            sBatteryLeftFill = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_2_mdpi, opts);
            sBatteryRightFillPartial = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_3_mdpi, opts);
            sBatteryRightFill = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_4_mdpi, opts);
            sBatteryBody = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_mid_mdpi, opts);
        } else if ("_ldpi".equals(sDensityKey)) {
            sBadgeTextRatio = 0.846F;
            sLeftBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_left_ldpi, opts);
            sRightBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_right_ldpi, opts);
            sMidBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_mid_ldpi, opts);
            sBatteryLeftFillPartial = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_1_ldpi, opts);
            sBatteryLeftFill = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_2_ldpi, opts);
            sBatteryRightFillPartial = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_3_ldpi, opts);
            sBatteryRightFill = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_4_ldpi, opts);
            sBatteryBody = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_mid_ldpi, opts);
        } else if ("_tdpi".equals(sDensityKey)) {
            sBadgeTextRatio = 0.8F;
            sLeftBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_left_tdpi, opts);
            sRightBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_right_tdpi, opts);
            sMidBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_mid_tdpi, opts);
            sBatteryLeftFillPartial = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_1_tdpi, opts);
            sBatteryLeftFill = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_2_tdpi, opts);
            sBatteryRightFillPartial = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_3_tdpi, opts);
            sBatteryRightFill = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_4_tdpi, opts);
            sBatteryBody = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_mid_tdpi, opts);
        } else {
            sBadgeTextRatio = 0.889F;
            sLeftBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_left_xhdpi, opts);
            sRightBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_right_xhdpi, opts);
            sMidBattery = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_bg_mid_xhdpi, opts);
            sBatteryLeftFillPartial = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_1_xhdpi, opts);
            sBatteryLeftFill = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_2_xhdpi, opts);
            sBatteryRightFillPartial = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_3_xhdpi, opts);
            sBatteryRightFill = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_4_xhdpi, opts);
            sBatteryBody = BitmapFactory.decodeResource(context.getResources(),
                    mobi.espier.launcher6.R.drawable.apphub_process_mid_xhdpi, opts);
        }
        // The cap width is taken from the left fill image and used for both caps of the bar.
        sBatteryMidHeight = sBatteryBody.getHeight();
        // The body image is stretched from this full-size source rect into whatever width the bar
        // needs.
        sBatteryBodyRect = new Rect(0, 0, sBatteryBody.getWidth(), sBatteryMidHeight);
        // The cap width comes from the left fill image and is used as the width of both caps.
        sBatteryCapWidth = sBatteryLeftFill.getWidth();
        // SRC_ATOP with a translucent color keeps each pixel's alpha and darkens it, used for the
        // pending look.
        sEnvelopFilter = new PorterDuffColorFilter(0xA0000000, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * 初始化绘图对象。
     */
    private void initView(Context context) {
        // Turns on the framework drawing cache, which the non-pooled path reads through
        // super.getDrawingCache.
        setDrawingCacheEnabled(true);
        // The first instance loads the statics; the badge backgrounds serve as the marker that
        // loading already happened.
        if (sBadgeSingleBg == null || sBadgeMultiBg == null) {
            loadStaticResources(context);
        }
        sTextSize = DeviceConfig.getInstance(context).textSizeBubble;
        setTextSize(sTextSize);
        // Sets the title color from the launcher's current font color.
        setTextColor(Launcher.sFontColor);
        // Uses the shadow values loaded in loadStaticResources, which setShadowLayer may since
        // have replaced.
        mTextPaint.setShadowLayer(sShadowRadius, sShadowDx, sShadowDy, sShadowColor);
        // The default folder icon, loaded once and shared, is what drawPulsedBitmap shows while an
        // item is being folded.
        if (sFolderIcon == null) {
            sFolderIcon = IconCache.getInstance(null).getDefaultIcon(FolderInfo.class.getName());
        }
    }

    @Override
    public boolean isEnabled() {
        // Only an AtomItemInfo tag that reports itself disabled disables the view; any other tag,
        // or none, leaves it enabled.
        return !(getTag() instanceof AtomItemInfo) || !((AtomItemInfo) getTag()).isDisabled();
    }

    public Bitmap getCachedBitmap() {
        // Returns whatever cache exists without building one; getDrawingCache is the building
        // variant.
        return !mCustomizedDrawingCache ? (cachedBitmapRef == null ? null : (Bitmap) cachedBitmapRef.get()) : mCacheBitmap;
    }

    @Override
    public Bitmap getDrawingCache() {
        Bitmap cacheBitmap = null;
        Object tag = getTag();
        if (tag != null && tag instanceof ItemInfo) {
            ItemInfo info = (ItemInfo) tag;
            if (info.needsRefresh()) {
                info.setNeedsRefresh(false);
                // Folder logos and pending items keep their current title; only the icon is
                // reloaded.
                if (!isFolderLogo() && !info.isPending()) {
                    setText(info.getTitle());
                }
                IconCache.getInstance(null).loadIcon(this, true);
            }
        }
        if (!mCustomizedDrawingCache) {
            if (cachedBitmapRef == null || cachedBitmapRef.get() == null) {
                // NEED_REDRAW_BUFFER is set before capture so the draw() call made while capturing
                // renders plainly through super.draw and then clears the flag.
                mState |= NEED_REDRAW_BUFFER;
                cachedBitmapRef = new WeakReference<>(super.getDrawingCache(true));
            }
            cacheBitmap = cachedBitmapRef == null ? null : (Bitmap) cachedBitmapRef.get();
        } else {
            if (mCacheBitmap == null) {
                mState |= NEED_REDRAW_BUFFER;
                // The pool may refuse; the view then has no cache and callers fall back to drawing
                // directly.
                mCacheBitmapHolder = BitmapPool.obtain(this);
                if (mCacheBitmapHolder == null) {
                    return cacheBitmap;
                }
                mCacheBitmap = mCacheBitmapHolder.bitmap;
                mCacheBitmap.eraseColor(Color.TRANSPARENT);
                // Attaching registers the holder so the pool can later call onBitmapReclaimed to
                // take it back.
                BitmapPool.attach(mCacheBitmapHolder);
                sCanvas.setBitmap(mCacheBitmap);
                int scrollX = getScrollX();
                int scrollY = getScrollY();
                // Shifting by minus the scroll puts the view's visible origin at the bitmap's 0,0;
                // the shift is undone at once because sCanvas is shared.
                sCanvas.translate(-scrollX, -scrollY);
                draw(sCanvas);
                sCanvas.translate(scrollX, scrollY);
                // onBitmapReclaimed can clear mCacheBitmap, so it is checked again before use.
                if (mCacheBitmap == null) {
                    return cacheBitmap;
                }
                // 旋转后图像中心的偏移量，用于抖动时角标跟随
                if (sOffsetX == 0.0F) {
                    double angle = Math.atan2(mCacheBitmap.getWidth(), mCacheBitmap.getHeight()) * 180.0 / Math.PI;
                    double radius = (int) Math.sqrt(mCacheBitmap.getWidth() * mCacheBitmap.getWidth()
                            + mCacheBitmap.getHeight() * mCacheBitmap.getHeight()) >> 1;
                    sOffsetX = (float) (Math.sin((angle + DEGREE) * Math.PI / 180.0) * radius)
                            - (mCacheBitmap.getWidth() >> 1);
                }
                // Same construction with the axes swapped; for a square bitmap sOffsetY equals
                // sOffsetX.
                if (sOffsetY == 0.0F) {
                    double angle = Math.atan2(mCacheBitmap.getHeight(), mCacheBitmap.getWidth()) * 180.0 / Math.PI;
                    double radius = (int) Math.sqrt(mCacheBitmap.getWidth() * mCacheBitmap.getWidth()
                            + mCacheBitmap.getHeight() * mCacheBitmap.getHeight()) >> 1;
                    sOffsetY = (float) (Math.sin((angle + DEGREE) * Math.PI / 180.0) * radius)
                            - (mCacheBitmap.getHeight() >> 1);
                }
            }
            cacheBitmap = mCacheBitmap;
        }
        return cacheBitmap;
    }

    /**
     * Renders the cache rotated by +DEGREE and −DEGREE about its center into two pooled bitmaps,
     * each only when missing. If the pool refuses the left one, the right one is not tried either;
     * drawShakeFrame then shows the upright cache.
     */
    private void prepareShakeBitmaps() {
        if (mShakeLeftBitmap == null && mCacheBitmap != null) {
            mMatrix.setRotate(DEGREE, mCacheBitmap.getWidth() >> 1, mCacheBitmap.getHeight() >> 1);
            mShakeLeftBitmapHolder = BitmapPool.obtain(this);
            if (mShakeLeftBitmapHolder == null) {
                return;
            }
            mShakeLeftBitmap = mShakeLeftBitmapHolder.bitmap;
            mShakeLeftBitmap.eraseColor(Color.TRANSPARENT);
            BitmapPool.attach(mShakeLeftBitmapHolder);
            sCanvas.setBitmap(mShakeLeftBitmap);
            sCanvas.drawBitmap(mCacheBitmap, mMatrix, null);
        }
        if (mShakeRightBitmap == null && mCacheBitmap != null) {
            mMatrix.setRotate(-DEGREE, mCacheBitmap.getWidth() >> 1, mCacheBitmap.getHeight() >> 1);
            mShakeRightBitmapHolder = BitmapPool.obtain(this);
            if (mShakeRightBitmapHolder == null) {
                return;
            }
            mShakeRightBitmap = mShakeRightBitmapHolder.bitmap;
            mShakeRightBitmap.eraseColor(Color.TRANSPARENT);
            BitmapPool.attach(mShakeRightBitmapHolder);
            sCanvas.setBitmap(mShakeRightBitmap);
            sCanvas.drawBitmap(mCacheBitmap, mMatrix, null);
        }
    }

    @Override
    public void buildDrawingCache() {
        getDrawingCache();
    }

    /**
     * 释放绘图缓存。
     */
    @Override
    public void destroyDrawingCache() {
        if (mCustomizedDrawingCache) {
            mCacheBitmap = null;
            mShakeLeftBitmap = null;
            mShakeRightBitmap = null;
        } else {
            cachedBitmapRef = null;
        }
        super.destroyDrawingCache();
    }

    public void refreshIcon() {
        // Folders with nine or more items get a new folder icon and start at the fully expanded
        // frame; anything else just drops its cache and repaints.
        if (getTag() instanceof FolderInfo && ((FolderInfo) getTag()).getItemCount() >= 9) {
            setBitmapDrawable(IconCache.getInstance(null)
                    .createDrawable(((FolderInfo) getTag()).getFolderIcon()));
            mState |= HASICONINSTALL;
            mAladdinFrame = 6;
        } else {
            destroyDrawingCache();
            invalidate();
        }
        // SHOW_EMBLEM is set before the rebuild so the emblem is drawn into the new cache;
        // clearRefreshFlag removes it again.
        mState |= SHOW_EMBLEM;
        buildDrawingCache();
    }

    public void clearRefreshFlag() {
        mState &= ~SHOW_EMBLEM;
    }

    public void updateFolderBitmap() {
        // Does nothing unless the tag is a FolderInfo; the new icon is built from the folder's
        // current folder icon.
        if (getTag() instanceof FolderInfo) {
            setBitmapDrawable(IconCache.getInstance(null)
                    .createDrawable(((FolderInfo) getTag()).getFolderIcon()));
            buildDrawingCache();
        }
    }

    public void applyFolderItem() {
        // Full folder refresh: IconCache refreshes the info, reloads this view's icon and the
        // cache is rebuilt.
        Object tag = getTag();
        if (tag instanceof FolderInfo) {
            IconCache iconCache = IconCache.getInstance(null);
            iconCache.refresh((ItemInfo) tag);
            iconCache.loadIcon(this, true);
            buildDrawingCache();
        }
    }

    /**
     * 更新折叠文件夹
     */
    public void refreshByState() {
        // While animating only the bitmap is rebuilt; otherwise the folder info is refreshed as
        // well.
        if (animating) {
            updateFolderBitmap();
        } else {
            applyFolderItem();
        }
    }

    public Rect getBoundsRect() {
        // The icon's rectangle in view coordinates as of the last onDraw, written into the shared
        // scratch rect.
        Rect outRect = BubbleTextView.sTmpRect;
        outRect.set(iconX, iconY, iconX + iconWidth, iconY + iconHeight);
        return outRect;
    }

    public final void setHighlight() {
        mState |= HIGHLIGHT;
        invalidate();
    }

    public final void clearHighlight() {
        mState &= ~HIGHLIGHT;
        invalidate();
    }

    private static Animation createShakeAtom(float fromDegree, float toDegree, long duration) {
        // Each atom bounces between the two angles, reversing forever at the given duration per
        // sweep.
        Animation animation = new BounceAnimation(fromDegree, toDegree);
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    @Override
    public void setTag(Object tag) {
        // The old ItemInfo is unbound before the new one binds, so an info never keeps a stale
        // view reference.
        Object oldTag = getTag();
        if (oldTag instanceof ItemInfo) {
            ((ItemInfo) oldTag).unbindView(this);
        }
        super.setTag(tag);
        if (tag instanceof ItemInfo) {
            ((ItemInfo) tag).bindView(this);
            // Envelope shortcuts always use the framework cache; other ItemInfo tags use the
            // pooled cache only if Launcher enables it. A non-ItemInfo tag leaves the mode
            // unchanged.
            mCustomizedDrawingCache = Launcher.useCustomDrawingCache && !isEnvelopIcon(tag);
        }
    }

    private AnimationSet createShakeSet() {
        // One random atom per view makes neighbouring icons shake out of step.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(shakeAtom[sRandom.nextInt(shakeAtom.length)]);
        return set;
    }

    public final void startShake(int index) {
        // A view that already shakes by hand is left alone, so repeated calls do not reset its
        // phase.
        if (!animating || !mCustomizedDrawingCache) {
            if (getTag() instanceof FolderInfo && ((FolderInfo) getTag()).getItemCount() >= 9) {
                updateFolderBitmap();
            }
            playAnimation(null);
            // Even and odd indexes start in opposite phases, so adjacent icons tilt against each
            // other.
            mShakePhase = index % 2;
            // Start offset is 0, 1 or 2 times (36 >> 2) / 3 = 3, giving 0, 3 or 6 with the default
            // amplitude.
            mShakeOffset = sRandom.nextInt(3) * ((sShakeAmplitude >> 2) / 3);
            // Setting the timestamp now keeps the first shake frame's elapsed time small.
            mPreDrawTime = SystemClock.uptimeMillis();
        }
    }

    public final void cancelAnimation() {
        clearAnimation();
    }

    /**
     * 重置控件状态，清除控件的动画标志。
     */
    public final void resetState() {
        clearAnimation();
        animating = false;
        mState &= ~IDENTITY_FOLDING;
        if (getTag() instanceof FolderInfo && ((FolderInfo) getTag()).getItemCount() >= 9) {
            applyFolderItem();
            if (sLauncher.isFolderOpen()) {
                mState &= ~HASICONINSTALL;
                mState &= ~UNINSTALL;
                mAladdinFrame = 0;
            }
        }
        // In pooled mode the next draw picks up the change, so no invalidate is needed here.
        if (!mCustomizedDrawingCache) {
            invalidate();
        }
    }

    /**
     * 播放动画。
     *
     * @param anim 动画对象。
     */
    public final void playAnimation(Animation anim) {
        if (!mCustomizedDrawingCache) {
            clearAnimation();
            AnimationSet set = createShakeSet();
            if (set != null) {
                if (anim != null) {
                    set.addAnimation(anim);
                }
                if (set.getAnimations() != null) {
                    startAnimation(set);
                }
            }
        } else {
            clearAnimation();
            if (anim != null) {
                startAnimation(anim);
            }
            // Large folders in pooled mode switch to the frame-and-content drawing path while the
            // animation plays.
            if (getTag() instanceof FolderInfo && ((FolderInfo) getTag()).getItemCount() >= 9) {
                mState |= IDENTITY_FOLDING;
            } else {
                mState &= ~IDENTITY_FOLDING;
            }
        }
        animating = true;
    }

    /**
     * 绘制倒影效果图。
     *
     * @param icon   图标。
     * @param canvas 绘图对象。
     */
    private void drawReflection(IconDrawable icon, Canvas canvas) {
        if (icon != null) {
            float h = icon.getIntrinsicHeight();
            float w = icon.getIntrinsicWidth();
            int iconHeight = this.iconHeight;
            float[] mirrorPoly = {0.0F, h, w, h, w, h - iconHeight, 0.0F, h - iconHeight};
            float[] orgPoly = {0.0F, h, w, h, w, h, 0.0F, h};
            Paint matrixPaint = new Paint();
            Matrix matrix = new Matrix();
            matrix.setPolyToPoly(mirrorPoly, 0, orgPoly, 0, mirrorPoly.length >> 1);
            matrixPaint.setAlpha(0x60);
            canvas.save();
            // Horizontal position that centers the drawable's intrinsic width on the icon box.
            float left = (iconX + iconX + iconWidth - w) / 2.0F;
            canvas.translate(left, iconY + this.iconHeight + h - 5.0F);
            canvas.concat(matrix);
            canvas.scale(1.0F, -1.0F);
            icon.draw(canvas, matrixPaint);
            // Undoes the horizontal shift and moves 10 px so the badge lines up in the flipped
            // space, then puts both back.
            canvas.translate(-left, -10.0F);
            updateBadge(canvas);
            canvas.translate(left, 10.0F);
            canvas.restore();
        }
    }

    public final int getEmblemWidth() {
        return emblemNormal.getWidth();
    }

    public final int getEmblemHeight() {
        return emblemNormal.getHeight();
    }

    public final void setEmblemLTAlpha(int alpha) {
        this.mEnvelopAlpha = alpha;
    }

    private Bitmap getEnvelopeBitmap() {
        // A taskbar parent always gets the taskbar emblem; a folder or system item gets none;
        // other tags must be AtomItemInfo because of the cast.
        return getParent() instanceof TaskbarLayout ? emblemTaskbar
                : !(getTag() instanceof FolderInfo) && !((AtomItemInfo) getTag()).isSystem() ? emblemNormal : null;
    }

    private void drawEnvelope(Canvas canvas) {
        drawEnvelopeBackground(canvas, 0.0F, 0.0F);
    }

    private void drawShortcutMark(Canvas canvas) {
        // The mark follows the emblem alpha, and alpha is set back to 255 because mIconPaint is
        // the shared paint.
        this.mIconPaint.setAlpha(mEnvelopAlpha);
        int xpan = iconX;
        // Bottom-left of the icon, clamped to the scroll origin so the mark is never drawn left of
        // or above the visible area.
        int ypan = iconY + iconHeight - sShortcutMark.getHeight();
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int left = xpan >= scrollX ? xpan : scrollX;
        int top = ypan >= scrollY ? ypan : scrollY;
        canvas.drawBitmap(sShortcutMark, left, top, this.mIconPaint);
        this.mIconPaint.setAlpha(255);
    }

    private void drawBadge(Canvas canvas, int number) {
        // The updates marker becomes "u" and counts above 99 become "n", so 7 and 150 use the
        // single background and 42 the wide one.
        String numText;
        if (number == AppHubManager.UPDATES_BADGE) {
            numText = "u";
        } else if (number > 99) {
            numText = "n";
        } else {
            numText = String.valueOf(number);
        }
        Bitmap bgIcon;
        if (numText.length() == 1) {
            bgIcon = BubbleTextView.sBadgeSingleBg;
        } else {
            bgIcon = sBadgeMultiBg;
        }
        int bgWidth = bgIcon.getWidth();
        int bgHeight = bgIcon.getHeight();
        Paint paint = new Paint();
        paint.setTypeface(sTypeface);
        paint.setAntiAlias(true);
        // Text is 28/46 of the background height, or 26/46 on screens narrower than 320 px; a 46
        // px background gives 28 px text.
        paint.setTextSize(bgHeight * 28.0F / 46.0F);
        if (ScreenLayout.screenWidth > 0 && ScreenLayout.screenWidth < 320) {
            paint.setTextSize(bgHeight * 26.0F / 46.0F);
        }
        paint.setColor(0xffffffff);
        // The badge hangs over the icon's right edge by a third of its height, but never past the
        // view's right edge minus 1. With iconX 20, width 60 and a 30 px badge the start is 60; in
        // a 90 px view the limit is 59, so 59 is used.
        int drawStartX = iconX + iconWidth + (int) (bgHeight * 2 / 6.0F) - bgWidth;
        int badgeX = getScrollX() + getWidth() - bgWidth - 1;
        if (drawStartX <= badgeX) {
            badgeX = drawStartX;
        }
        int drawStartY = iconY - (int) (bgHeight * 2 / 6.0F);
        // With the drag background on, the badge moves right and up by a tenth of the emblem
        // width.
        if (DeviceConfig.sEnableDragBg) {
            badgeX = emblemNormal.getWidth() / 10 + badgeX;
            drawStartY -= emblemNormal.getWidth() / 10;
        }
        canvas.drawBitmap(bgIcon, badgeX, drawStartY, paint);
        Rect bounds = BubbleTextView.sTmpRect;
        paint.getTextBounds(numText, 0, numText.length(), bounds);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centers the text's measured height inside a box of height × ratio. With a 30 px badge
        // and ratio 0.854 the box is 25, and 15 px text gets baseline top + 25 − 5.
        int fixOffset = (int) (bgHeight * sBadgeTextRatio);
        canvas.drawText(numText, badgeX + bgWidth / 2.0F,
                drawStartY + fixOffset - (fixOffset - (bounds.bottom - bounds.top)) / 2.0F, paint);
    }

    private void drawBatteryValue(Canvas canvas, int percent) {
        // The bar is 80% of the icon width, centered, and its top sits at 70% of the icon height;
        // everything below is drawn in bar-local coordinates until the closing translate.
        mBatteryWidth = (int) (iconWidth * 0.8F);
        int barX = iconX + (iconWidth - mBatteryWidth) / 2;
        int barY = (int) (iconY + iconHeight * 0.7);
        canvas.translate(barX, barY);
        canvas.drawBitmap(sLeftBattery, 0.0F, 0.0F, null);
        canvas.drawBitmap(sMidBattery, sBatteryBodyRect,
                new RectF(sBatteryCapWidth, 0.0F, mBatteryWidth - sBatteryCapWidth, sBatteryMidHeight), null);
        canvas.drawBitmap(sRightBattery, mBatteryWidth - sBatteryCapWidth, 0.0F, null);
        // Only 1 to 100 arrive from updateBadge: 1 and 2 show part or all of the left cap, 99 is
        // full except the right cap, and 100 is full.
        switch (percent) {
            case 0:
                break;
            case 1:
                canvas.drawBitmap(sBatteryLeftFillPartial, 0.0F, 0.0F, null);
                break;
            case 2:
                canvas.drawBitmap(sBatteryLeftFill, 0.0F, 0.0F, null);
                break;
            case 99:
                canvas.drawBitmap(sBatteryLeftFill, 0.0F, 0.0F, null);
                canvas.drawBitmap(sBatteryBody, sBatteryBodyRect,
                        new RectF(sBatteryCapWidth, 0.0F, mBatteryWidth - sBatteryCapWidth, sBatteryMidHeight), null);
                canvas.drawBitmap(sBatteryRightFillPartial, mBatteryWidth - sBatteryCapWidth, 0.0F, null);
                break;
            case 100:
                canvas.drawBitmap(sBatteryLeftFill, 0.0F, 0.0F, null);
                canvas.drawBitmap(sBatteryBody, sBatteryBodyRect,
                        new RectF(sBatteryCapWidth, 0.0F, mBatteryWidth - sBatteryCapWidth, sBatteryMidHeight), null);
                canvas.drawBitmap(sBatteryRightFill, mBatteryWidth - sBatteryCapWidth, 0.0F, null);
                break;
            default:
                if (percent < 99 && percent > 2) {
                    canvas.drawBitmap(sBatteryLeftFill, 0.0F, 0.0F, null);
                    // The body between the caps grows over 96 steps from 3 to 98. An 80 px bar
                    // with 10 px caps has 60 px to fill, so percent 50 gives 60 / 96 × 48 = 30 px.
                    float bodyWidth = (mBatteryWidth - sBatteryCapWidth * 2) / 96.0F * (percent - 2);
                    canvas.translate(sBatteryCapWidth, 0.0F);
                    canvas.drawBitmap(sBatteryBody, sBatteryBodyRect, new RectF(0.0F, 0.0F, bodyWidth, sBatteryMidHeight), null);
                    canvas.translate(-sBatteryCapWidth, 0.0F);
                }
                break;
        }
        canvas.translate(-barX, -barY);
    }

    private void updateBadge(Canvas canvas) {
        // The tag must be an ItemInfo or null; the badge comes first and the progress bar second,
        // only for progress from 1 to 100.
        ItemInfo info = (ItemInfo) getTag();
        if (info != null) {
            int num = info.getBadgeNumber();
            if (num > 0) {
                drawBadge(canvas, num);
            }
            int progress = info.getProgress();
            if (progress > 0 && progress < 101) {
                drawBatteryValue(canvas, progress);
            }
        }
    }

    private AlphaAnimation setupAlphaAnimation(float fromAlpha, float toAlpha, long duration, Animation.AnimationListener listener) {
        AlphaAnimation fadeAnim = new AlphaAnimation(fromAlpha, toAlpha);
        // A start time of -1 means the animation starts on its first getTransformation call. These
        // animations are never attached to the view; the draw helpers poll them.
        fadeAnim.setStartTime(-1L);
        fadeAnim.setDuration(duration);
        if (listener != null) {
            fadeAnim.setAnimationListener(listener);
        }
        return fadeAnim;
    }

    /**
     * 淡入动画。
     */
    public void startFadeIn(float fromAlpha, float toAlpha, Animation.AnimationListener listener) {
        if (mFadeInAnimation != null) {
            mFadeInAnimation.cancel();
        }
        mFadeInAnimation = setupAlphaAnimation(fromAlpha, toAlpha, 300L, listener);
        invalidate();
        mState |= IDENTITY_FOLDING;
    }

    /**
     * 淡出动画。
     */
    public void startFadeOut(float fromAlpha, float toAlpha, Animation.AnimationListener listener) {
        if (mFadeOutAnimation != null) {
            mFadeOutAnimation.cancel();
        }
        mFadeOutAnimation = setupAlphaAnimation(fromAlpha, toAlpha, 300L, listener);
        invalidate();
    }

    /**
     * 脉冲动画。
     */
    public void startPulse(Animation.AnimationListener listener) {
        if (mPulseAnimation != null) {
            mPulseAnimation.cancel();
        }
        mPulseAnimation = setupAlphaAnimation(0.0F, 1.0F, 200L, listener);
        mPulseAnimation.setRepeatCount(2);
        invalidate();
    }

    /**
     * 绘制脉冲动画。
     */
    public void drawPulsedBitmap(Canvas canvas, Bitmap bmp) {
        boolean isPulseRunning = false;
        float finalCenterX = (iconX + iconX + iconWidth) / 2.0F;
        float finalCenterY = (iconY + iconY + iconHeight) / 2.0F;
        long now = SystemClock.uptimeMillis();
        boolean isFadeInRunning;
        if (mFadeInAnimation != null) {
            isFadeInRunning = mFadeInAnimation.getTransformation(now, transformation);
            if (isFadeInRunning) {
                mFadeInScale = transformation.getAlpha();
            }
        } else {
            isFadeInRunning = false;
        }
        if (mPulseAnimation != null) {
            isPulseRunning = mPulseAnimation.getTransformation(now, transformation);
            if (isPulseRunning) {
                if (transformation.getAlpha() < 0.5) {
                    mAlpha = 128;
                } else {
                    mAlpha = 255;
                }
            }
        }
        mIconPaint.setAlpha(mAlpha);
        canvas.save();
        canvas.scale(mFadeInScale, mFadeInScale, finalCenterX, finalCenterY);
        canvas.drawBitmap(bmp, finalCenterX - bmp.getWidth() / 2.0F, finalCenterY - bmp.getHeight() / 2.0F, mIconPaint);
        canvas.restore();
        mIconPaint.setAlpha(255);
        if (isFadeInRunning || isPulseRunning) {
            invalidate();
        }
    }

    /**
     * 绘制淡出动画。
     */
    public void drawFadedBitmap(Canvas canvas, Bitmap bmp) {
        boolean isFadeOutRunning = false;
        float finalCenterX = (iconX + iconX + iconWidth - bmp.getWidth()) / 2.0F;
        float finalCenterY = (iconY + iconY + iconHeight - bmp.getHeight()) / 2.0F;
        long now = SystemClock.uptimeMillis();
        if (mFadeOutAnimation != null) {
            isFadeOutRunning = mFadeOutAnimation.getTransformation(now, transformation);
            if (isFadeOutRunning) {
                mFadeOutScale = transformation.getAlpha();
            }
        }
        canvas.save();
        canvas.scale(mFadeOutScale, mFadeOutScale, finalCenterX, finalCenterY);
        canvas.drawBitmap(bmp, finalCenterX, finalCenterY, null);
        canvas.restore();
        if (isFadeOutRunning) {
            invalidate();
        }
    }

    /**
     * 渲染代表文件夹的图标。
     */
    private boolean animateFolder(Rect dst, Rect src) {
        dst.set(0, 0, src.width(), src.height());
        boolean animating;
        if (((FolderInfo) getTag()).getItemCount() >= 9) {
            animating = true;
            if (Launcher.isEditMode() && !isFolderLogo()) {
                // 展开文件夹
                if ((mState & HASICONINSTALL) != HASICONINSTALL) {
                    mState |= HASICONINSTALL;
                    mState &= ~UNINSTALL;
                    mAladdinFrame = 0;
                }
                if (mAladdinFrame >= 6) {
                    // 展开动画播放完毕
                    dst.set(src);
                    mState &= ~IDENTITY_FOLDING;
                } else {
                    mAladdinFrame++;
                    dst.set(FolderInfo.getAnimatedRect(mAladdinFrame / 6.0F));
                    invalidate();
                }
            } else {
                // Switching to collapse starts from frame 6 and walks down to 0.
                if ((mState & HASICONINSTALL) == HASICONINSTALL) {
                    mState &= ~HASICONINSTALL;
                    mState |= UNINSTALL;
                    mAladdinFrame = 6;
                }
                if (mAladdinFrame <= 0) {
                    // 收缩动画播放完毕
                    dst.set(0, 0, src.width(), src.height());
                    animating = false;
                } else {
                    mAladdinFrame--;
                    dst.set(FolderInfo.getAnimatedRect(mAladdinFrame / 6.0F));
                    invalidate();
                }
            }
        } else {
            animating = false;
        }
        return animating;
    }

    void drawFadedIcon(Canvas c, int alpha) {
        // Draws this view's cache at its parent position with the alpha reversed and compressed:
        // alpha 0 gives 255 × 232 / 256 + 24 = 255, and alpha 255 gives 24, so the icon never
        // fully vanishes.
        Paint iconPaint = this.mIconPaint;
        Bitmap iconBitmap = getDrawingCache();
        if (iconBitmap != null) {
            iconPaint.setAlpha((255 - alpha) * 232 / 256 + 24);
            c.drawBitmap(iconBitmap, getLeft(), getTop(), iconPaint);
            iconPaint.setAlpha(255);
        } else {
            Logger.warn(TAG, "get drawing cache failure");
        }
    }

    public void setFolderLogo() {
        mState |= FOLDER_LOGO;
    }

    public boolean isFolderLogo() {
        return (mState & FOLDER_LOGO) == FOLDER_LOGO;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(sFilter);
        if ((this.mState & NEED_REDRAW_BUFFER) == NEED_REDRAW_BUFFER) {
            super.draw(canvas);
            this.mState &= ~NEED_REDRAW_BUFFER;
        } else {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            Object tag = getTag();
            boolean highlighted = (this.mState & HIGHLIGHT) == HIGHLIGHT;
            if (highlighted) {
                // Only a shake color strictly between 0 and 0x1000000 gets a new random tint each
                // highlighted frame; sharedPaint carries the filter until the end of draw().
                if (sShakeColor < 0x1000000 && sShakeColor > 0) {
                    sShakeColorFilter = new PorterDuffColorFilter(0x90000000 + (int) (Math.random() * 1.6777215E07),
                            PorterDuff.Mode.SRC_ATOP);
                }
                sharedPaint.setColorFilter(sShakeColorFilter);
            }
            if (tag instanceof FolderInfo) {
                // A shaking folder in pooled mode uses the manual shake unless it is on the
                // frame-and-content path.
                if ((this.mState & IDENTITY_FOLDING) != IDENTITY_FOLDING && mCustomizedDrawingCache && animating) {
                    float now = SystemClock.uptimeMillis();
                    drawShakeFrame(canvas, now - mPreDrawTime);
                    mPreDrawTime = now;
                } else {
                    Rect rect = FolderInfo.getAnimatedRect(1.0F);
                    Rect srcRect = BubbleTextView.sTmpRect;
                    // srcRect receives the content region for the current expand frame; folding is
                    // true while that animation is still running.
                    boolean folding = animateFolder(srcRect, rect);
                    if (!isFolderLogo()) {
                        drawPresetIconBackground(canvas);
                    }
                    // A folder at rest blits its whole cache; otherwise it is built from the frame
                    // bitmap, the scaled content and a copied title strip.
                    if (!folding && (this.mState & FOLDING) != FOLDING && (this.mState & IDENTITY_FOLDING) != IDENTITY_FOLDING) {
                        Bitmap drawingCache = getDrawingCache();
                        if (drawingCache != null) {
                            try {
                                canvas.drawBitmap(drawingCache, scrollX, scrollY, sharedPaint);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            super.draw(canvas);
                        }
                    } else {
                        Bitmap bitmap = ((FolderInfo) tag).getFrameBitmap();
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // The doubled coordinates center the frame on the icon box and are halved
                        // on use, so odd remainders are rounded down.
                        int doubleLeft = iconX + iconX + iconWidth - width;
                        int doubleTop = iconY + iconY + iconHeight - height;
                        if ((this.mState & FOLDING) == FOLDING) {
                            drawPulsedBitmap(canvas, bitmap);
                        } else {
                            canvas.drawBitmap(bitmap, doubleLeft / 2.0F, doubleTop / 2.0F, sharedPaint);
                        }
                        int left = doubleLeft >> 1;
                        int top = doubleTop >> 1;
                        Rect dstRect = BubbleTextView.sTmpRect2;
                        // Centers the content strip vertically inside the frame.
                        int contentTop = (height - rect.height()) / 2 + top;
                        dstRect.set(left, contentTop, width + left, rect.height() + contentTop);
                        canvas.drawBitmap(((FolderInfo) tag).getContentBitmap(), srcRect, dstRect, sharedPaint);
                        if (!isFolderLogo() && (this.mState & FOLDING) != FOLDING && getDisplayText().length() != 0) {
                            if (this.mLayout == null) {
                                assumeLayout();
                            }
                            int textTop = getTextTop();
                            // The title band of the cache, from textTop to the view bottom, is
                            // copied just below the frame so the label stays under the resized
                            // folder.
                            dstRect.set(scrollX, top + height, getWidth() + scrollX, height + top + (getHeight() - textTop));
                            Bitmap drawingCache = getDrawingCache();
                            if (drawingCache != null) {
                                srcRect.set(0, textTop, getWidth(), getHeight());
                                try {
                                    canvas.drawBitmap(drawingCache, srcRect, dstRect, sharedPaint);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                canvas.save();
                                canvas.clipRect(dstRect);
                                super.draw(canvas);
                                canvas.restore();
                            }
                        }
                        if (mCustomizedDrawingCache) {
                            updateBadge(canvas);
                        } else if (left < 0 || top < 0) {
                            invalidate();
                        }
                    }
                }
                // The framework cache holds no live badge, so it is painted over the cache on
                // every draw.
                if (!mCustomizedDrawingCache) {
                    updateBadge(canvas);
                }
            } else if ((this.mState & FOLDING) == FOLDING) {
                if (tag instanceof ItemInfo) {
                    // A folding item shows the folder icon growing or pulsing with its own icon
                    // shrinking on top.
                    drawPulsedBitmap(canvas, sFolderIcon);
                    IconDrawable drawable = getIconDrawable();
                    if (drawable != null) {
                        Bitmap bitmap = drawable.getBitmap();
                        if (bitmap != null) {
                            drawFadedBitmap(canvas, bitmap);
                        }
                    }
                }
            } else {
                ColorFilter filter = null;
                boolean dimmed;
                // Pending hub items outside edit mode are dimmed by swapping the shared paint's
                // filter; the previous filter is restored at the end of this branch.
                if (tag instanceof AppHubItemInfo && !Launcher.isEditMode() && ((AppHubItemInfo) tag).isPending()) {
                    dimmed = true;
                    filter = sharedPaint.getColorFilter();
                    sharedPaint.setColorFilter(sEnvelopFilter);
                } else {
                    dimmed = false;
                }
                if (!mCustomizedDrawingCache) {
                    Bitmap bitmap = getCachedBitmap();
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, scrollX, scrollY, sharedPaint);
                    } else {
                        super.draw(canvas);
                    }
                    // The framework animation moves the whole view, so the emblem is drawn upright
                    // on top of the cache.
                    if (animating) {
                        drawEnvelope(canvas);
                    }
                } else if (!animating) {
                    Bitmap bitmap = getCachedBitmap();
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, scrollX, scrollY, sharedPaint);
                    } else {
                        super.draw(canvas);
                    }
                } else {
                    // Elapsed milliseconds since the last frame drive the manual shake.
                    float now = SystemClock.uptimeMillis();
                    drawShakeFrame(canvas, now - mPreDrawTime);
                    mPreDrawTime = now;
                }
                if (dimmed) {
                    sharedPaint.setColorFilter(filter);
                }
            }
            if (highlighted) {
                sharedPaint.setColorFilter(null);
            }
        }
    }

    /**
     * Steers a view toward the side the last-drawn view is on, since sShakeDirection is shared.
     * With amplitude 36: if others lean left while this view rises at 72 or more, it jumps to 54;
     * if others lean right while it falls at 36 or less, it also jumps to 54.
     */
    private void updateShakeDirection() {
        if (sShakeDirection == -1 && mShakePhase == 0) {
            if (mShakeOffset >= sShakeAmplitude << 1) {
                mShakeOffset = sShakeAmplitude + (sShakeAmplitude >> 1);
            }
        } else if (sShakeDirection == 1 && mShakePhase == 1 && mShakeOffset <= sShakeAmplitude) {
            mShakeOffset = sShakeAmplitude + (sShakeAmplitude >> 1);
        }
    }

    /**
     * Picks the frame by offset position: left bitmap up to one amplitude, right bitmap from two,
     * upright cache in between. The emblem moves with the rotated corner, then the offset moves by
     * elapsed time in the current phase.
     */
    private void drawShakeFrame(Canvas canvas, float elapsed) {
        updateShakeDirection();
        prepareShakeBitmaps();
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        // The left bitmap is used only if it exists and is not recycled; otherwise the upright
        // branch draws.
        if (mShakeOffset <= sShakeAmplitude && mShakeLeftBitmap != null && !mShakeLeftBitmap.isRecycled()) {
            canvas.drawBitmap(mShakeLeftBitmap, scrollX, scrollY, sharedPaint);
            // rotating to left, set direction to "left"
            if (mShakeOffset <= 0) {
                mShakePhase = 0;
            }
            sShakeDirection = -1;
            drawEnvelopeBackground(canvas, sOffsetX, -sOffsetY);
        } else if (mShakeOffset >= sShakeAmplitude << 1 && mShakeRightBitmap != null && !mShakeRightBitmap.isRecycled()) {
            canvas.drawBitmap(mShakeRightBitmap, scrollX, scrollY, sharedPaint);
            // rotating to right, set direction to "right"
            if (mShakeOffset >= (sShakeAmplitude << 1) + sShakeAmplitude) {
                mShakePhase = 1;
            }
            sShakeDirection = 1;
            drawEnvelopeBackground(canvas, -sOffsetX, sOffsetY);
        } else {
            Bitmap drawingCache = getDrawingCache();
            if (drawingCache != null) {
                canvas.drawBitmap(drawingCache, scrollX, scrollY, sharedPaint);
            } else {
                canvas.setDrawFilter(sFilter);
                super.draw(canvas);
                canvas.setDrawFilter(null);
            }
            drawEnvelopeBackground(canvas, 0.0F, 0.0F);
            // move to horizontal
            sShakeDirection = 0;
        }
        if (mShakePhase == 0) {
            mShakeOffset += elapsed;
            // Rising offsets at or above two and two-thirds amplitudes (72 + 24 = 96) snap to
            // three (108), so the right frame shows and the turn happens next frame.
            if (mShakeOffset >= (sShakeAmplitude << 1) + (sShakeAmplitude << 1) / 3) {
                // limit the max offset.
                mShakeOffset = (sShakeAmplitude << 1) + sShakeAmplitude;
            }
        } else {
            mShakeOffset -= elapsed;
            // Falling offsets at or below a third amplitude (12) snap to 0, which draws the left
            // frame and turns the phase.
            if (mShakeOffset <= sShakeAmplitude / 3) {
                // limit the zero
                mShakeOffset = 0;
            }
        }
    }

    private void drawEnvelopeBackground(Canvas canvas, float offsetX, float offsetY) {
        // Only animating views with an ItemInfo tag show the emblem, and only when
        // getEnvelopeBitmap offers one.
        if (animating && getTag() instanceof ItemInfo) {
            Bitmap bitmap = getEnvelopeBitmap();
            if (bitmap != null) {
                this.mIconPaint.setAlpha(mEnvelopAlpha);
                // The emblem sits two fifths of its size up and left of the icon corner; a 30 px
                // emblem starts 12 px out. The position is then clamped to the scroll origin and
                // moved by the shake offset.
                int xpan = iconX - (int) (bitmap.getWidth() * 2 / 5.0F);
                int ypan = iconY - (int) (bitmap.getHeight() * 2 / 5.0F);
                int scrollX = getScrollX();
                int scrollY = getScrollY();
                canvas.drawBitmap(bitmap, (xpan >= scrollX ? xpan : scrollX) + offsetX,
                        (ypan >= scrollY ? ypan : scrollY) + offsetY, this.mIconPaint);
                this.mIconPaint.setAlpha(255);
            }
        }
    }

    public void foldIcon() {
        // Marks the view folding, stops any shake and starts shrinking from full size to
        // sFolderScale; a view already folding is ignored.
        if (!isFolded()) {
            mState |= FOLDING;
            resetState();
            startFadeIn(1.0F, sFolderScale, null);
            Logger.info("LAUNCHER", "will fold...");
        }
    }

    public void expandFold() {
        // Same steps as foldIcon, logged separately.
        if (!isFolded()) {
            mState |= FOLDING;
            resetState();
            startFadeIn(1.0F, sFolderScale, null);
            Logger.info("LAUNCHER", "expand fold...");
        }
    }

    /**
     * Only a folded view reverses: the fade runs back from sFolderScale to 1 and a
     * FoldAnimationListener is attached for the end.
     */
    public void repealFold() {
        if (isFolded()) {
            mState |= REPEAL_FOLDING;
            startFadeIn(sFolderScale, 1.0F, new FoldAnimationListener(this));
            Logger.info("LAUNCHER", "repeal fold...");
        }
    }

    public boolean isFolded() {
        return (mState & FOLDING) == FOLDING;
    }

    public boolean isFoldRepealing() {
        return (mState & REPEAL_FOLDING) == REPEAL_FOLDING;
    }

    public void clearFoldState() {
        mState &= ~FOLDING;
        mState &= ~REPEAL_FOLDING;
        mState &= ~IDENTITY_FOLDING;
    }

    @Override
    public void onBitmapAttached(PooledBitmap bitmap) {}

    @Override
    public void onBitmapReclaimed(PooledBitmap bitmap) {
        if (mShakeLeftBitmapHolder == bitmap) {
            mShakeLeftBitmap = null;
            mShakeLeftBitmapHolder = null;
        } else if (mShakeRightBitmapHolder == bitmap) {
            mShakeRightBitmap = null;
            mShakeRightBitmapHolder = null;
        } else if (mCacheBitmapHolder == bitmap) {
            mCacheBitmap = null;
            mCacheBitmapHolder = null;
        }
    }

    public void setFontSizeRate(float rate) {
        // Only whether rate is zero matters; a non-zero rate sets the pixel size from sFontScale ×
        // dockIconSize, the same rule onMeasure reapplies.
        if (rate == 0.0F) {
            setTextSize(TypedValue.COMPLEX_UNIT_IN, 1.0F);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (Launcher.sFontScale * ScreenLayout.dockIconSize));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        BoringLayout.Metrics boring = BubbleTextView.sEmptyMetrics;
        BoringLayout.Metrics hintBoring = BubbleTextView.sEmptyMetrics;
        int des = -1;
        boolean switchEllipsize;
        if (widthMode == View.MeasureSpec.EXACTLY) {
            des = -1;
            switchEllipsize = false;
        } else {
            // An existing layout that needs no ellipsis can give its width from its own lines
            // instead of boring metrics.
            if (mLayout != null && mEllipsize == null) {
                // No need to check for boring dimensions
                // if the previous layout has already been
                // verified not to need ellipsizing.
                des = measureSingleLine(mLayout);
            }
            if (des < 0) {
                boring = BoringLayout.isBoring(mDisplayText, mTextPaint, mBoring);
                if (boring != null) {
                    mBoring = boring;
                }
                switchEllipsize = false;
            } else {
                switchEllipsize = true;
            }
            int boringWidth;
            if (boring != null && boring != BubbleTextView.sEmptyMetrics) {
                boringWidth = boring.width;
            } else {
                if (des < 0) {
                    des = (int) Math.ceil(Layout.getDesiredWidth(mDisplayText, mTextPaint));
                }
                boringWidth = des;
            }
            // Wider of text and icon plus insets: text 70, icon 60 and padding 4 + 4 give 78; with
            // an AT_MOST spec of 72 the result is 72.
            int desiredWidth = Math.max(boringWidth, iconWidth) + (getLeftInset() + getRightInset());
            int maxLimited;
            if (mMaxWidthMode == EMS) {
                maxLimited = Math.min(desiredWidth, mMaxWidth * getLineHeight());
            } else {
                maxLimited = Math.min(desiredWidth, mMaxWidth);
            }
            int limited = Math.max(mMinWidthMode == EMS ? Math.max(maxLimited, mMinWidth * getLineHeight())
                    : Math.max(maxLimited, mMinWidth), getSuggestedMinimumWidth());
            if (widthMode == View.MeasureSpec.AT_MOST) {
                width = Math.min(width, limited);
            } else {
                width = limited;
            }
        }
        int unpaddedWidth = width - getLeftInset() - getRightInset();
        if (mLayout == null) {
            // 16384 is a practically unbounded line width, so the single line never wraps and
            // ellipsizing at the unpadded width does the truncation.
            makeNewLayout(16384, 16384, boring, hintBoring, width - getLeftInset() - getRightInset(), false);
        } else if (mLayout.getWidth() != 16384 || mLayout.getEllipsizedWidth() != width - getLeftInset() - getRightInset()) {
            // A layout without ellipsis that is just too narrow is widened in place instead of
            // rebuilt.
            if (mEllipsize == null && 16384 > mLayout.getWidth()
                    && (mLayout instanceof BoringLayout || switchEllipsize && des >= 0 && des <= 16384)) {
                // we're not ellipsizing and the layout is too small
                // to handle the text, so do a fast resize.
                mLayout.increaseWidthTo(16384);
            } else {
                makeNewLayout(16384, 16384, boring, hintBoring, width - getLeftInset() - getRightInset(), false);
            }
        }
        int height;
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = getDesiredHeight();
            if (heightMode == View.MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        int unpaddedHeight = height - getContentTop() - getBottomInset();
        // With several lines only the first line must fit; otherwise a pre-draw scroll adjustment
        // is scheduled.
        int limitHeight = mLayout.getLineCount() > 1 ? Math.min(unpaddedHeight, mLayout.getLineTop(1)) : unpaddedHeight;
        if (mLayout.getWidth() <= unpaddedWidth && mLayout.getHeight() <= limitHeight) {
            scrollTo(0, 0);
        } else {
            registerPreDraw();
        }
        setMeasuredDimension(width, height);
        // Top padding is forced to half the icon size and the text size is reapplied every
        // measure; if either changes, mLayout is dropped and rebuilt on the next measure or draw.
        setPadding(getPaddingLeft(), ScreenLayout.getHalfIconSize(), getPaddingRight(), getPaddingBottom());
        int textSize = (int) (Launcher.sFontScale * ScreenLayout.dockIconSize);
        if (Launcher.sFontScale == 0.0F) {
            setTextSize(TypedValue.COMPLEX_UNIT_IN, 1.0F);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (DeviceConfig.sEnableDragBg) {
            // Fold target: the smaller cell-to-icon ratio, capped at 1.2. A 90×100 cell with a
            // 60×60 icon gives 1.5, capped to 1.2.
            if (sLastWidth != width || sLastHeight != height || sFolderScale == 0.0F) {
                sFolderScale = Math.min(Math.min((float) width / iconWidth, (float) height / iconHeight), 1.2F);
                sLastWidth = width;
                sLastHeight = height;
            }
        } else {
            sFolderScale = 1.2F;
        }
    }

    private boolean isEnvelopIcon(Object info) {
        // Only shortcuts whose intent DragFeedback reports as an envelope count; any other tag
        // gives false.
        return info instanceof ShortcutInfo ? DragFeedback.isEnvelope(((ShortcutInfo) info).getIntent()) : false;
    }

    /**
     * 绘制预制Icon背景。
     */
    private void drawPresetIconBackground(Canvas canvas) {
        if (Launcher.showIconBackground && sIconBackground != null) {
            Bitmap bg = BubbleTextView.sScaledIconBackground;
            int bgWidth = ScreenLayout.cellStride + 2;
            int bgHeight = ScreenLayout.iconTextHeight * 2;
            if (!isBitmapValid(bg) || bg.getHeight() != bgHeight || bg.getWidth() != bgWidth) {
                bg = Bitmap.createScaledBitmap(sIconBackground, bgWidth, bgHeight, false);
                if (BubbleTextView.sScaledIconBackground != null) {
                    BubbleTextView.sScaledIconBackground.recycle();
                }
                BubbleTextView.sScaledIconBackground = bg;
            }
            if (bg != null) {
                int drawWidth;
                // With an explicit drawable size the background narrows to the icon width plus
                // cell spacing minus 2, but never beyond the full cell stride.
                if (drawableWidth != 0 && drawableHeight != 0) {
                    drawWidth = Math.min(bgWidth, iconWidth + ScreenLayout.cellSpacingX - 2);
                } else {
                    drawWidth = bgWidth;
                }
                float left = (iconX + iconX + iconWidth - drawWidth) / 2.0F;
                float top = iconY + iconHeight - bgHeight * 1 / 2.0F;
                if (drawWidth == bgWidth) {
                    canvas.drawBitmap(bg, left, top, this.mIconPaint);
                } else {
                    RectF dstRect = new RectF();
                    dstRect.set(left, top, drawWidth + left, bgHeight + top);
                    canvas.drawBitmap(bg, null, dstRect, this.mIconPaint);
                }
            }
        }
    }

    private boolean isBitmapValid(Bitmap b) {
        return b != null && !b.isRecycled();
    }

    public IconDrawable getIconDrawable() {
        // A missing or recycled icon triggers a reload through IconCache before the current value
        // is returned, which may still be null.
        synchronized (this) {
            if ((iconDrawable == null || !isBitmapValid(iconDrawable.getBitmap())) && getTag() instanceof ItemInfo) {
                IconCache.getInstance(null).loadIcon(this, true);
            }
            return iconDrawable;
        }
    }

    public void setDrawableSize(int w, int h) {
        // Must be set before setBitmapDrawable to take effect, since scaling happens only there.
        this.drawableWidth = w;
        this.drawableHeight = h;
    }

    @Override
    public void onIconDrawableReleased(IconDrawable drawable) {
        // Releases the drawable only when it is the one this view holds.
        if (iconDrawable == drawable) {
            setBitmapDrawable(null);
        }
    }

    public void setBitmapDrawable(IconDrawable drawable) {
        // Null detaches and unmarks the current drawable. Otherwise the new one is marked used,
        // scaled to the drawable size if needed, the previous one is detached, and the new one
        // takes over bounds, state, callbacks and icon size.
        synchronized (this) {
            IconDrawable old = this.iconDrawable;
            if (drawable == null) {
                if (old != null) {
                    old.setCallback(null);
                    old.removeIconCallback(this);
                    IconCache.markUsed(old, false);
                }
                this.iconDrawable = null;
            } else {
                IconCache.markUsed(drawable, true);
                IconDrawable realDrawable;
                if (drawableWidth != 0 && drawableHeight != 0) {
                    // scale icon bitmap
                    Bitmap b = drawable.getBitmap();
                    Bitmap drawableBmp = IconCache.scaleBitmap(b, drawableWidth, drawableHeight);
                    // A scaled copy takes the used mark and the caller's drawable gives it up, so
                    // only what the view displays stays marked.
                    if (drawableBmp != null && drawableBmp != b) {
                        realDrawable = IconCache.getInstance(null).createDrawable(drawableBmp);
                        IconCache.markUsed(realDrawable, true);
                        IconCache.markUsed(drawable, false);
                    } else {
                        realDrawable = drawable;
                    }
                } else {
                    realDrawable = drawable;
                }
                if (this.iconDrawable != null) {
                    old = this.iconDrawable;
                    if (old != null && old != realDrawable) {
                        old.setCallback(null);
                        old.removeIconCallback(this);
                        IconCache.markUsed(old, false);
                    }
                }
                this.iconDrawable = realDrawable;
                realDrawable.setBounds(0, 0, realDrawable.getIntrinsicWidth(), realDrawable.getIntrinsicHeight());
                realDrawable.setState(getDrawableState());
                realDrawable.setCallback(this);
                realDrawable.addIconCallback(this);
                iconHeight = realDrawable.getIntrinsicHeight();
                iconWidth = realDrawable.getIntrinsicWidth();
                // The cache is kept only when a drawable was already present and IconCache reports
                // the incoming drawable as reused; otherwise it is rebuilt.
                if (old == null || !IconCache.isReused(drawable)) {
                    // clean up drawing cache
                    destroyDrawingCache();
                    invalidate();
                }
            }
            return;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattached views reload an icon released in onDetachedFromWindow, if an ItemInfo tag is
        // present.
        if ((iconDrawable == null || !isBitmapValid(iconDrawable.getBitmap())) && getTag() instanceof ItemInfo) {
            IconCache.getInstance(null).loadIcon(this, false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing on detach unmarks the drawable in IconCache while the view is off screen.
        if (iconDrawable != null) {
            setBitmapDrawable(null);
        }
    }

    public void setReplayAnimation() {
        mState &= ~HASICONINSTALL;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            boolean isFolderReady;
            if (getTag() instanceof FolderInfo) {
                if (Launcher.isEditMode()) {
                    if (isFolderLogo()) {
                        mState |= HASICONINSTALL;
                    }
                    updateFolderBitmap();
                    isFolderReady = true;
                } else {
                    mState &= ~HASICONINSTALL;
                    mState &= ~UNINSTALL;
                    mAladdinFrame = 0;
                    isFolderReady = false;
                }
            } else {
                isFolderReady = false;
            }
            // By operator precedence a null drawable triggers a reload whatever the tag, while a
            // recycled bitmap triggers one only for ItemInfo tags.
            if (!isFolderReady && (iconDrawable == null || !isBitmapValid(iconDrawable.getBitmap()) && getTag() instanceof ItemInfo)) {
                if (getTag() instanceof FolderInfo) {
                    applyFolderItem();
                } else {
                    IconCache.getInstance(null).loadIcon(this, false);
                }
            }
        }
        super.setVisibility(visibility);
    }

    public int getContentTop() {
        // The title starts below the icon, so the content top is top padding plus icon height.
        return getPaddingTop() + iconHeight;
    }

    public int getBottomInset() {
        return getPaddingBottom();
    }

    public int getLeftInset() {
        return getPaddingLeft();
    }

    public int getRightInset() {
        return getPaddingRight();
    }

    public void setTextSize(float size) {
        // A bare size is read as scaled pixels, so it follows the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSize(int unit, float size) {
        Context context = getContext();
        setRawTextSize(TypedValue.applyDimension(unit, size,
                (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics()));
    }

    /**
     * Changing size drops the layout only if one exists; otherwise the next layout picks the new
     * paint size up.
     */
    private void setRawTextSize(float size) {
        if (size != mTextPaint.getTextSize()) {
            mTextPaint.setTextSize(size);
            if (mLayout != null) {
                invalidateLayout();
                requestLayout();
                invalidate();
            }
        }
    }

    public void setTextColor(int color) {
        mTextColor = ColorStateList.valueOf(color);
        updateTextColor();
    }

    public void setTextColor(ColorStateList colors) {
        if (colors == null) {
            throw new NullPointerException();
        }
        this.mTextColor = colors;
        updateTextColor();
    }

    private void updateTextColor() {
        // Picks the color for the current drawable state, with 0 as fallback, and redraws only if
        // it changed.
        int color = mTextColor.getColorForState(getDrawableState(), 0);
        if (color != mCurTextColor) {
            mCurTextColor = color;
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mTextColor != null && mTextColor.isStateful()) {
            updateTextColor();
        }
        Drawable iconDrawable = this.iconDrawable;
        if (iconDrawable != null && iconDrawable.isStateful()) {
            iconDrawable.setState(getDrawableState());
        }
    }

    public CharSequence getDisplayText() {
        // Returns the stored spannable text, not the single-line transformed text used for layout.
        return rawText;
    }

    /**
     * Null becomes empty and filters run in order, none by default. The text is copied into a
     * Spannable and the transformation is attached as a span. Because rawText is then Spannable,
     * makeNewLayout builds a DynamicLayout from here on.
     */
    public void setText(CharSequence text) {
        CharSequence newText;
        if (text == null) {
            newText = "";
        } else {
            newText = text;
        }
        if (!mTextScaleSet) {
            mTextPaint.setTextScaleX(1.0F);
        }
        // A marquee span in the text switches the view to marquee ellipsizing with a fading edge.
        if (newText instanceof Spanned && ((Spanned) newText).getSpanStart(TextUtils.TruncateAt.MARQUEE) >= 0) {
            setHorizontalFadingEdgeEnabled(true);
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        int filterCount = mFilters.length;
        for (int i = 0; i < filterCount; i++) {
            CharSequence filtered = mFilters[i].filter(newText, 0, newText.length(), EMPTY_SPANNED, 0, 0);
            if (filtered != null) {
                newText = filtered;
            }
        }
        CharSequence realText = sSpannableFactory.newSpannable(newText);
        rawText = realText;
        if (mTransformationMethod == null) {
            mDisplayText = realText;
        } else {
            mDisplayText = mTransformationMethod.getTransformation(realText, this);
        }
        if (realText instanceof Spannable) {
            int length = realText.length();
            Spannable sp = (Spannable) realText;
            if (mTransformationMethod != null) {
                sp.setSpan(mTransformationMethod, 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        if (mLayout != null) {
            refreshLayoutAfterTextChange();
        }
    }

    private void refreshLayoutAfterTextChange() {
        // With a fixed width, or equal min and max widths, and a positive unpadded width, the
        // layout is rebuilt in place. A layout that keeps its height, or a fixed view height,
        // needs only a redraw.
        ViewGroup.LayoutParams vlp = getLayoutParams();
        if (vlp != null && (vlp.width != ViewGroup.LayoutParams.WRAP_CONTENT
                || mMaxWidthMode == mMinWidthMode && mMaxWidth == mMinWidth)
                && getWidth() - getLeftInset() - getRightInset() > 0) {
            int oldht = mLayout.getHeight();
            // Static layout case. So recompute layout which is very cheap.
            makeNewLayout(mLayout.getWidth(), 0, sEmptyMetrics, sEmptyMetrics, getWidth() - getLeftInset() - getRightInset(), false);
            if (mEllipsize != TextUtils.TruncateAt.MARQUEE) {
                // In a fixed-height view, so use our new layout
                if (vlp.height != ViewGroup.LayoutParams.WRAP_CONTENT && vlp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    invalidate();
                    return;
                }
                if (mLayout.getHeight() == oldht) {
                    invalidate();
                    return;
                }
            }
            requestLayout();
            invalidate();
        } else {
            invalidateLayout();
            requestLayout();
            invalidate();
        }
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        // Writes the shared statics as well as this paint, so clipping and padding offsets change
        // for every instance.
        mTextPaint.setShadowLayer(radius, dx, dy, color);
        BubbleTextView.sShadowRadius = radius;
        BubbleTextView.sShadowDx = dx;
        BubbleTextView.sShadowDy = dy;
        BubbleTextView.sShadowColor = color;
        invalidate();
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        this.mEllipsize = where;
        if (mLayout != null) {
            invalidateLayout();
            requestLayout();
            invalidate();
        }
    }

    private void invalidateLayout() {
        // The outgoing BoringLayout is kept for reuse by replaceOrMake before the layout is
        // dropped.
        if (mLayout instanceof BoringLayout && mBoringLayout == null) {
            mBoringLayout = (BoringLayout) mLayout;
        }
        mLayout = null;
    }

    private void assumeLayout() {
        // Builds a layout from the current size; a width below 1 becomes 0.
        int width = getWidth() - getLeftInset() - getRightInset();
        if (width < 1) {
            width = 0;
        }
        makeNewLayout(16384, width, sEmptyMetrics, sEmptyMetrics, width, false);
    }

    /**
     * Make a new Layout based on the already-measured size of the view.
     */
    protected void makeNewLayout(int wantWidth, int hintWidth, BoringLayout.Metrics boring, BoringLayout.Metrics hintBoring,
                                 int ellipsisWidth, boolean bringIntoView) {
        if (wantWidth < 0) {
            wantWidth = 0;
        }
        Layout.Alignment alignment;
        // Horizontal gravity maps to alignment: center is centered, right is opposite, anything
        // else normal.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case Gravity.RIGHT:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
        }
        boolean shouldEllipsize = mEllipsize != null;
        if (rawText instanceof Spannable) {
            mLayout = new DynamicLayout(rawText, mDisplayText, mTextPaint, wantWidth, alignment, mSpacingMultiplier,
                    mSpacingAdd, mIncludePad, mEllipsize, ellipsisWidth);
        } else {
            BoringLayout.Metrics metrics;
            if (boring == sEmptyMetrics) {
                metrics = BoringLayout.isBoring(mDisplayText, mTextPaint, mBoring);
                if (metrics != null) {
                    mBoring = metrics;
                }
            } else {
                metrics = boring;
            }
            if (metrics != null) {
                if (metrics.width <= wantWidth && (mEllipsize == null || metrics.width <= ellipsisWidth)) {
                    // boring does not need ellipsize
                    if (mBoringLayout != null) {
                        mLayout = mBoringLayout.replaceOrMake(mDisplayText, mTextPaint, wantWidth, alignment,
                                mSpacingMultiplier, mSpacingAdd, metrics, mIncludePad);
                    } else {
                        mLayout = BoringLayout.make(mDisplayText, mTextPaint, wantWidth, alignment,
                                mSpacingMultiplier, mSpacingAdd, metrics, mIncludePad);
                    }
                    mBoringLayout = (BoringLayout) mLayout;
                } else if (shouldEllipsize && metrics.width <= wantWidth) {
                    if (mBoringLayout != null) {
                        mLayout = mBoringLayout.replaceOrMake(mDisplayText, mTextPaint, wantWidth, alignment,
                                mSpacingMultiplier, mSpacingAdd, metrics, mIncludePad, mEllipsize, ellipsisWidth);
                    } else {
                        mLayout = BoringLayout.make(mDisplayText, mTextPaint, wantWidth, alignment,
                                mSpacingMultiplier, mSpacingAdd, metrics, mIncludePad, mEllipsize, ellipsisWidth);
                    }
                } else if (shouldEllipsize) {
                    mLayout = new StaticLayout(mDisplayText, 0, mDisplayText.length(), mTextPaint, wantWidth, alignment,
                            mSpacingMultiplier, mSpacingAdd, mIncludePad, mEllipsize, ellipsisWidth);
                } else {
                    mLayout = new StaticLayout(mDisplayText, mTextPaint, wantWidth, alignment,
                            mSpacingMultiplier, mSpacingAdd, mIncludePad);
                }
            } else if (shouldEllipsize) {
                mLayout = new StaticLayout(mDisplayText, 0, mDisplayText.length(), mTextPaint, wantWidth, alignment,
                        mSpacingMultiplier, mSpacingAdd, mIncludePad, mEllipsize, ellipsisWidth);
            } else {
                mLayout = new StaticLayout(mDisplayText, mTextPaint, wantWidth, alignment,
                        mSpacingMultiplier, mSpacingAdd, mIncludePad);
            }
        }
        if (bringIntoView) {
            registerPreDraw();
        }
    }

    private void registerPreDraw() {
        // Adds the listener once; state 2 (done, awaiting removal) goes back to 1 so the pending
        // adjustment runs again without a second registration.
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null) {
            if (mPreDrawState == 0) {
                observer.addOnPreDrawListener(this);
                mPreDrawState = 1;
            } else if (mPreDrawState == 2) {
                mPreDrawState = 1;
            }
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable dr) {
        boolean verified = super.verifyDrawable(dr);
        IconDrawable iconDrawable = this.iconDrawable;
        if (!verified && iconDrawable != null) {
            verified = dr == iconDrawable;
        }
        return verified;
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (verifyDrawable(drawable)) {
            Rect dirty = drawable.getBounds();
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            if (iconDrawable != null && drawable == iconDrawable) {
                int leftInset = getLeftInset();
                int rightInset = getRightInset();
                scrollX += leftInset + (getWidth() - rightInset - leftInset - iconWidth) / 2;
                scrollY += getPaddingTop();
            }
            invalidate(dirty.left + scrollX, dirty.top + scrollY, scrollX + dirty.right, scrollY + dirty.bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object tag = getTag();
        IconDrawable drawable = getIconDrawable();
        int left = getLeftInset();
        int right = getRightInset();
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int width = getWidth();
        int bottom = getBottom();
        int top = getTop();
        iconX = (width - right - left - iconWidth) / 2 + (scrollX + left);
        leftOffset = iconX - scrollX;
        iconY = getPaddingTop() + scrollY;
        if (!(tag instanceof FolderInfo)) {
            canvas.save();
            drawPresetIconBackground(canvas);
            canvas.restore();
        }
        if (drawable != null) {
            if (sHasReflection && (mState & SHOW_EMBLEM) != SHOW_EMBLEM && getParent() instanceof ToolbarLayout) {
                drawReflection(drawable, canvas);
            }
            canvas.save();
            canvas.translate(iconX, iconY);
            // During cache capture the drawable uses its own paint; otherwise it uses the shared
            // paint so highlight and dimming filters apply.
            if ((mState & NEED_REDRAW_BUFFER) == NEED_REDRAW_BUFFER) {
                drawable.draw(canvas);
            } else {
                drawable.draw(canvas, this.mIconPaint);
            }
            canvas.restore();
        }
        // A pre-draw adjustment that has already run is unregistered here.
        if (mPreDrawState == 2) {
            ViewTreeObserver observer = getViewTreeObserver();
            if (observer != null) {
                observer.removeOnPreDrawListener(this);
                mPreDrawState = 0;
            }
        }
        int color = this.mCurTextColor;
        if (this.mLayout == null) {
            assumeLayout();
        }
        Layout layout = this.mLayout;
        mTextPaint.setColor(color);
        mTextPaint.drawableState = getDrawableState();
        canvas.save();
        int textTop = getTextTop();
        int textBottom = getTextBottom();
        float clipLeft = left + scrollX;
        float clipTop = textTop + scrollY;
        float clipRight = width - right + scrollX;
        float clipBottom = bottom - top - textBottom + scrollY;
        // The text clip grows by the shadow's reach: dx 1 and radius 3 widen it 2 px left and 4 px
        // right.
        if (sShadowRadius != 0.0F) {
            clipLeft += Math.min(0.0F, sShadowDx - sShadowRadius);
            clipRight += Math.max(0.0F, sShadowDx + sShadowRadius);
            clipTop += Math.min(0.0F, sShadowDy - sShadowRadius);
            clipBottom += Math.max(0.0F, sShadowDy + sShadowRadius);
        }
        canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
        canvas.translate(left, ((gravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.TOP ? computeVerticalOffset(false) : 0) + textTop);
        if ((mState & NEED_REDRAW_BUFFER) == NEED_REDRAW_BUFFER) {
            layout.draw(canvas);
        } else {
            // The text takes the icon paint's filter for the frame, so highlight and dimming tint
            // the title too.
            mTextPaint.setColorFilter(this.mIconPaint.getColorFilter());
            layout.draw(canvas);
            mTextPaint.setColorFilter(null);
        }
        canvas.restore();
        // With SHOW_EMBLEM the emblem is drawn at full alpha; without it the highlight flag is
        // dropped.
        if ((mState & SHOW_EMBLEM) == SHOW_EMBLEM) {
            mEnvelopAlpha = 255;
            drawEnvelope(canvas);
        } else {
            mState &= ~HIGHLIGHT;
        }
        // The corner mark appears only when enabled, and only on non-system, non-hub, non-envelope
        // shortcuts.
        if (sEnableCornerMark && tag instanceof ShortcutInfo && !(tag instanceof AppHubItemInfo) && !((ShortcutInfo) tag).isSystem()
                && !DragFeedback.isEnvelope(((ShortcutInfo) tag).getIntent())) {
            drawShortcutMark(canvas);
        }
        updateBadge(canvas);
    }

    /**
     * Returns -1 unless every line but the last ends in a newline; otherwise the widest line
     * rounded up. "ab\ncd" is measured, while soft-wrapped text is not.
     */
    private static int measureSingleLine(Layout l) {
        int lines = l.getLineCount();
        CharSequence text = l.getText();
        float max = 0.0F;
        // Is it a single paragraph? (And if so, does it end in a forced break?)
        for (int i = 0; i < lines - 1; i++) {
            if (text.charAt(l.getLineEnd(i) - 1) != '\n') {
                return -1;
            }
        }
        for (int i = 0; i < lines; i++) {
            max = Math.max(max, l.getLineWidth(i));
        }
        return (int) Math.ceil(max);
    }

    /**
     * Height for the first line only: padding 20 + icon 60 + bottom 4 + line top 18 + bottom
     * padding 2 gives 104, never less than the suggested minimum.
     */
    private int getDesiredHeight() {
        return Math.max(getDesiredHeight(mLayout, true), 0);
    }

    private int getDesiredHeight(Layout layout, boolean capToFirstLine) {
        int desired = 0;
        if (layout != null) {
            int lineCount = layout.getLineCount();
            int contentTop = getContentTop();
            int padding = getBottomInset() + contentTop;
            int height = Math.max(layout.getLineTop(lineCount), 0) + padding;
            if (capToFirstLine && lineCount > 1) {
                height = Math.max(layout.getLineTop(1) + layout.getBottomPadding(), 0) + padding;
                lineCount = 1;
            }
            // An empty layout with zero lines still reserves one line height.
            desired = Math.max(lineCount < 1 ? height + (1 - lineCount) * getLineHeight() : height, getSuggestedMinimumHeight());
        }
        return desired;
    }

    /**
     * Bottom gravity shifts the layout by the spare height and center by half of it: space 30 and
     * box 20 give 5 when centered; top gravity gives 0.
     */
    private int computeVerticalOffset(boolean forBaseline) {
        int vertOffset = 0;
        int vertGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        Layout layout = this.mLayout;
        if (vertGravity != Gravity.TOP) {
            int vspace = getMeasuredHeight() - getTextTop() - getTextBottom();
            int boxht = layout.getHeight();
            if (boxht < vspace) {
                vertOffset = vertGravity == Gravity.BOTTOM ? vspace - boxht : vspace - boxht >> 1;
            }
        }
        return vertOffset;
    }

    /**
     * Missing horizontal or vertical parts default to left and top; the layout is rebuilt only
     * when the horizontal part changes.
     */
    public void setGravity(int gravity) {
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.LEFT;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }
        boolean newLayout = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != (this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        if (gravity != this.gravity) {
            invalidate();
        }
        this.gravity = gravity;
        if (mLayout != null && newLayout) {
            makeNewLayout(mLayout.getWidth(), 0, sEmptyMetrics, sEmptyMetrics, getWidth() - getLeftInset() - getRightInset(), true);
        }
    }

    @Override
    public boolean onPreDraw() {
        boolean result = true;
        if (mPreDrawState == 1) {
            if (mLayout == null) {
                assumeLayout();
            }
            boolean changed = adjustScrollPosition();
            mPreDrawState = 2;
            if (changed) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Scrolls so the chosen line shows for its alignment and direction. A centered line from 10 to
     * 50 in 80 px fits, so scrollX becomes 30 − 40 = −10 and the text sits centered; scrollY is
     * non-zero only for bottom gravity with overflowing text.
     */
    private boolean adjustScrollPosition() {
        boolean changed = false;
        int line;
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            // Keep bottom line in view for vertically aligned text with ellipsis.
            line = mLayout.getLineCount() - 1;
        } else {
            line = 0;
        }
        Layout.Alignment align = mLayout.getParagraphAlignment(line);
        int dir = mLayout.getParagraphDirection(line);
        int hspace = getWidth() - getLeftInset() - getRightInset();
        int vspace = getHeight() - getTextTop() - getTextBottom();
        int height = mLayout.getHeight();
        int scrollToX;
        if (align == Layout.Alignment.ALIGN_CENTER) {
            // Keep center line in view for horizontally centered text with ellipsis.
            scrollToX = (int) Math.floor(mLayout.getLineLeft(line));
            int right = (int) Math.ceil(mLayout.getLineRight(line));
            if (right - scrollToX < hspace) {
                scrollToX = (right + scrollToX) / 2 - hspace / 2;
            } else if (dir < 0) {
                scrollToX = right - hspace;
            }
        } else if (align == Layout.Alignment.ALIGN_NORMAL) {
            if (dir < 0) {
                scrollToX = (int) Math.ceil(mLayout.getLineRight(line)) - hspace;
            } else {
                scrollToX = (int) Math.floor(mLayout.getLineLeft(line));
            }
        } else if (dir < 0) {
            scrollToX = (int) Math.floor(mLayout.getLineLeft(line));
        } else {
            scrollToX = (int) Math.ceil(mLayout.getLineRight(line)) - hspace;
        }
        int scrollToY;
        if (height < vspace) {
            scrollToY = 0;
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            scrollToY = height - vspace;
        } else {
            scrollToY = 0;
        }
        if (scrollToX != getScrollX() || scrollToY != getScrollY()) {
            scrollTo(scrollToX, scrollToY);
            changed = true;
        }
        return changed;
    }

    /**
     * 获取文本区域的顶端距离控件顶端的距离。有些情况会有一定偏移，比如CENTER_VERTICAL。
     *
     * @return 返回文本区域的顶端位置。
     */
    public int getTextTop() {
        int top;
        if (mLayout.getLineCount() <= 1) {
            top = getContentTop();
        } else {
            top = getContentTop();
            int bottom = getBottomInset();
            int vspace = getHeight() - top - bottom;
            int lineTop = mLayout.getLineTop(1);
            if (lineTop < vspace) {
                int vertGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (vertGravity != Gravity.TOP) {
                    if (vertGravity == Gravity.BOTTOM) {
                        top = top + vspace - lineTop;
                    } else {
                        top += (vspace - lineTop) / 2;
                    }
                }
            }
        }
        return top;
    }

    /**
     * Counterpart of getTextTop: top gravity gives the spare space to the bottom inset, center
     * gives half, and bottom gives none.
     */
    public int getTextBottom() {
        int bottom;
        if (mLayout.getLineCount() <= 1) {
            bottom = getBottomInset();
        } else {
            int top = getContentTop();
            bottom = getBottomInset();
            int vspace = getHeight() - top - bottom;
            int lineTop = mLayout.getLineTop(1);
            if (lineTop < vspace) {
                int vertGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (vertGravity == Gravity.TOP) {
                    bottom = bottom + vspace - lineTop;
                } else if (vertGravity != Gravity.BOTTOM) {
                    bottom += (vspace - lineTop) / 2;
                }
            }
        }
        return bottom;
    }

    /** Rounds a float to the nearest int using 24-bit fixed point. */
    private static int floatToFixed(float number) {
        return (int) ((long) (1.6777216E07F * number) + 8388608L >> 24);
    }

    public int getLineHeight() {
        // Font line spacing times the multiplier plus the extra, rounded: 20 × 1.0 + 0 gives 20;
        // EMS width limits multiply by this value.
        return floatToFixed(mTextPaint.getFontMetricsInt(null) * mSpacingMultiplier + mSpacingAdd);
    }

    /**
     * Ems and max width write the same field; only the mode decides whether onMeasure multiplies
     * it by the line height.
     */
    public void setMaxEms(int maxems) {
        this.mMaxWidth = maxems;
        mMaxWidthMode = EMS;
        requestLayout();
        invalidate();
    }

    public void setMaxWidth(int maxpixels) {
        this.mMaxWidth = maxpixels;
        mMaxWidthMode = PIXELS;
        requestLayout();
        invalidate();
    }

    /**
     * Sets min and max together, so onMeasure produces exactly that width whenever the width spec
     * is not EXACTLY.
     */
    public void setEms(int ems) {
        this.mMinWidth = ems;
        mMaxWidth = ems;
        mMinWidthMode = EMS;
        mMaxWidthMode = EMS;
        requestLayout();
        invalidate();
    }

    public void setWidth(int pixels) {
        this.mMinWidth = pixels;
        mMaxWidth = pixels;
        mMinWidthMode = PIXELS;
        mMaxWidthMode = PIXELS;
        requestLayout();
        invalidate();
    }

    /**
     * Note the argument order: the extra comes first, then the multiplier.
     */
    public void setLineSpacing(float add, float mult) {
        this.mSpacingMultiplier = mult;
        this.mSpacingAdd = add;
        if (mLayout != null) {
            invalidateLayout();
            requestLayout();
            invalidate();
        }
    }

    public void setMinEms(int minems) {
        this.mMinWidth = minems;
        mMinWidthMode = EMS;
        requestLayout();
        invalidate();
    }

    public void setMinWidth(int minpixels) {
        this.mMinWidth = minpixels;
        mMinWidthMode = PIXELS;
        requestLayout();
        invalidate();
    }

    /**
     * Indexes 1 to 3 pick sans, serif and monospace; any other index means the default face.
     */
    private void setTypefaceByIndex(int typefaceIndex, int styleIndex) {
        Typeface typeface = null;
        switch (typefaceIndex) {
            case 1:
                typeface = Typeface.SANS_SERIF;
                break;
            case 2:
                typeface = Typeface.SERIF;
                break;
            case 3:
                typeface = Typeface.MONOSPACE;
                break;
            default:
                break;
        }
        setTypeface(typeface, styleIndex);
    }

    /**
     * Styles the face cannot provide are faked: a face without bold asked for BOLD gets fake bold,
     * and a missing italic gets a −0.25 skew.
     */
    public void setTypeface(Typeface typeface, int style) {
        if (style > 0) {
            Typeface tf;
            if (typeface == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(typeface, style);
            }
            setTypeface(tf);
            // now compute what (if any) algorithmic styling is needed
            int need = ~(tf != null ? tf.getStyle() : 0) & style;
            mTextPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            mTextPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25F : 0.0F);
        } else {
            mTextPaint.setFakeBoldText(false);
            mTextPaint.setTextSkewX(0.0F);
            setTypeface(typeface);
        }
    }

    public void setTypeface(Typeface typeface) {
        if (mTextPaint.getTypeface() != typeface) {
            mTextPaint.setTypeface(typeface);
            if (mLayout != null) {
                invalidateLayout();
                requestLayout();
                invalidate();
            }
        }
    }

    /**
     * Marks the scale as explicit so setText no longer resets it to 1.
     */
    public void setTextScaleX(float size) {
        if (size != mTextPaint.getTextScaleX()) {
            mTextScaleSet = true;
            mTextPaint.setTextScaleX(size);
            if (mLayout != null) {
                invalidateLayout();
                requestLayout();
                invalidate();
            }
        }
    }

    public void setIncludeFontPadding(boolean includepad) {
        this.mIncludePad = includepad;
        if (mLayout != null) {
            invalidateLayout();
            requestLayout();
            invalidate();
        }
    }

    /**
     * Drops the layout only when some padding value changes, yet always redraws.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (left != getPaddingLeft() || right != getPaddingRight() || top != getPaddingTop() || bottom != getPaddingBottom()) {
            invalidateLayout();
        }
        super.setPadding(left, top, right, bottom);
        invalidate();
    }

    @Override
    protected boolean isPaddingOffsetRequired() {
        return sShadowRadius != 0.0F || iconDrawable != null;
    }

    @Override
    protected int getLeftPaddingOffset() {
        // The inset equals the left padding, so only the shadow matters: dx 1 and radius 3 extend
        // the left edge by 2 px.
        return getLeftInset() - getPaddingLeft() + (int) Math.min(0.0F, sShadowDx - sShadowRadius);
    }

    @Override
    protected int getTopPaddingOffset() {
        // Shadow reach above the text: dy 2 and radius 3 give −1.
        return (int) Math.min(0.0F, sShadowDy - sShadowRadius);
    }

    @Override
    protected int getBottomPaddingOffset() {
        // Shadow reach below: dy 2 and radius 3 give 5.
        return (int) Math.max(0.0F, sShadowDy + sShadowRadius);
    }

    @Override
    protected int getRightPaddingOffset() {
        // Shadow reach to the right: dx 1 and radius 3 give 4.
        return -(getRightInset() - getPaddingRight()) + (int) Math.max(0.0F, sShadowDx + sShadowRadius);
    }

    @Override
    public int getBaseline() {
        // Baseline is the text top, plus any vertical gravity offset, plus the first line's
        // baseline; without a layout the framework value is used.
        return mLayout == null ? super.getBaseline()
                : ((gravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.TOP ? computeVerticalOffset(true) : 0) + getTextTop()
                + mLayout.getLineBaseline(0);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // The scroll ranges come from the layout size, so the 16384 px wide single line can scroll
        // horizontally.
        return mLayout != null ? mLayout.getWidth() : super.computeHorizontalScrollRange();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mLayout != null ? mLayout.getHeight() : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        // The visible text extent is the height below the icon and above the bottom inset.
        return getHeight() - getContentTop() - getBottomInset();
    }
}
