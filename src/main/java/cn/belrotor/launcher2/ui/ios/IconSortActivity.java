/*
 * Shows two lists. One holds layout options from icon_sort and the other backup options from
 * icon_backup, and both take their summaries from settings_layout_item. Clicks go to
 * IconSortItemClickListener and BackupItemClickListener, each given this activity. initHandler
 * runs first in initContent because sendMessageAndLaunch posts to the main handler of the Launcher
 * held by LauncherApplication and then starts Launcher. showToast shows a long toast in the center
 * of the screen.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.SettingsListBuilder;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;

import java.util.List;

import mobi.espier.launcher6.R;

/**
 * 设置界面排列方式、恢复、备份
 */
public class IconSortActivity extends AbsSettingsActivity {
    Message pendingMessage = null;
    Handler messageHandler;

    @Override
    protected void initContent() {
        setTitle(R.string.icon_sort_title);
        initHandler();
        SettingsListBuilder builder = SettingsListBuilder.create(this,R.array.settings_begin, R.array.settings_end);
        IosLikeListContainer layoutList = new IosLikeListContainer(this);
        List<ListEntry> layoutItems = builder.buildItems(R.array.icon_sort);
        String[] layoutSummaries = getResources().getStringArray(R.array.settings_layout_item);
        // Summaries are matched by position, so settings_layout_item needs at least as many
        // entries as icon_sort. Every icon_sort entry must also be a SettingsItem, or the cast
        // throws ClassCastException.
        for(int i=0;i<layoutItems.size();i++){
            SettingsItem layoutItem = (SettingsItem)layoutItems.get(i);
            layoutItem.setSummary(layoutSummaries[i]);
        }
        layoutList.setItems(layoutItems);
        layoutList.getListView().setOnItemClickListener(new IconSortItemClickListener(this));
        addView(layoutList);
        
        IosLikeListContainer backupList = new IosLikeListContainer(this);
        List<ListEntry> backupItems = builder.buildItems(R.array.icon_backup);
        // The two backup items take the last two summaries of the same array, second to last and
        // then last. With five summaries, that means indexes 3 and 4.
        String[] backupSummaries = getResources().getStringArray(R.array.settings_layout_item);
        ((SettingsItem) backupItems.get(0)).setSummary(backupSummaries[backupSummaries.length - 2]);
        ((SettingsItem) backupItems.get(1)).setSummary(backupSummaries[backupSummaries.length - 1]);
        backupList.setItems(backupItems);
        backupList.getListView().setOnItemClickListener(new BackupItemClickListener(this));
        addView(backupList);
    } 
     
    protected void showToast(int strId){
        Toast toast = Toast.makeText(getApplicationContext(), strId,Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The message is queued before Launcher is started, on the handler taken in initHandler.
     */
    void sendMessageAndLaunch(Message m){
        messageHandler.sendMessage(m);
        startActivity(new Intent(this,Launcher.class));
    }

    private void initHandler() {
        // If getLauncher() returns null, this line throws NullPointerException.
        messageHandler = ((LauncherApplication) getApplication()).getLauncher().getMainHandler();
    }
}
