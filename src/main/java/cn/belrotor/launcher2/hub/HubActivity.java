/*
 * Builds the hub screen as four list sections from the notification, theme, setting and about-us
 * arrays, each with a click listener that is given this activity. The notice section is kept so
 * that its unread-count badge is rebuilt on every resume. The badge comes from counting unread
 * notices through NoticeManager, sized from saved preferences on phones. Listeners call the
 * package-level open methods to start other screens. Results from the online wallpaper flow return
 * through onActivityResult.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsListBuilder;
import cn.belrotor.launcher2.DeviceConfig;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;
import cn.belrotor.launcher2.ui.ios.PluginSettingActivity;
import cn.belrotor.launcher2.util.NumberBadge;

import mobi.espier.launcher6.R;
import mobi.espier.wallpaper.WallpaperOnlineActivity;

public class HubActivity extends AbsSettingsActivity {

	IosLikeListContainer noticeContainer = null;
	Launcher launcher;
	@Override
	protected void initViews() {
		
		// The launcher is fetched once here and later handed to the wallpaper callback when
		// request code 103 returns OK.
		launcher = ((LauncherApplication)getApplication()).getLauncher();
		this.setTitle(R.string.hub_name);
        // One builder, framed by the settings_begin and settings_end arrays, supplies the items
        // for all four sections.
        SettingsListBuilder builder = SettingsListBuilder.create(this, R.array.settings_begin, R.array.settings_end);

        IosLikeListContainer container = new IosLikeListContainer(this);
        container.setItems(builder.buildItems(R.array.hub_notification));
        
        //for hub notification
        container.setNoticeImages(getNoticeImage());
        container.getListView().setOnItemClickListener(new NoticeClickListener(HubActivity.this));
        addView(container);
        // Kept so onResume can replace the badge; the later sections reuse the local variable but
        // not this field.
        noticeContainer = container;
        container = new IosLikeListContainer(this);
        container.setItems(builder.buildItems(R.array.hub_theme));
        
        //for hub theme
       container.getListView().setOnItemClickListener(new ThemeClickListener(HubActivity.this));
        addView(container);
        
        container = new IosLikeListContainer(this);
        container.setItems(builder.buildItems(R.array.hub_setting));
        
        //for hub settings 
        container.getListView().setOnItemClickListener(new SettingClickListener(HubActivity.this));
        addView(container);
        
        container = new IosLikeListContainer(this);
        container.setItems(builder.buildItems(R.array.hub_aboutus));
        
        //for about us
        container.getListView().setOnItemClickListener(new AboutClickListener(HubActivity.this));
        addView(container);
        
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The field stays null until initViews has stored the notice section, so the badge is
		// refreshed only once that section exists.
		if(noticeContainer != null){
			noticeContainer.setNoticeImages(getNoticeImage());
		}
	}
	/*
	 * handles the results of the wallpaper screens
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK, a cancel included, is ignored whatever the request code.
		if(resultCode != RESULT_OK){
			return;
		}
		switch (requestCode) {
		// Request code 1 is the one openOnlineWallpaper starts the wallpaper screen with, so an OK
		// result from it closes the hub as well.
		case 1:
			finish();
			break;
		// An OK result under 103 opens the online wallpaper screen, which in turn reports back
		// under code 1.
		case 103:
			openOnlineWallpaper(launcher);
			break;
		default:
			break;
		}
	}
	
	final void openIosLikeSettings() {
		Intent intent = new Intent(this, IosLikeSettingActivity.class);
		startActivity(intent);
	}
	
	final void openPushMessages(){
		Intent intent = new Intent(this, PushMsgActivity.class);
		startActivity(intent);
	}
	
	final void openPluginSettings(){
		Intent intent = new Intent(this, PluginSettingActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 初始化通知数量
	 * 得到消息的数量，就显示多少数字。
	 */
	public Drawable getNoticeImage(){
		NoticeManager noticeManager = new NoticeManager(this);
		int unreadCount = 0;
		// Unread notices are counted; loadUnreadNotices is called twice, so the database is queried
		// twice.
		if( noticeManager != null && noticeManager.loadUnreadNotices("0") != null){
			unreadCount = noticeManager.loadUnreadNotices("0").size();
		}
		
		// Width and height stay 0 on tablets, and on phones whose "phonevaleus" flag in the
		// "isPhone" preferences is false; otherwise each comes from the "NoticeImage" preferences
		// and defaults to 0.
		int width = 0;
		int height= 0;
		if(!DeviceConfig.isPad){
			SharedPreferences phonePrefs = getSharedPreferences("isPhone", Context.MODE_PRIVATE);
			if(phonePrefs.getBoolean("phonevaleus",false)){
				SharedPreferences badgePrefs = getSharedPreferences("NoticeImage", Context.MODE_PRIVATE);
				width = badgePrefs.getInt("witdth", 0);
				height = badgePrefs.getInt("Height", 0);
			}
		}
		
		// Example: 3 unread notices on a tablet gives createBadgeDrawable(this, 3, 0, 0).
		return NumberBadge.createBadgeDrawable(this, unreadCount, width, height);
	}
	/*
	 * to open online wallpaper 
	 */
	private void openOnlineWallpaper(Launcher launcher) {
		
		// The callback is set on the wallpaper class before its activity starts, and carries this
		// activity and the launcher.
		WallpaperOnlineActivity.setCallback(new WallpaperCallback(this, launcher));
		Intent intent = new Intent(this.getBaseContext(), WallpaperOnlineActivity.class);
        intent.putExtra("online_wallpaper_tag_name", "V3OnlinePictures");
        // Started for result with code 1, so onActivityResult finishes the hub once the wallpaper
        // screen reports OK.
        startActivityForResult(intent, 1);
	}
}
