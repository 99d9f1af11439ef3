package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Gives the search page's hot words view the new list and has the words fly in again.
 */
class HotWordsDataListenerImpl implements HotWordsDataListener {
    private final HotWordsView view;

    HotWordsDataListenerImpl(HotWordsView view) {
        this.view = view;
    }

    @Override
    public void onHotWordsChanged(ArrayList hotWords) {
        synchronized (view.lock) {
            view.hotWords = hotWords;
        }
        view.requestRefresh();
    }
}
