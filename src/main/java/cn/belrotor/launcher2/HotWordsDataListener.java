package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Told when the search page's hot words change (HotWordsProvider).
 */
public interface HotWordsDataListener {
    /** Each word is a map of the word to its tag. */
    void onHotWordsChanged(ArrayList hotWords);
}
