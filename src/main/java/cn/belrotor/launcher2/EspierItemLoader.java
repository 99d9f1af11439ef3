/*
 * Turns two typed-array resources into cached lists of launcher entries and keeps, per parsed
 * intent, the icon and label names from the same records. Both loaders read records of four
 * strings (intent URI, icon name, label name, a number) and fill their static list and the shared
 * iconInfoByIntent map under lock. A second call only refreshes titles. Labels, icons and shortcut
 * types are later found by scanning that map with BitmapScaler.intentsMatch, so they depend on the
 * loaders having run first. clearCaches empties the lists and map so the next load rebuilds them.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import cn.belrotor.launcher2.util.BitmapScaler;
import cn.belrotor.launcher2.util.IntentUtils;
import cn.belrotor.launcher2.cache.IconCache;
import mobi.espier.launcher6.R;

public class EspierItemLoader {

	private static EspierItemLoader instance;

	/**
	 * Static caches in which an empty list means not yet loaded, so a resource that yields no
	 * entries is read again on every call.
	 */
	private static ArrayList customDesktopItems = new ArrayList(0);
	private static ArrayList toolItems = new ArrayList(0);

	private static final Object lock = new Object();
	/**
	 * Keys are the parsed intents with their added extras; values hold the icon and label names.
	 */
	private static HashMap iconInfoByIntent;
	public static String hubStartAction = "mobi.espier.launcher6.hub.HubActivity.START";
	public static String browserShortcutAction = "shortcut.browser.espierhome";

	static {
		iconInfoByIntent = new HashMap();
	}

	/**
	 * 获取EspierItemLoader实例
	 */
	public static EspierItemLoader getInstance() {
		if(instance == null) {
			instance = new EspierItemLoader();
		}
		return instance;
	}

	/**
	 * A null context returns the cache untouched. A length not divisible by four, such as 10,
	 * loads nothing. A non-numeric fourth element throws NumberFormatException out of the method.
	 */
	public static ArrayList loadCustomDesktopItems(Context context) {
		if (context == null) {
			return customDesktopItems;
		}

		if (customDesktopItems.size() <= 0) {
			DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
			TypedArray icons = context.getResources().obtainTypedArray(R.array.custom_desktop_icons);
			if (icons == null) {
				return customDesktopItems;
			}

			final int count = icons.length();
			if (count % 4 != 0) {
				return customDesktopItems;
			}

			synchronized (lock) {
				for (int i = 0; i < count; i += 4) {
					String intentStr = icons.getString(i);
					String iconName = icons.getString(i + 1);
					String labelName = icons.getString(i + 2);
					int rank = Integer.parseInt(icons.getString(i + 3));

					Intent intent = null;
					try {
						// A URI that fails to parse skips only that record.
						intent = Intent.parseUri(intentStr, 0);
						// mark these intents as our own shortcuts
						intent.putExtra("our_custom_sys_shortcut", true);
						String name = null;
						// The stored shortcut type is chosen by the folder marker first, then the
						// hub folder action, and otherwise CustomItemInfo.
						if (intentStr!=null&&intentStr.contains(IntentConstants.FOLDER_MARKER))
							name = EspierHomeFolderInfo.class.getName();
						else if ("mobi.espier.launcher6.hub.application.folder".equals(intent.getAction()))
							name = AppHubFolderInfo.class.getName();
						if (name == null)
							name = CustomItemInfo.class.getName();
						intent.putExtra("mobi.espier.launcher.shortcut", name);
					} catch (URISyntaxException e) {
						continue;
					}

					// With the installer enabled, installer entries are dropped; otherwise installer
					// entries and entries no activity answers are dropped. Folder entries
					// are kept only if setupFolderFirst is set.
					if ((deviceConfig.supportApkInstaller ? !intentStr.contains(IntentConstants.APK_INSTALLER_MARKER)
							: !intentStr.contains("cn.belrotor.launcher2.apkinstaller.START") && IntentUtils.isResolvable(context, intent))
							&& (deviceConfig.setupFolderFirst || intentStr == null || !intentStr.contains(IntentConstants.FOLDER_MARKER))) {

						AppListEntry appInfo = new AppListEntry();
                        appInfo.setTime(new Date().getTime());
						appInfo.setCustom(true);
						appInfo.setRank(rank);
						appInfo.setIntent(intent);
						if (appInfo.getIntent().getAction().equals("cn.belrotor.launcher2.apkinstaller.START")) {
							// Installer entries carry an app_category extra of 0L.
							appInfo.getIntent().putExtra("app_category", 0L);
						}
						final String label = resolveLabel(context.getApplicationContext(), appInfo.getIntent());
						if (label != null) {
							appInfo.setTitle(label);
						}
						customDesktopItems.add(appInfo);
						CustomItemEntry entry = new CustomItemEntry(iconName, labelName);
						// The map key is the same intent object the entry holds, extras included.
						iconInfoByIntent.put(appInfo.getIntent(), entry);
					}
				}
			}
			icons.recycle();
		} else {
			// Already loaded, so only the titles are resolved again.
			synchronized (lock) {
				Iterator iter = customDesktopItems.iterator();
				while (iter.hasNext()) {
					AppListEntry appInfo = (AppListEntry) iter.next();
					final String label = resolveLabel(context.getApplicationContext(), appInfo.getIntent());
					if (label != null) {
						appInfo.setTitle(label);
					}
				}
			}
		}
		return customDesktopItems;
	}
	
	static void clearCaches() {
		customDesktopItems.clear();
		iconInfoByIntent.clear();
		toolItems.clear();
		// Dropping the singleton makes getInstance create a fresh one.
		instance = null;
	}

	/**
	 * Uses the same record format as the desktop loader, but every entry gets rank 50, the fourth
	 * element as its category and the EspierToolItemInfo type. No resolvability or folder
	 * filtering is applied.
	 */
	public static ArrayList loadToolItems(Context context) {
		if (context == null) {
			return toolItems;
		}

		if (toolItems.size() <= 0) {
			TypedArray icons = context.getResources().obtainTypedArray(R.array.espier_tool_icons);
			if (icons == null) {
				return toolItems;
			}

			final int count = icons.length();
			if (count % 4 != 0) {
				return toolItems;
			}

			synchronized (lock) {
				for (int i = 0; i < count; i += 4) {
					String intentStr = icons.getString(i);
					String iconName = icons.getString(i + 1);
					String labelName = icons.getString(i + 2);
					int category = Integer.parseInt(icons.getString(i + 3));

					AppListEntry appInfo = new AppListEntry();
                    appInfo.setTime(new Date().getTime());
					appInfo.setCustom(true);
					appInfo.setRank(50);
					appInfo.setCategory(category);
					try {
						appInfo.setIntent(Intent.parseUri(intentStr, 0));
						// mark these intents as our own shortcuts
						appInfo.getIntent().putExtra("our_custom_sys_shortcut", true);
						appInfo.getIntent().putExtra("mobi.espier.launcher.shortcut", EspierToolItemInfo.class.getName());
					} catch (URISyntaxException e) {
						continue;
					}

					final String label = resolveLabel(context.getApplicationContext(), appInfo.getIntent());
					if (label != null) {
						appInfo.setTitle(label);
					}
					toolItems.add(appInfo);
					CustomItemEntry entry = new CustomItemEntry(iconName, labelName);
					iconInfoByIntent.put(appInfo.getIntent(), entry);
				}
			}

			icons.recycle();
		} else {
			synchronized (lock) {
				Iterator iter = toolItems.iterator();
				while (iter.hasNext()) {
					AppListEntry appInfo = (AppListEntry) iter.next();
					final String label = resolveLabel(context.getApplicationContext(), appInfo.getIntent());
					if (label != null) {
						appInfo.setTitle(label);
					}
				}
			}
		}

		return toolItems;
	}

	/**
	 * Requires the context to be a Launcher. Each tool item's existing AtomItemInfo is fetched
	 * from IconCache by intent, marked custom, added to the folder and saved at its current screen
	 * through the model.
	 */
	public void addToolItems(Context context, FolderInfo folderInfo) {
		ArrayList items = loadToolItems(context);
		if (items.size() > 0) {
			LauncherApplication app = ((LauncherApplication)context.getApplicationContext());
			LauncherModel model = ((Launcher)context).getLauncherModel();
			Iterator iter = items.iterator();
			while (iter.hasNext()) {
				AppListEntry appInfo = (AppListEntry) iter.next();
				AtomItemInfo itemInfo = (AtomItemInfo) IconCache.getInstance(app).findItem(appInfo.getIntent());
				itemInfo.setCustom(true);
				folderInfo.addItem(itemInfo);
				model.moveItemToScreen(context, itemInfo, itemInfo.getScreen());
			}
		}
	}

	/**
	 * Produces a label only for a LauncherApplication context with a map entry. system_title asks
	 * IconCache, any other name is looked up as a string resource, and a name with no resource
	 * becomes custom. Null means the caller keeps its current title.
	 */
	private static String resolveLabel(Context context, Intent intent) {
		String label = null;
		if (context instanceof LauncherApplication) {
			LauncherApplication app = (LauncherApplication)context;
			CustomItemEntry info = findIconEntry(app, intent);
			String labelName = info != null ? info.labelName : null;
			if (labelName == null) {
				label = null;
			} else if (labelName.equals("system_title")) {
				label = IconCache.getInstance(null).getTitle(intent);
			} else {
				int identifier = context.getResources().getIdentifier(labelName, "string", context.getPackageName());
				if ( identifier != 0) {
					label = app.getLauncher().getResources().getString(identifier);
				} else {
					label = "custom";
				}

			}
		}
		return label;
	}
	
	/**
	 * Returns the type extra of the first matching key in HashMap iteration order, which is
	 * unspecified when several keys match, whereas findIconEntry keeps the last match.
	 */
	public static String getShortcutType(Intent intent) {
    	if (intent == null) {
			return null;
		}
        Intent key = null;
        
        synchronized (lock) {
            Iterator iter = iconInfoByIntent.keySet().iterator();
            while (iter.hasNext()) {
                Intent i = (Intent) iter.next();
                if (BitmapScaler.intentsMatch(i, intent)) {
                    key = i;
                    break;
                }
            }
        }
        return key == null ? null : key.getStringExtra("mobi.espier.launcher.shortcut");
    }

	// returns the entry of the last matching intent
	private static CustomItemEntry findIconEntry(LauncherApplication app,
			Intent intent) {
		CustomItemEntry info = null;
		if (intent != null) {
			synchronized (lock) {
				Iterator iter = iconInfoByIntent.keySet().iterator();
				while (iter.hasNext()) {
					Intent i = (Intent) iter.next();
					if (BitmapScaler.intentsMatch(i, intent)) {
						info = (CustomItemEntry) iconInfoByIntent.get(i);
					}
				}
			}
		}
		return info;
	}

	public static String getItemLabel(LauncherApplication app, ItemInfo item) {
		return resolveLabel(app, item.getIntent());
	}

	public static Bitmap getItemIcon(LauncherApplication app, AtomItemInfo item) {
		return loadItemIcon(app, item, true);
	}

	public static Bitmap getItemIconRaw(LauncherApplication app, AtomItemInfo item) {
		return loadItemIcon(app, item, false);
	}

	/**
	 * Only CustomItemInfo and ShortcutInfo items are looked up; any other item returns null, and
	 * system_icon defers to IconCache. Otherwise the drawable comes from app.getIconIndex. With
	 * theme true it is scaled to BitmapScaler.getIconSize when useThemeIcons is set (144 over a
	 * 192-wide bitmap gives 0.75), or else themed by the application. With theme false it is
	 * returned unscaled.
	 */
	public static Bitmap loadItemIcon(LauncherApplication app, AtomItemInfo item, boolean theme) {
		Bitmap bitmap = null;
		if (item != null) {
			Intent intent = item.getIntent();
			String iconName = null;

			if (item instanceof CustomItemInfo || item instanceof ShortcutInfo) {
				CustomItemEntry info = findIconEntry(app, intent);
				if (info != null) {
					iconName = info.iconName;
				} else {
					iconName = null;
				}
			}

			if (iconName != null) {
				if (iconName.equals("system_icon")) {
					bitmap = IconCache.getInstance(app).getIcon(item);
				} else {
						int identifier = app.getIconIndex(iconName);
						if (identifier != 0) {
							Drawable d = app.getResources().getDrawable(identifier);
							if (d != null) {
								if (theme) {
									if (LauncherApplication.useThemeIcons) {
										Bitmap src = BitmapScaler.drawableToBitmap(d);
										float ratio = (float)BitmapScaler.getIconSize() / src.getWidth();
										bitmap = BitmapScaler
												.scale(src, ratio);
									} else {
										bitmap = app.themeDrawable(d, 0, 0, item);
									}
								} else {
									bitmap = BitmapScaler.drawableToBitmap(d);
								}
							}
						}
				}
			}
		}
		return bitmap;
	}
}
