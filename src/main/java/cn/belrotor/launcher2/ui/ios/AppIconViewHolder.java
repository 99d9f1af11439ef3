package cn.belrotor.launcher2.ui.ios;

import android.widget.TextView;

/** The label view of one cell of AppIconAdapter, kept in the cell's tag. */
class AppIconViewHolder {
    final AppIconAdapter adapter;
    TextView textView;

    /**
     * Kept in the cell's tag so a reused cell skips finding its label again.
     */
    AppIconViewHolder(AppIconAdapter adapter) {
        this.adapter = adapter;
    }
}
