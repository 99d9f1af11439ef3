/*
 * Process-wide singleton that keeps the App Hub app list and turns it into home-screen shortcut
 * items. The constructor sets up the update client, hub URL, preferences and storage, loads
 * per-package removal timestamps, drops those older than seven days, and clears storage when the
 * cache has expired. handleResponse replaces the list from an "ok" response and saves it, or
 * reloads it from storage otherwise. getAppHubItems offers every entry that is not installed and
 * not recently removed, plus a "more" entry. removeItem records a timestamp so the entry stays
 * hidden until it expires.
 */
package cn.belrotor.launcher2.apphub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.format.DateUtils;

import cn.belrotor.common.device.DeviceUtils;
import cn.belrotor.launcher2.AppHubItemInfo;
import cn.belrotor.launcher2.AppHubMoreItemInfo;
import cn.belrotor.launcher2.FavoritesContract;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.AppHubItem;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.BitmapScaler;
import cn.belrotor.launcher2.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.espier.launcher6.R;

public class AppHubManager {
	private final LauncherApplication app;
	/**
	 * Set by getInstance and cleared by reset; handleResponse and other methods synchronize on it,
	 * so they need an instance to exist.
	 */
	private static AppHubManager instance = null;
	private AppHubStorage storage;
	private final HubInfo hubInfo = new HubInfo();

	static HubItemsListener callback;
	static Context appContext;

	private static long cacheExpiry = 7 * DateUtils.DAY_IN_MILLIS; // 7 days
	public static int requestTimeout = 10000;
	/** Badge number that shows "u" (updates) instead of a count (BubbleTextView.drawBadge). */
	public static final int UPDATES_BADGE = 1000;

	/**
	 * Items that can still be offered; removeItem takes entries out of this list.
	 */
	private ArrayList items = new ArrayList();

	/**
	 * Full list used by findItem; it keeps removed entries so they can still be looked up.
	 */
	private static ArrayList allItems = new ArrayList();;

	private static SharedPreferences prefs;

	private static TimestampStore timestampStore;
	/**
	 * Maps a package name to the time it was removed, in milliseconds stored as a string.
	 */
	private static HashMap timestamps = new HashMap();
	private PackageManager packageManager;
	boolean refreshing = false;
	public static String hubUrl;

	private AppHubManager(Context context, HubItemsListener itemListener) {

		AppHubUpdateClient.init(context);

		hubUrl = "http://m.launcher-hub.example/index.php/tools/apphub.php" + "?"
				+ "clientID" + "=" + DeviceUtils.getClientId(context) + "&" + "locale"
				+ "=" + Locale.getDefault().toString();

		appContext = context;

		callback = itemListener;

		
		prefs = SettingsHelper.getInstance(appContext).getPreferences();
		
		storage = new AppHubStorage(
				appContext);
		
		// While the first-run flag is set, the cache clock restarts from now; isCacheExpired sets
		// or clears the flag.
		if(prefs.getBoolean("appHubIsFarstFalg", true))
		{
			prefs.edit().putLong("clear_cache_falg", new Date().getTime())
			.commit();
		}

		app = (LauncherApplication) context.getApplicationContext();

		packageManager = context.getPackageManager();

		timestampStore = new TimestampStore(context);
		
		// Timestamps are loaded before pruning so that expired entries are deleted from both the
		// store and the map.
		timestampStore.loadAll(timestamps);
		removeExpired();
		
		
		// Clearing storage marks the manager as needing a refresh.
		if (BitmapScaler.shouldClearCache(appContext)||isCacheExpired()) {
			storage.clear();
			refreshing = true;
		}

	}
	
	public static void reset()
	{
		if(instance != null)
		{
			allItems.clear();
			instance = null;
			callback = null;
		}
	}

	public static AppHubManager getInstance(Context context,
			HubItemsListener itemListener) {
		// An existing instance keeps its original context; only the listener is replaced.
		if (instance != null) {
			callback = itemListener;
			return instance;
		} else {
			instance = new AppHubManager(BitmapScaler.getApplicationContext(context), itemListener);
			return instance;
		}

	}

	public void refresh() {
		HubRequest request = new HubRequest(
				new HubResponseHandler(this), new HubErrorHandler(this));

		new HubRequestTask(0).execute(request);

	}

