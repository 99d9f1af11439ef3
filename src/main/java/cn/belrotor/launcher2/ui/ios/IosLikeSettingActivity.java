/*
 * Builds the main settings screen from resource arrays: general, icon, shortcut, a task-view
 * widget section, app hub removal and advanced settings, stacked in the order they are added.
 * Clicks in the shortcut, app hub and advanced lists go to onItemClick, which dispatches by entry
 * key; removing the app hub confirms through a hint dialog and then queries IosHubClient. In the
 * widget section, pickWidget allocates an id from mAppWidgetHost and opens the system picker
 * (request 0). Its result goes to configureWidget, which either runs the widget's configure
 * activity (request 1) or binds at once. bindWidget stores the id under "taskview_widget_id" in
 * preferences and frees the widget it replaces, and mPendingWidgetId carries the allocated id
 * between these steps.
 */
package cn.belrotor.launcher2.ui.ios;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.HintDialogs;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.SettingsListBuilder;
import cn.belrotor.launcher2.DeviceConfig;
import cn.belrotor.launcher2.DragFeedback;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.ui.ios.cb.TaskViewWidgetSwitchCb;

import java.util.ArrayList;
import java.util.List;

import mobi.espier.hub.IosHubClient;
import mobi.espier.launcher6.R;

public class IosLikeSettingActivity extends AbsSettingsActivity implements
        AdapterView.OnItemClickListener {

	Context context;
	Handler handler;

	Message pendingMessage = null;
	
	private AppWidgetHost mAppWidgetHost = null;
	private IosLikeListContainer mWidgetContainer;
	private ArrayList mSwitchItems;
	private ArrayList mWidgetItems;
	private SettingsItem mWidgetInfoItem; // information item for current widget
	/**
	 * Mirrors the id saved in preferences; 0 means no widget is bound.
	 */
	private int mTaskViewWidgetId = 0;
	private int mPendingWidgetId = 0; // the id last handed to the picker
	
	@Override
	protected void onResume() {
		super.onResume();
		
        // The same static reset also runs in initViews before the lists are built.
        SettingsListBuilder.reset();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initViews() {
		// handler stays null when the application holds no Launcher instance.
		fetchLauncherHandler();

		this.context = this;

		setTitle(R.string.menu_preferred);

        SettingsListBuilder.reset();
        SettingsListBuilder builder = SettingsListBuilder.create(this, R.array.settings_begin, R.array.settings_end);
        
        // Every widget id in this class is allocated and freed through this one host, created with
        // host id 2048.
        mAppWidgetHost = new AppWidgetHost(getApplicationContext(), 2048);
        
		// general settings
        IosLikeListContainer general = new IosLikeListContainer(this);
        general.setItems(builder.buildItems(R.array.settings_general));
        addView(general);
        
        // icon settings
        IosLikeListContainer icons = new IosLikeListContainer(this);
        List settings = builder.buildItems(R.array.icon_settings);
        // The font size entry is found by comparing each title with the localized font_sizes
        // string.
        if (DeviceConfig.hideFontSizes) {
            // drop the font size entry
            for (int i = 0; i < settings.size(); i++) {
                if ( ((ListEntry)settings.get(i)).getTitle().equals(getString(R.string.font_sizes)) ) {
                    settings.remove(i);
                }
            }
        }
        icons.setItems(settings);
        addView(icons);
        
        // shortcut settings
        IosLikeListContainer shortcuts = new IosLikeListContainer(this);
        shortcuts.setItems(builder.buildItems(R.array.shortcut_settings));
        shortcuts.getListView().setOnItemClickListener(this);
        addView(shortcuts);
        
        // widget setting
        setupWidgetSwitchSection();

        // remove apphup
        IosLikeListContainer removeAppHub = new IosLikeListContainer(this);
        removeAppHub.setItems(builder.buildItems(R.array.remove_apphub_arrys));
        removeAppHub.getListView().setOnItemClickListener(this);
        addView(removeAppHub);

        // advance settings
        IosLikeListContainer advance = new IosLikeListContainer(this);
        advance.setItems(builder.buildItems(R.array.advance_settings));
        advance.getListView().setOnItemClickListener(this);
        addView(advance);
	}

	// implement for AdapterView.OnItemClickListener
	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        ListEntry itm = (ListEntry) adapterView.getItemAtPosition(position);
        String key = itm.getKey();
        if ("settings_browser_shortcut".equals(key)) {
        	// A browser shortcut is added only while the application holds a Launcher; otherwise
        	// the tap does nothing.
        	Launcher launcher = ((LauncherApplication) this.getApplication()).getLauncher();
        	if(launcher != null){
				launcher.addBrowserShortcut(this, null, false);
			}
        }else if ("shortcut_settings".equals(key)) {
			startActivity(new Intent(this,ShortcutSettingsActivity.class));
		}else if ("advance_settings_item".equals(key)) {
			startActivity(new Intent(this,AdvanceSettingsActivity.class));
		}else if ("remove_apphub".equals(key)) {
			showRemoveAppHubDialog();
		}
	}

	private void showRemoveAppHubDialog(){
        String msg = context.getResources().getString(
        		R.string.remove_app_hup_desc_invalid);
        String title = context.getResources().getString(
        		R.string.remove_app_hup_title);
        showDialog(msg, title);
	}


	private void showDialog(String desc, String title) {
		HintDialogs.show(context, desc, title, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Confirming the dialog starts the app hub query with an empty activity
						// name.
						queryApps("");
					}
				}, this);
	}
	
	private void fetchLauncherHandler(){
		Launcher launcher = ((LauncherApplication) this.getApplication()).getLauncher();
		if(launcher != null){
			handler = launcher.getMainHandler();
		}
	}

	void queryApps(String activityName) {
		IosHubClient.query(context, new RemoveAppHubCallback(this, activityName),
				new RemoveAppHubRequestProvider(this));
	}
	
    private void setupWidgetSwitchSection() {

        SharedPreferences prefs = SettingsHelper.getInstance(this).getPreferences();        
        // The switch defaults to off, and the id defaults to 0, meaning no widget.
        boolean isSwitchOn = prefs.getBoolean("taskview_widget_switch", false);
        mTaskViewWidgetId = prefs.getInt("taskview_widget_id", 0);

        mWidgetContainer = new IosLikeListContainer(this);
        mSwitchItems = new ArrayList();        
        mSwitchItems.add(new SettingsItem("widget_switch_name", SettingsItem.TYPE_SWITCH, null, getString(R.string.widget_taskbar), new TaskViewWidgetSwitchCb()));

        mWidgetItems = new ArrayList();
        mWidgetInfoItem = new SettingsItem("widget_info_name", SettingsItem.TYPE_LINK, null, getString(R.string.select_widget), null);
        mWidgetItems.add(mWidgetInfoItem);
        
        mWidgetContainer.setItems(mSwitchItems);
        // The info row is listed only while the switch is on; setWidgetSectionVisible adds or
        // removes it later.
        if (isSwitchOn) {        	
        	mWidgetContainer.addItems(mWidgetItems);
        } else {
        	mWidgetInfoItem.setSummary(getString(R.string.widget_settings_effect_none));
        }

    	// The summary shows the widget label only if a stored id exists and AppWidgetManager still
    	// returns provider info for it; otherwise it shows the "none" text.
    	if (mTaskViewWidgetId != 0) {
        	AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetInfo(mTaskViewWidgetId);
        	if (null != appWidgetInfo) {
        		mWidgetInfoItem.setSummary(appWidgetInfo.label);
        	} else {
            	mWidgetInfoItem.setSummary(getString(R.string.widget_settings_effect_none));
            }
    	} else {
    		mWidgetInfoItem.setSummary(getString(R.string.widget_settings_effect_none));
        }
        
        mWidgetContainer.setDescription(getString(R.string.widget_desc2));
        addView(mWidgetContainer);
        
        mWidgetContainer.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListEntry entry = (ListEntry) parent.getItemAtPosition(position);
				// Only the info row reacts here; taps on the switch row are ignored by this
				// listener.
				if ("widget_info_name".equals(entry.getKey())) {
					pickWidget();
				}
			}
		});
    }
    
    
    final void pickWidget() {
    	// Allocate an ID and launch the widget picker.
    	int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
    	// The id is kept so it can still be freed if the picker returns without data.
    	mPendingWidgetId = appWidgetId;
    	Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
    	// Copy the widget ID into the widget picker intent.
    	pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    	// The picked widget comes back in onActivityResult().
    	startActivityForResult(pickIntent, 0);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	int appWidgetId = 0;

    	// Request 0 is the picker's answer and request 1 is the configure activity's answer.
    	if (requestCode == 0) {
            if (data != null) {
            	if (data.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            		// If the picker's data lacks the id extra, appWidgetId stays 0 and that value
            		// is passed on.
            		appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            	}
            	if (resultCode == RESULT_OK) {                 
            		configureWidget(appWidgetId);
                } else {
                	mAppWidgetHost.deleteAppWidgetId(appWidgetId);
                }
            } else if (resultCode != RESULT_OK) {
            	// With no data returned, mPendingWidgetId is the only record of the id allocated
            	// in pickWidget.
            	mAppWidgetHost.deleteAppWidgetId(mPendingWidgetId);
            }
    	}else if (requestCode == 1) {
    		if (data != null) {
            	if (resultCode == RESULT_OK) {                 
                    // A configured widget is bound under the id the configure screen returns,
                    // defaulting to 0.
                    appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            		bindWidget(appWidgetId);
                } else {
                	// Back button pressed on the widget configure activity,
                	// so delete the unconfigured widget ID so we don't leak it.
                	appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                	mAppWidgetHost.deleteAppWidgetId(appWidgetId);
                }
            } else if (resultCode != RESULT_OK) {
            	// Backed out without data: the id the configure screen was given is the picked one.
            	mAppWidgetHost.deleteAppWidgetId(mPendingWidgetId);
            }
    	}
    }
    
    /**
     * Validates the picked widget, then routes it through its configure activity if it declares
     * one, or binds it directly.
     */
    private void configureWidget(int appWidgetId) {
    	// The previous widget stays until bindWidget binds the new one in its place.
        AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetInfo(appWidgetId);        
        // No widget named, or its provider is gone: nothing to configure.
        if (null == appWidgetInfo) {
        	// The id is released whenever the pick is rejected, so rejected widgets keep no
        	// allocation in the host.
        	mAppWidgetHost.deleteAppWidgetId(appWidgetId);
        	return;
        }
        // Check whether the selected widget fits in a single row
        if (DragFeedback.computeCellCount(getApplicationContext(), appWidgetInfo.minWidth, appWidgetInfo.minHeight)[1] != 1) {
        	mAppWidgetHost.deleteAppWidgetId(appWidgetId);
        	Toast.makeText(context, R.string.widget_prompt, Toast.LENGTH_SHORT).show();
    		return;
        }
    	        
        // Widgets with a configure component are bound only later, when request 1 returns
        // RESULT_OK to onActivityResult.
        if (appWidgetInfo.configure != null) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(appWidgetInfo.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            if (intent != null) {
                try {
                	startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    android.widget.Toast.makeText(getBaseContext(),
                            "Configuration activity not found",
                            android.widget.Toast.LENGTH_SHORT).show();
                }
            }        	
        } else {
        	bindWidget(appWidgetId);
        }
    }
    
    /**
     * Re-checks the provider and its size because it is also reached from the configure result,
     * not only from configureWidget.
     */
    private void bindWidget(int appWidgetId) {
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
    	AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
    	if (null != appWidgetInfo) {

    		// Check whether the selected widget fits in a single row
    		if (DragFeedback.computeCellCount(getApplicationContext(), appWidgetInfo.minWidth, appWidgetInfo.minHeight)[1] != 1) {
    			mAppWidgetHost.deleteAppWidgetId(appWidgetId);
    			Toast.makeText(context, R.string.widget_prompt, Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
    		// The old widget is freed only when it differs from the new one and is nonzero.
    		// Example: stored id 5 and new id 7 frees 5 and saves 7, while rebinding 7 frees
    		// nothing.
    		if (mTaskViewWidgetId != appWidgetId && mTaskViewWidgetId != 0) {
    			mAppWidgetHost.deleteAppWidgetId(mTaskViewWidgetId);
    		}

    		SharedPreferences prefs = SettingsHelper.getInstance(this).getPreferences();
    		// commit writes the new id synchronously, so the stored id and mTaskViewWidgetId agree
    		// once this returns.
    		prefs.edit().putInt("taskview_widget_id", appWidgetId).commit();
    		mTaskViewWidgetId = appWidgetId;
 	    		
    		mWidgetInfoItem.setSummary(appWidgetInfo.label);
    	}
    }
    
    /**
     * Shows or hides the info row under the switch by adding or removing mWidgetItems, then
     * refreshes the list so the change is drawn.
     */
    public void setWidgetSectionVisible(boolean isVisible) {
    	if (isVisible) {
    		mWidgetContainer.addItems(mWidgetItems);    		
    	} else {
    		mWidgetContainer.removeItems(mWidgetItems);
    	}
    	mWidgetContainer.refresh();
    }

    @Override
    public void finish() {
        this.context = ((LauncherApplication) this.getApplication()).getLauncher();
        super.finish();
    }
	
	mobi.espier.license.callback.LicenseCallback callback = new IosLikeSettingLicenseCallback(this);
}
