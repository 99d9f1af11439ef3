package cn.belrotor.launcher2;

import mobi.espier.launcher6.R;

/** The right footer button of SetLockPatternActivity: its text and whether it can be pressed. */
enum RightFooterAction {
    Continue(R.string.lockpattern_continue_button_text, true),
    /**
     * The Disabled entries share their enabled twin's text, so a stage change only switches
     * whether the button can be pressed.
     */
    ContinueDisabled(R.string.lockpattern_continue_button_text, false),
    Confirm(R.string.lockpattern_confirm_button_text, true),
    ConfirmDisabled(R.string.lockpattern_confirm_button_text, false),
    Ok(R.string.ok, true);

    final int textId;
    final boolean enabled;

    RightFooterAction(int textId, boolean enabled) {
        this.textId = textId;
        this.enabled = enabled;
    }
}
