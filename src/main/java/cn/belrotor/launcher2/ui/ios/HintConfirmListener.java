package cn.belrotor.launcher2.ui.ios;

import android.content.DialogInterface;

/**
 * OK in a confirm hint: for the advanced settings it applies the chosen device mode, for the font
 * and icon settings it applies the changes.
 */
class HintConfirmListener implements DialogInterface.OnClickListener {
    private final AdvanceSettingsActivity advance;
    private final int mode;
    private final FontAndIconSettings fontAndIcon;

    HintConfirmListener(AdvanceSettingsActivity activity, int mode) {
        this.advance = activity;
        this.mode = mode;
        this.fontAndIcon = null;
    }

    HintConfirmListener(FontAndIconSettings activity) {
        this.advance = null;
        this.mode = 0;
        this.fontAndIcon = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Exactly one target is set, depending on which constructor was used. A null advance means
        // the font and icon constructor, whose mode stays 0.
        if (advance != null) {
            advance.onModeConfirmed(mode);
        } else {
            fontAndIcon.applyChanges();
        }
    }
}
