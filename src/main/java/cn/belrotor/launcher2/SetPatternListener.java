/*
 * Turns pattern-drawing callbacks into stage changes of SetLockPatternActivity: a first pattern of
 * at least 4 cells is copied into chosenPattern, and a later one is checked against it. Starting
 * or clearing a drawing cancels the activity's pending clearPatternTask on the view; starting also
 * shows the recording header and disables both footer buttons.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;
import java.util.List;

import cn.belrotor.launcher2.util.PatternListener;
import mobi.espier.launcher6.R;

class SetPatternListener implements PatternListener {
	final SetLockPatternActivity activity;

	SetPatternListener(SetLockPatternActivity lockPatternActivity) {
		activity = lockPatternActivity;
	}

	@Override
	public void onPatternStart() {
		activity.lockPatternView.removeCallbacks(activity.clearPatternTask);
		showRecordingState();
	}

	@Override
	public void onPatternCleared() {
		activity.lockPatternView.removeCallbacks(activity.clearPatternTask);
	}

	@Override
	public void onPatternDetected(List pattern) {
		if (activity.uiStage == PatternStage.NeedToConfirm
				|| activity.uiStage == PatternStage.ConfirmWrong) {
			// The confirm stages rely on a pattern saved during the first stage.
			if (activity.chosenPattern == null) {
				throw new IllegalStateException(
						"null chosen pattern in stage 'need to confirm");
			}
			if (activity.chosenPattern.equals(pattern)) {
				activity.updateStage(PatternStage.ChoiceConfirmed);
			} else {
				activity.updateStage(PatternStage.ConfirmWrong);
			}
		} else if (activity.uiStage == PatternStage.Introduction
				|| activity.uiStage == PatternStage.ChoiceTooShort) {
			// A pattern of 3 cells or fewer keeps the too-short stage, so the user can draw again.
			if (pattern.size() < 4) {
				activity.updateStage(PatternStage.ChoiceTooShort);
			} else {
				// A new list is stored, so later changes to the passed list do not alter the saved
				// choice.
				activity.chosenPattern = new ArrayList<>(pattern);
				activity.updateStage(PatternStage.FirstChoiceValid);
			}
		} else {
			// Other stages, such as FirstChoiceValid or ChoiceConfirmed, do not take a pattern
			// here and throw.
			throw new IllegalStateException("Unexpected stage "
					+ String.valueOf(activity.uiStage) + " when " + "entering the pattern.");
		}
	}

	@Override
	public void onPatternProgress(List pattern) {
	}

	private void showRecordingState() {
		activity.headerText.setText(R.string.lockpattern_recording_inprogress);
		activity.footerText.setText("");
		activity.footerLeftButton.setEnabled(false);
		activity.footerRightButton.setEnabled(false);
	}
}
