package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 101 (arg1 the edge: -1 left, 1 right) flips the widget page while a widget is held at
 * the edge.
 */
class EdgeScrollHandler extends Handler {
    private final WidgetGroupContainer container;

    EdgeScrollHandler(WidgetGroupContainer container) {
        // Bound to the main looper, so the page flips on the UI thread whichever thread sends the
        // message.
        super(Looper.getMainLooper());
        this.container = container;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored.
        if (msg.what == 101) {
            container.scrollByPage(msg.arg1);
        }
    }
}
