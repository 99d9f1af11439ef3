/*
 * Builds one process-wide launcher configuration. The private constructor reads optional integer,
 * boolean, string, array and xml resources by name from the running package. readDisplayMetrics
 * then measures the screen and picks a phone or pad layout, which fills grid sizes, toolbar
 * defaults and icon dimensions and ends with the cell size ScreenLayout computes. Several results
 * sit in static fields (isPad, bar heights, searchDeviceName and display flags), so every caller
 * shares them. getInstance creates the object on the first call with that call's context and
 * returns the same object afterwards, ignoring later contexts.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.belrotor.launcher2.ui.ios.WidgetLevels;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.espier.launcher6.R;

public class DeviceConfig {
	
	private static DeviceConfig instance=null;

	/**
	 * Replaced by the context's package name in the constructor; resource lookups use it, and the
	 * toolbar checks in both layout methods compare it against this literal.
	 */
	private String packageName="cn.belrotor.launcherAux";
	/**
	 * Static so layout and search-hint code can read it without an instance; readDisplayMetrics
	 * sets it from the saved pad_switch preference or from device detection.
	 */
	public static boolean isPad = false;
	/**
	 * Provisional icon sizes in pixels; the layout methods overwrite them and finally set
	 * iconCellSize and iconBoxSize to ScreenLayout.cellSize.
	 */
	public int iconCellSize=89;
	public int iconBoxSize=89;
	public int itemWidth=89;
	public int itemHeight=89;
	public int itemPaddingTop=16;
	/**
	 * After layout this holds a pixel dimension divided by scaledDensity, not raw pixels.
	 */
	public int textSizeBubble = 18;
	public static String searchDeviceName;
	public static int statusBarHeight;
	/**
	 * Status bar height plus navigation bar height, each added only when that platform dimen
	 * exists.
	 */
	public static int totalBarHeight;
	public int densityDpi;
	private Resources resources;
	private Context appContext;

	public int iconColumns;
	public int iconRows;
	int dockColumns;
	int dockRows;
	final XmlResourceParser iconOrderXml;
	final int[] attrIds = new int[2];
	public boolean supportsLandscape = false;
	public boolean supportLockScreen = false;
	final int taskbarItemsPerPage;
	final boolean hasMusicBar;
	final boolean hasSwitchBar;
	final String[] switchesArray;
	public final TypedArray defaultIconMap;
	/**
	 * Not final because the layout methods may replace the resource-loaded toolbar with phone or
	 * pad defaults.
	 */
	String[] defaultToolbar;
	int toolbarIconsNumber;
	final String[] hiddenPreferences;
	final String[] defaultOffPreferences;
	final boolean hasSettingsPreference;
	final boolean supportApkInstaller;
	final boolean setWallpaperFirstTime;
	final String customDefaultThemePackage;
	final boolean doubleBackShowTaskbar;
	final boolean showShadowOfToolbar;
	public final boolean disableVibration;
	public static boolean customBadgeSize;
	public static boolean sEnableDragBg;
	public static boolean hasExtraHeight;
	public static boolean skipIconScale;
	public static boolean hideFontSizes;
	public static int menuKeyInset;
	public static int defaultInset;
	final boolean setupFolderFirst;
    final private SharedPreferences prefs;

	// pairs of manufacturer/model pattern and model pattern
	String[] deviceMatchers = {
			"google", "7|10",
			"asus", "nexus|pad",
			"htc", "jetstream|twitter",
			"samsung", "tab|8000|8010|5110|5100|6200|3108|869|6800|1000|6210|3100|3110|739|7511|7510|5100",
			"generic", "kindle",
			"lenovo", "pad|ideatab",
			"moto", "xoom",
			"acer", "a100",
			"amazon", "kindle"
	};

	/**
	 * Grid size for the list view, 4x3 on phones and 5x4 on pads.
	 */
	int listColumns;
	int listRows;

	/**
	 * Every lookup goes through the by-name helpers, so a resource absent from the package yields
	 * the helper's default (-1, false or null) instead of an exception. readDisplayMetrics runs
	 * last because it needs prefs and defaultToolbar already loaded.
	 */
	private DeviceConfig(Context context) {
		prefs = context.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
		
		if(resources == null || appContext == null) { // 第一次访问DeviceConfig
			resources = context.getResources();
			packageName = context.getPackageName();
			appContext = context;
		}
		
		iconOrderXml = getXmlRes("desktop_icon_order");

        // When the stored context is the one passed in, attribute ids come straight from R;
        // otherwise they are looked up by name and a missing one becomes -1.
        if(appContext == context) { // 首次访问DeviceConfig时，attart属性
        	attrIds[0] = R.attr.alias;
        	attrIds[1] = R.attr.score;
        } else {
        	attrIds[0] = getAttrId("alias");
    		attrIds[1] = getAttrId("score");
        }

		taskbarItemsPerPage = getIntRes("taskbar_items_per_page");
		hasMusicBar = getBoolRes("has_musicbar");
		hasSwitchBar = getBoolRes("has_switchbar");
		switchesArray = getStringArrayRes("switches_array");
		defaultIconMap = getTypedArrayRes("default_icon_map");
		// The icon map is passed on as it is, including null when the array resource is absent.
		WidgetLevels.load(defaultIconMap);
		defaultToolbar = getStringArrayRes("default_toolbar");
		toolbarIconsNumber = getIntRes("toolbar_icons_number");
		hiddenPreferences = getStringArrayRes("settings_preference_hidden_array");
		defaultOffPreferences = getStringArrayRes("settings_preference_defaultoff_array");
		hasSettingsPreference = getBoolRes("has_settings_preference");
		supportApkInstaller = getBoolRes("support_apk_installer", false);
		setWallpaperFirstTime = getBoolRes("set_wallpaper_in_first_time");
		customDefaultThemePackage = getStringRes("custom_default_theme_package");
		doubleBackShowTaskbar = getBoolRes("double_back_to_show_taskbar");
		showShadowOfToolbar = getBoolRes("show_shadow_of_toolbar");
		disableVibration = getBoolRes("disable_vibration", false);
		supportLockScreen = getBoolRes("support_lock_screen", false);
        setupFolderFirst = getBoolRes("setup_folder_first", false);
        // These statics are overwritten each time a DeviceConfig is constructed.
        customBadgeSize = getBoolRes("custom_badge_size");
        sEnableDragBg = getBoolRes("enable_drag_bg");
        hasExtraHeight = getBoolRes("has_extra_height");
        skipIconScale = getBoolRes("skip_icon_scale");
        hideFontSizes = getBoolRes("hide_font_sizes");
        menuKeyInset = getIntRes("menu_key_inset", 0);
        defaultInset = getIntRes("default_inset", 0);

        readDisplayMetrics(context);
	}

	/**
	 * The context matters only on the first call, because resources are read from it once and the
	 * instance is reused afterwards.
	 */
	public static DeviceConfig getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceConfig(context);
		}

		return instance;
	}

	/**
	 * Sets the hint once, and only for a context other than the one the config was built with. The
	 * pad or phone string follows isPad, so readDisplayMetrics must already have run.
	 */
	public void initSearchHint(Context context) {
		if (appContext != context) {
			if (searchDeviceName == null) {
				if(isPad) {
					searchDeviceName = context.getResources().getString(R.string.search_hint_pad);
				} else {
					searchDeviceName = context.getResources().getString(R.string.search_hint);
				}
			} 
		} 
	}

	/**
	 * Each resource helper resolves the name in packageName and treats identifier 0 as absent.
	 */
	private boolean hasResource(String name, String type) {
		int res = resources.getIdentifier(name,type,packageName);
		return res != 0;
	}
	
	/**
	 * A missing integer reads as -1.
	 */
	private int getIntRes(String name) {
		return getIntRes(name, -1);
	}

	private int getIntRes(String name, int defaultValue) {
		int res = resources.getIdentifier(name,"integer",packageName);

		return res != 0 ? resources.getInteger(res) : defaultValue;
	}

	private boolean getBoolRes(String name) {
		return getBoolRes(name, false);
	}

	private boolean getBoolRes(String name, boolean defaultValue) {
		int res = resources.getIdentifier(name,"bool",packageName);

		return res != 0 ? resources.getBoolean(res) : defaultValue;
	}

	private String[] getStringArrayRes(String name) {
		int res = resources.getIdentifier(name,"array",packageName);

		return res != 0 ? resources.getStringArray(res) : null;
	}

	private String getStringRes(String name) {
		int res = resources.getIdentifier(name,"string",packageName);

		return res != 0 ? resources.getString(res) : null;
	}

	private int getAttrId(String name) {
		int res = resources.getIdentifier(name, "attr", packageName);

		// A missing attribute becomes -1 instead of 0.
		return res==0 ? -1 : res;
	}

	private XmlResourceParser getXmlRes(String name) {
		int res = resources.getIdentifier(name, "xml", packageName);

		return res != 0 ? resources.getXml(res) : null;
	}

	private TypedArray getTypedArrayRes(String name) {
		int res = resources.getIdentifier(name, "array", packageName);

		return res!=0 ? resources.obtainTypedArray(res) : null;
	}

	/**
	 * Measures the screen, fills the bar heights, then decides pad or phone and runs the matching
	 * layout method.
	 */
	private void readDisplayMetrics(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density = metrics.density;
		float scaledDensity = metrics.scaledDensity;
		densityDpi = metrics.densityDpi;
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		// Each dpi is raised to at least densityDpi before the diagonal in inches is computed.
		float clampedXdpi = metrics.xdpi>densityDpi?metrics.xdpi:densityDpi;
		float clampedYdpi = metrics.ydpi>densityDpi?metrics.ydpi:densityDpi;
		double x = Math.pow(metrics.widthPixels / clampedXdpi, 2);
		double y = Math.pow(metrics.heightPixels / clampedYdpi, 2);
		double screenInches = Math.sqrt(x + y);

		// A middle-sized result is recomputed with the raw dpi values. Example: 1440x2560 at
		// densityDpi 480 with xdpi and ydpi 400 gives 3 by 5.33 inches, about 6.12. The raw pass
		// gives 3.6 by 6.4, about 7.34, which exceeds 6.5 and selects the pad layout.
		if(screenInches <= 6.5 && screenInches >= 4.6f){
			x = Math.pow(metrics.widthPixels /metrics.xdpi, 2);
			y = Math.pow(metrics.heightPixels /metrics.ydpi, 2);
			screenInches = Math.sqrt(x + y);
		}
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(id);
			totalBarHeight = statusBarHeight;
		}
		id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if(id > 0) {
			totalBarHeight += context.getResources().getDimensionPixelSize(id);
		}
		// A saved pad_switch preference overrides detection in both directions.
		if (prefs.contains("pad_switch")) {
			if (prefs.getBoolean("pad_switch", false)) {
				isPad = true;
				initPadLayout(context, width, height, scaledDensity);
			} else {
				isPad = false;
				initPhoneLayout(context, width, height, scaledDensity);
			}
		} else if ((matchesDevice(Build.MANUFACTURER, Build.MODEL)) || (screenInches > 6.5)) {
			// Without a preference, a manufacturer/model match or a diagonal over 6.5 inches
			// counts as a pad.
			isPad = true;
			initPadLayout(context, width, height, scaledDensity);
		} else {
			isPad = false;
			initPhoneLayout(context, width, height, scaledDensity);
		}
	}

	/**
	 * Each pair's first pattern is searched case-insensitively in the model or the manufacturer.
	 * Only when it is found is the second pattern searched, and then in the model alone. Every
	 * pair is checked, and any hit returns true. Example: manufacturer asus with model Nexus 7
	 * matches asus, then nexus.
	 */
	private boolean matchesDevice(String manufacturer, String model) {
		boolean match = false;
		for(int i = 0; i < deviceMatchers.length; i = i + 2) {
			Pattern pattern = Pattern.compile(deviceMatchers[i], Pattern.CASE_INSENSITIVE);
			Matcher matcherModel = pattern.matcher(model);
			Matcher matcherManufacturer = pattern.matcher(manufacturer);
			if(matcherModel.find() || matcherManufacturer.find()) {
				pattern = Pattern.compile(deviceMatchers[i + 1], Pattern.CASE_INSENSITIVE);
				matcherModel = pattern.matcher(model);
				if(matcherModel.find()) {
					match = true;
				}
			}
		}
		return match;
	}
	
	/**
	 * Sets a fixed 4-column grid, provisional sizes from dimen resources and a tablet-sized
	 * override; ScreenLayout then supplies the final cell size.
	 */
	private void initPhoneLayout(Context context, int width, int height, float scaledDensity) {
        int shortSize = width < height ? width : height;
		int longSize = width < height ? height : width;

		// The phone toolbar defaults replace the loaded ones unless the package is
		// cn.belrotor.launcherAux and already had a default_toolbar array.
		if (!packageName.equals("cn.belrotor.launcherAux") || (packageName.equals("cn.belrotor.launcherAux") && defaultToolbar == null)) {
			defaultToolbar = context.getResources().getStringArray(R.array.default_toolbar);
			toolbarIconsNumber = context.getResources().getInteger(R.integer.toolbar_icons_number);
		}

		iconColumns = 4;
		iconRows = 4;
		// Tall screens get a fifth row: 1080x1920 has ratio 1.78 and passes, while 480x800 fails
		// because 800 is not over 900.
		if (longSize > 900 && shortSize > 500 && (float) longSize / shortSize >= 1.7f) {
			iconRows = 5;
		}
		dockColumns = 4;
		dockRows = 3;
		listColumns = 4;
		listRows = 3;
		if (searchDeviceName == null) {
			searchDeviceName = context.getResources().getString(R.string.search_phone_device_name);
		}
		// Scales 89 pixels per 480 of the short side, so a 720 short side gives 133;
		// ScreenLayout.cellSize replaces this at the end.
		iconCellSize = iconBoxSize = shortSize * 89 / 480;
		itemWidth = context.getResources().getDimensionPixelSize(R.dimen.icon_itemWidth);
		itemHeight = context.getResources().getDimensionPixelSize(R.dimen.icon_itemHeight);
		itemPaddingTop = context.getResources().getDimensionPixelSize(R.dimen.icon_paddingTop);
		textSizeBubble = context.getResources().getDimensionPixelSize(R.dimen.icon_textSize_bubble);
		// Dividing by scaledDensity keeps the bubble size in scaled units rather than pixels.
		textSizeBubble = (int)(textSizeBubble / scaledDensity);
		if (isTabletSize(width, height)) { // 平板尺寸
			// For a 1080 short side, the column is 270 minus 270>>4 (16), so itemWidth is 254, the
			// icon 185 and itemHeight 185+92=277. The bubble is 46 divided by scaledDensity,
			// capped by the earlier value.
			itemWidth = shortSize/iconColumns - ((shortSize/iconColumns) >> 4);
			iconCellSize = iconBoxSize = (int)(itemWidth * 0.73f);
			itemHeight = iconBoxSize + (iconCellSize>>1);
			int bubbleSize = (int)((iconCellSize >> 2) / scaledDensity);
			textSizeBubble = bubbleSize >= textSizeBubble ? textSizeBubble : bubbleSize;
		}
		// applyLayout runs after the fields above are set, and its cellSize then overrides both
		// icon sizes.
		ScreenLayout.applyLayout(context);
		iconCellSize = iconBoxSize = ScreenLayout.cellSize;
	}

	// 手机是否平板尺寸
	private boolean isTabletSize(int width, int height) {
		int shortSize = width < height ? width : height;
		int longSize = width < height ? height : width;
		// Either side alone is enough: a 1080x1920 screen qualifies through its long side.
		return (longSize  >= 900 || shortSize >= 580);
	}
			

	/**
	 * Landscape support defaults to true unless the package defines the bool. Then come the pad
	 * toolbar defaults, a 4x5 grid, the computed cells and ScreenLayout's tablet cell size.
	 */
	private void initPadLayout(Context context, int width, int height, float scaledDensity) {
		Logger.info("tag", "====================================== init for pad");
		if(hasResource("support_landscape_and_portrait", "bool")) {
			supportsLandscape = getBoolRes("support_landscape_and_portrait");
		} else {
			supportsLandscape = true;
		}


		// Same toolbar rule as the phone layout, using the pad arrays.
		if(!packageName.equals("cn.belrotor.launcherAux") || (packageName.equals("cn.belrotor.launcherAux") && defaultToolbar == null)) {
			defaultToolbar = context.getResources().getStringArray(R.array.default_toolbar_pad);
			toolbarIconsNumber = context.getResources().getInteger(R.integer.toolbar_icons_number_pad);
		}

		iconColumns = 4;
		iconRows = 5;
		dockColumns = 4;
		dockRows = 5;
		listColumns = 5;
		listRows = 4;


		if (searchDeviceName == null) {
			searchDeviceName = context.getResources().getString(R.string.search_pad_device_name);
		}

		// 桌面图标尺寸
		computePadCells(context, width, height, scaledDensity);

		ScreenLayout.applyTabletLayout(context);
		iconCellSize = iconBoxSize = ScreenLayout.cellSize;
	};

	private void computePadCells(Context context, int width, int height, float scaledDensity) {

        int shortSize = width < height ? width : height;

		int columnWidth = width/iconColumns;
		int rowHeight = height/iconRows;

		int colPlus = iconColumns + 1;
		int rowPlus = iconRows + 1;

		itemPaddingTop = 0;
		// The divisor is iconColumns plus half of iconColumns+1, so 6.5 for 4 columns. A 1200
		// short side gives itemWidth 184, icon 134, itemHeight 201 and a bubble of 33 divided by
		// scaledDensity.
		itemWidth = (int)(shortSize/(colPlus / 2.0f + iconColumns));
		iconCellSize = iconBoxSize = (int)(itemWidth * 0.73f);
		itemHeight = iconBoxSize + (iconCellSize>>1);
		textSizeBubble = iconCellSize >> 2;
		textSizeBubble = (int)(textSizeBubble / scaledDensity);

	}

	/**
	 * Reads the saved device name and falls back to the pad or phone default when it is missing or
	 * empty. It then prefixes the heading and colon strings. Because each call starts from null,
	 * the prefix is never applied twice.
	 */
	public void loadSearchName(Context context) {
		searchDeviceName = null;
		searchDeviceName = SettingsHelper.getInstance(context).getPreferences().getString("search_page_devices_name", searchDeviceName);
		if (searchDeviceName == null || searchDeviceName.equals("")) {
			if(isPad) {
				searchDeviceName = context.getResources().getString(R.string.search_pad_device_name);
			} else {
				searchDeviceName = context.getResources().getString(R.string.search_phone_device_name);
			}
		}
		searchDeviceName = context.getResources().getString(R.string.corpus_selection_heading) + context.getResources().getString(R.string.general_colon_symbol) + searchDeviceName;
	}

}
