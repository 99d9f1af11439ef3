package cn.belrotor.launcher2;

import android.widget.TextView;

/** The row views of BrowserShortcutAdapter. */
class ItemViewHolder {
    TextView text;

    ItemViewHolder(BrowserShortcutAdapter adapter) {
    }
}
