package cn.belrotor.launcher2;

import android.widget.TextView;

/** The row views of ResolveInfoAdapter. */
class AppViewHolder {
    TextView text;

    /**
     * Only the text view is held. The adapter argument is not stored.
     */
    AppViewHolder(ResolveInfoAdapter adapter) {
    }
}
