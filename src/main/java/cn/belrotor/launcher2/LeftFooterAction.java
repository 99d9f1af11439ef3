package cn.belrotor.launcher2;

import mobi.espier.launcher6.R;

/** The left footer button of SetLockPatternActivity: its text and whether it can be pressed. */
enum LeftFooterAction {
    Cancel(R.string.cancel, true),
    Retry(R.string.lockpattern_retry_button_text, true),
    /**
     * -1 stands for no text; Gone cannot be pressed.
     */
    Gone(-1, false);

    final int textId;
    final boolean enabled;

    LeftFooterAction(int textId, boolean enabled) {
        this.textId = textId;
        this.enabled = enabled;
    }
}