	void handleResponse(HubResponse response) {
		synchronized (instance) {
			items.clear();

			// A null or non-"ok" response falls back to storage; getAppHubItems and findItem pass
			// null to force that cache load.
			if (response != null && "ok".equals(response.status)) {
				hubInfo.title = response.title;
				hubInfo.summary = response.summary;

				storage.clear();
				allItems.clear();

				HubAppEntry[] apps = response.apps;

				for (int i = 0; i < apps.length; i++) {
					HubAppEntry srcItem = apps[i];
					HubAppItem item = new HubAppItem();
					item.appId = srcItem.appId;
					item.type = srcItem.type;
					item.versionName = srcItem.versionName;
					item.downloadUrl = srcItem.downloadUrl;
					item.iconUrl = srcItem.iconUrl;
					item.packageName = srcItem.packageName;
					item.summary = srcItem.summary;
					item.title = srcItem.title;
					item.fileSize = srcItem.fileSize;
					item.rating = srcItem.rating;
					item.description = srcItem.description;
					item.channelId = srcItem.channelId;
					item.description = stripHtml(item.description);
					item.summary = stripHtml(item.summary);
					items.add(item);
					allItems.add(item);
				}

				storage.save(items);

			} else {
				items = storage.load(); // load from cache
				// allItems becomes a shallow copy, so later removals from items leave allItems
				// intact.
				allItems = (ArrayList) items.clone();
			}
		}
	}

	private static void removeExpired() {
		Iterator iter = timestamps.entrySet().iterator();
		ArrayList keysToRemove = new ArrayList();
		long now = new Date().getTime();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String value = (String) entry.getValue();
			String key = (String) entry.getKey();

			long time = Long.parseLong(value);

			// With the seven-day expiry, an entry removed eight days ago is deleted, while one
			// removed six days ago stays.
			if (now - time >= cacheExpiry) {
				timestampStore.delete(key, time);
				keysToRemove.add(key);
			}

		}

