/*
 * Each constant gathers everything one step shows: the header string, an optional footer string,
 * the two footer buttons and whether the pattern view accepts drawing. Switching stage therefore
 * means reading one constant.
 */
package cn.belrotor.launcher2;

import mobi.espier.launcher6.R;

/**
 * The steps of SetLockPatternActivity: texts, footer buttons and whether the pattern takes input.
 * Saved by ordinal: keep the order.
 */
enum PatternStage {
    Introduction(R.string.lockpattern_recording_intro_header, R.string.lockpattern_recording_intro_footer,
            LeftFooterAction.Cancel, RightFooterAction.ContinueDisabled, true),
    /**
     * A footerId of -1 means the step has no footer text of its own; only Introduction supplies
     * one.
     */
    HelpScreen(R.string.lockpattern_settings_help_how_to_record, -1,
            LeftFooterAction.Gone, RightFooterAction.Ok, false),
    /**
     * Input stays on and Continue stays disabled, so the user can only redraw or retry.
     */
    ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short, -1,
            LeftFooterAction.Retry, RightFooterAction.ContinueDisabled, true),
    /**
     * Input is off here: the accepted pattern stays on screen while Continue is enabled.
     */
    FirstChoiceValid(R.string.lockpattern_pattern_entered_header, -1,
            LeftFooterAction.Retry, RightFooterAction.Continue, false),
    NeedToConfirm(R.string.lockpattern_need_to_confirm, -1,
            LeftFooterAction.Cancel, RightFooterAction.ConfirmDisabled, true),
    /**
     * Buttons and input are the same as NeedToConfirm; only the header differs, telling the user
     * the redraw did not match.
     */
    ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong, -1,
            LeftFooterAction.Cancel, RightFooterAction.ConfirmDisabled, true),
    ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header, -1,
            LeftFooterAction.Cancel, RightFooterAction.Confirm, false);

    final int headerId;
    final int footerId;
    final LeftFooterAction leftAction;
    final RightFooterAction rightAction;
    final boolean patternActive;

    PatternStage(int headerId, int footerId, LeftFooterAction leftAction, RightFooterAction rightAction,
            boolean patternActive) {
        this.headerId = headerId;
        this.footerId = footerId;
        this.leftAction = leftAction;
        this.rightAction = rightAction;
        this.patternActive = patternActive;
    }
}
