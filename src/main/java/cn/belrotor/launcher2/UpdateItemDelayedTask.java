package cn.belrotor.launcher2;

import android.content.ContentValues;

/**
 * UpdateItemTask queued after a delay; the second item is the one whose id is current when it
 * runs (the same object).
 */
class UpdateItemDelayedTask extends UpdateItemTask {
    UpdateItemDelayedTask(LauncherModel model, ItemInfo item, ContentValues values, ItemInfo target) {
        super(model, target, values);
    }
}