		// Keys are collected during iteration and removed afterwards, so the map is not changed
		// while it is being iterated.
		if (keysToRemove.size() > 0) {
			for (int i = 0; i < keysToRemove.size(); i++) {
				timestamps.remove(keysToRemove.get(i));
			}
		}

	}

	public boolean isCached(String key) {
		// True for packages removed within the expiry window, which keeps them out of
		// getAppHubItems.
		return timestamps.get(key)!=null;
	}

	/**
	 * Replaces "<br />" with a newline before other tags are removed; otherwise the break would be
	 * lost. For example, "A<br />B &amp; <b>C</b>" becomes "A\nB  C".
	 */
	private String stripHtml(String input) {
		String value = input;
		Pattern breakPattern = Pattern.compile("<br />");
		Matcher breakMatcher = breakPattern.matcher(value);
		if (breakMatcher.find()) {
			value = value.replaceAll("<br />", "\n");
		}

		Pattern tagPattern = Pattern.compile("<([^>]*)>"); // <>
		Matcher tagMatcher = tagPattern.matcher(value);
		if (tagMatcher.find()) {
			value = value.replaceAll("<([^>]*)>", "");
		}

		Pattern entityPattern = Pattern.compile("&([^;]*);"); // &amp;
		Matcher entityMatcher = entityPattern.matcher(value);
		if (entityMatcher.find()) {
			value = value.replaceAll("&([^;]*);", "");
		}

		Pattern leftoverBreakPattern = Pattern.compile("br/"); // br/
		Matcher leftoverBreakMatcher = leftoverBreakPattern.matcher(value);
		if (leftoverBreakMatcher.find()) {
			value = value.replaceAll("br/", "");
		}
		return value;
	}
	
	/**
	 * Keeps the first occurrence of each identifier, working in place. j runs backwards so
	 * removals never shift unvisited indices; ids [a, b, a] become [a, b].
	 */
	private ArrayList removeDuplicates(ArrayList shortcuts) {
		for (int i = 0; i < shortcuts.size() - 1; i++) {
			for (int j = shortcuts.size() - 1; j > i; j--) {
				if (((AppHubItem) shortcuts.get(j)).getIdentifier()
						.equals(((AppHubItem) shortcuts.get(i)).getIdentifier()))
					shortcuts.remove(j);

			}
		}
		return shortcuts;
	}
	

	public ArrayList getAppHubItems(Context context) {
		ArrayList apps = new ArrayList();
		
		if(items.size() == 0)
		{	
			handleResponse(null);
		}
		
		synchronized (instance) {
			for (int i = 0; i < items.size(); i++) {
				HubAppItem item = (HubAppItem) items.get(i);

				// Installed packages and packages removed within the expiry window are not
				// offered.
				if (!item.isInstalled(packageManager, appContext) && !isCached(item.packageName)) {
					Intent intent = new Intent(
							"mobi.espier.launcher6.hub.application");
					intent.setPackage(item.packageName);
					intent.putExtra("mobi.espier.launcher.shortcut",
							AppHubItemInfo.class.getName());

					AppHubItem appHubItem = new AppHubItem(intent,
							item.title);
					appHubItem.setIdentifier(item.appId);

					// Upgrade entries get no icon URL; every other type carries its remote icon.
					if (!"upgrade".equals(item.type)) {
						appHubItem.setIconUrl(item.iconUrl);
					}

					apps.add(appHubItem);
				}

			}
		}

		// add more app hub item
		apps.add(createMoreItem(context));
		removeDuplicates(apps);

		return apps;
	}

	public AppHubItem createMoreItem(Context context) {

		Intent intent = new Intent("mobi.espier.launcher6.hub.more.application");
		// The App Hub's "more apps" screen lists the apps from the hub's list URL, handed on as the data.
		intent.setData(Uri.parse(hubUrl));
		intent.putExtra("mobi.espier.launcher.shortcut",
				AppHubMoreItemInfo.class.getName());

		return new AppHubItem(intent, context.getResources().getString(
				R.string.hub_app_more), hubUrl);

	}

	/**
	 * Returns null when appId is null or nothing matches, and loads the cached list first if
	 * allItems is empty.
	 */
	public HubAppItem findItem(String appId) {
		HubAppItem result = null;
		if (appId != null) {
			if(allItems.size() == 0)
			{	
				handleResponse(null);
			}
			
			for (int i = 0; i < allItems.size(); i++) {
				result = (HubAppItem) allItems.get(i);

				if (appId.equals(result.appId)) {
					break;
				}

				result = null;

			}

		}

		return result;

	}

	public void removeItem(AppHubItemInfo info) {
		// The entry stays in allItems, so findItem keeps working after removal.
		HubAppItem item = findItem(info.getAppId());
		synchronized (instance) {
			if (item != null) {
				items.remove(item);
			}

		}
		IconCache.getInstance(app).remove(info);
		if (item != null) {
			if (timestampStore != null) {
				// The store is keyed by the item's package, while the in-memory map is keyed by
				// the shortcut intent's package.
				timestampStore.save(item.packageName, new Date().getTime());
				timestamps.put(info.getIntent().getPackage(), String.valueOf(new Date().getTime()));
			}

		}

	}

	/**
	 * Depends on the constructor having set the static prefs and appContext. When the WLAN-only
	 * switch is on, it allows only a Wi-Fi link that is connected or connecting; otherwise it
	 * always allows.
	 */
	public static boolean isNetworkAllowed() {
		if (prefs.getBoolean(
				"app_hub_wlan_switch", false)) {
			ConnectivityManager conMan = (ConnectivityManager) appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();

			return (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING);
		} else {
			return true;
		}
	}

	/**
	 * Compares now with the saved cache clock. As a side effect it records the first-run flag, so
	 * an expired cache restarts the clock the next time the manager is built.
	 */
	public Boolean isCacheExpired() {
		boolean result = false;
		
		if(new Date().getTime() - prefs.getLong("clear_cache_falg", 0) >= cacheExpiry)
		{
			result = true;
			prefs.edit().putBoolean("appHubIsFarstFalg", true).commit();
		}else{
			prefs.edit().putBoolean("appHubIsFarstFalg", false).commit();
			result = false;
		}

		return result;
	
	}
	
	public boolean matchesChannel(Context context, String pkg)
	{
		String channelId = storage.getChannelId(pkg);
		String availableChannelId = DeviceUtils.getChannelId(context, pkg);
		
		// The comparison has no effect; every package is treated as matching.
		if (channelId == "" || channelId == null || availableChannelId == null
				|| availableChannelId == ""
				|| !channelId.equals(availableChannelId)) {
			
		}
		
		return true;
		
	}
	
	public boolean isExcluded(String pkg)
	{
		return storage.isExcluded(pkg);
	}
	
	public void setRefreshing(boolean refreshing)
	{
		this.refreshing = refreshing;
	}
	
	/**
	 * Counts favorites rows whose intent text contains the hub folder action; the cursor is closed
	 * whether or not a row is found.
	 */
	public boolean isFolderInDb() {
		boolean found = false;
		Cursor c = appContext.getContentResolver().query(
				FavoritesContract.favoritesUri,
				null,
				"intent like '%mobi.espier.launcher6.hub.application.folder%'", null, null);

		if (c != null && c.getCount() > 0) {
			Logger.log("AppHub", "isAppubCreatedInDB true");
			found = true;
		} else {
			Logger.log("AppHub", "isAppubCreatedInDB false");
		}
		if (c != null) {
			c.close();
		}
		return found;
	}

}
