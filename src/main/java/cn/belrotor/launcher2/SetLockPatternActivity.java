/*
 * Two-draw wizard for choosing a lock pattern, driven by the uiStage field. The pattern listener,
 * footer buttons, keys and restored state all move between PatternStage values through
 * updateStage, which sets the header, footer, buttons and pattern view from that stage's fields. A
 * first valid drawing is kept in chosenPattern, and the user must draw it again before the confirm
 * button stores it through the lock state and finishes. Wrong or too-short drawings are shown in
 * the wrong mode and cleared two seconds later by clearPatternTask. The stage ordinal and the
 * chosen pattern survive recreation through the saved bundle.
 */
package cn.belrotor.launcher2;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.launcher2.garden.LinearLayoutWithDefaultTouchRecepient;
import cn.belrotor.launcher2.util.DisplayMode;
import cn.belrotor.launcher2.util.LockPatternView;
import cn.belrotor.launcher2.util.LockState;
import cn.belrotor.launcher2.util.PatternListener;
import cn.belrotor.launcher2.util.PatternSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.espier.launcher6.R;

/**
 * Launcher settings UI - allows the user to create and change the lock pattern.
 */
public class SetLockPatternActivity extends MultiLanguageBaseActivity implements View.OnClickListener{

    /**
     * The header text above the pattern view.
     */
    protected TextView headerText;
    protected LockPatternView lockPatternView;

    /**
     * The information text display at the bottom of the screen.
     */
    protected TextView footerText;
    TextView footerLeftButton;

    TextView footerRightButton;
    /**
     * The pattern the user chose for the first time and is being asked to draw again.
     */
    protected List chosenPattern = null;
    private LockState lockManager = null;

    /**
     * Copies the given elements into a new list with spare room: capacity is length*110/100+5, so
     * four elements get 4*110/100+5 = 4+5 = 9 slots.
     */
    public static ArrayList newArrayList(Object... elements) {
        int capacity = elements.length * 110 / 100 + 5;
        ArrayList list = new ArrayList(capacity);
        Collections.addAll(list, elements);
        return list;
    }

    /** 
     * The pattern displayed in the hint ({@link PatternStage#HelpScreen})
     */
    private final List/*<Integer: row * 3 + column>*/ presetCells =
        Collections.unmodifiableList(
                newArrayList(
                        0 * 3 + 0,
                        0 * 3 + 1,
                        1 * 3 + 1,
                        2 * 3 + 1
                        ));

    /**
     * The listener gets this activity, so drawing events reach the stage logic here rather than
     * being handled inside the view.
     */
    protected PatternListener patternListener = new SetPatternListener(this);
    
    /**
     * The current stage we are in.  Updated as the user works their way through the screens.
     */
    PatternStage uiStage = PatternStage.Introduction;
    /**
     * A task to clear the pattern after a delay.
     */
    Runnable clearPatternTask = new ClearPatternTask(this);
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 80 is handled; other results change nothing here.
        switch(requestCode) {
        // confirmation request
        case 80:
            // A result other than RESULT_OK ends this screen while reporting RESULT_OK to this
            // screen's caller. The stage is reset to Introduction in both cases, even after finish
            // has been called.
            if(resultCode != RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            updateStage(PatternStage.Introduction);
            break;
        }
    }
    
    /**
     * Introduction and ChoiceTooShort go back to a fresh first drawing, and NeedToConfirm and
     * ConfirmWrong go back to a fresh second drawing. Other stages are left as they are, so a
     * valid or confirmed choice stays on screen.
     */
    final void resetStage() {
        // will reset UI to clean state
        if(uiStage == PatternStage.Introduction
                ||uiStage == PatternStage.ChoiceTooShort
                ) {
            updateStage(PatternStage.Introduction);
        }
        else if (uiStage == PatternStage.NeedToConfirm || uiStage == PatternStage.ConfirmWrong) {
            updateStage(PatternStage.NeedToConfirm);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView in initViews, because window features can only be
        // requested before content is added.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        
        Intent intent = getIntent();
        lockManager = Launcher.appLock.getLockState();
        // Runs after lockManager is set because it reads the tactile feedback setting from it;
        // touches elsewhere in the top layout are then passed to the pattern view.
        initViews();
        ((LinearLayoutWithDefaultTouchRecepient) findViewById(R.id.topLayout))
                .setDefaultTouchRecepient(lockPatternView);
        
        // Defaults to true. In that case a fresh start calls no updateStage here, and the header
        // and buttons keep their layout state.
        boolean confirmCredentials = intent.getBooleanExtra("confirm_credentials", true);

        if (savedInstanceState == null) {
            if (!confirmCredentials) {
                updateStage(PatternStage.Introduction);
            }
        } else {
            // restore from previous state
            final String patternString = savedInstanceState.getString("chosenPattern");
            if (patternString != null) {
                chosenPattern = PatternSerializer.stringToPattern(patternString);
            }
            // The int is the ordinal written by onSaveInstanceState, so reordering PatternStage
            // constants changes which stage is restored; a bundle without the key gives 0, the
            // first constant.
            updateStage(PatternStage.values()[savedInstanceState.getInt("uiStage")]);
        }
    }
    
    protected void initViews() {
        setContentView(R.layout.set_lock_pattern);
        headerText = (TextView) findViewById(R.id.headerText);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPattern);
        lockPatternView.setOnPatternListener(patternListener);
        lockPatternView.setTactileFeedbackEnabled(lockManager.isTactileFeedbackEnabled());
        footerText = (TextView) findViewById(R.id.footerText);
        footerLeftButton = (TextView) findViewById(R.id.footerLeftButton);
        footerRightButton = (TextView) findViewById(R.id.footerRightButton);
        footerLeftButton.setOnClickListener(this);
        footerRightButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // The stage's leftAction decides the left button: Retry drops the first choice and starts
        // over, Cancel closes with RESULT_CANCELED, and any other action means the stage and
        // button disagree, so it throws.
        if (v == footerLeftButton) {
            if (uiStage.leftAction == LeftFooterAction.Retry) {
                // clear the wrong pattern
                chosenPattern = null;
                lockPatternView.clearPattern();
                updateStage(PatternStage.Introduction);
            } else if (uiStage.leftAction == LeftFooterAction.Cancel) {
                // close dlg
                setResult(RESULT_CANCELED);
                finish();
            } else {
                throw new IllegalStateException("left footer button pressed, but stage of " +
                        uiStage + " doesn't make sense");
            }
        } else if (v == footerRightButton) {

            // Each right action belongs to exactly one stage, and a mismatch throws
            // IllegalStateException instead of acting on a screen whose state does not fit.
            if (uiStage.rightAction == RightFooterAction.Continue) {
                if (uiStage != PatternStage.FirstChoiceValid) {
                    throw new IllegalStateException("expected ui stage " + PatternStage.FirstChoiceValid
                            + " when button is " + RightFooterAction.Continue);
                }
                updateStage(PatternStage.NeedToConfirm);
            } else if (uiStage.rightAction == RightFooterAction.Confirm) {
                if (uiStage != PatternStage.ChoiceConfirmed) {
                    throw new IllegalStateException("expected ui stage " + PatternStage.ChoiceConfirmed
                            + " when button is " + RightFooterAction.Confirm);
                }
                verifyChosenPattern();
            } else if (uiStage.rightAction == RightFooterAction.Ok) {
                if (uiStage != PatternStage.HelpScreen) {
                    throw new IllegalStateException("Help screen is only mode with ok button, but " +
                            "stage is " + uiStage);
                }
                // Leaving the help screen clears its animated sample before returning to
                // Introduction.
                lockPatternView.clearPattern();
                lockPatternView.setDisplayMode(DisplayMode.Correct);
                updateStage(PatternStage.Introduction);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no repeat leaves the help screen rather than the activity, and menu on
        // Introduction opens it. All other keys and stages get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && uiStage == PatternStage.HelpScreen) {
            updateStage(PatternStage.Introduction);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU && uiStage == PatternStage.Introduction) {
            updateStage(PatternStage.HelpScreen);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as an ordinal and a serialized string so that onCreate can rebuild both. The
        // pattern key is absent until a first choice exists.
        outState.putInt("uiStage", uiStage.ordinal());
        if (chosenPattern != null) {
            outState.putString("chosenPattern", PatternSerializer.patternToString(chosenPattern));
        }
    }

    /**
     * Updates the messages and buttons appropriate to what stage the user
     * is at in the lock pattern selection wizard.
     *
     * @param stage
     */
    protected void updateStage(PatternStage stage) {
        // Set first because the switch below and later button presses read the field.
        uiStage = stage;

        // header text, footer text, visibility and
        // enabled state all known from the stage
        if (stage == PatternStage.ChoiceTooShort) {
            // ChoiceTooShort's header is a format string, and 4 is passed as its argument.
            headerText.setText(
                    getResources().getString(
                            stage.headerId, 4));
        } else {
        	headerText.setText(stage.headerId);
        }
        // A footerId of -1 means the stage has no footer text.
        if (stage.footerId == -1) {
            footerText.setText("");
        } else {
            footerText.setText(stage.footerId);
        }
        // Gone hides the left button. Any other action shows it with that action's text and
        // enabled flag.
        if (stage.leftAction == LeftFooterAction.Gone) {
            footerLeftButton.setVisibility(View.GONE);
        } else {
            footerLeftButton.setVisibility(View.VISIBLE);
            footerLeftButton.setText(stage.leftAction.textId);
            footerLeftButton.setEnabled(stage.leftAction.enabled);
        }
        footerRightButton.setText(stage.rightAction.textId);
        footerRightButton.setEnabled(stage.rightAction.enabled);

        // same for whether the pattern is enabled
        if (stage.patternActive) {
            // Stages with patternActive accept a new drawing; all others block input on the view.
            lockPatternView.resetPattern();
        } else {
            lockPatternView.disableInput();
        }

        // the rest of the stuff varies enough that it is easier just to handle
        // on a case by case basis.
        lockPatternView.setDisplayMode(DisplayMode.Correct);
        switch (uiStage) {
            case Introduction:
                lockPatternView.clearPattern();
                break;
            case HelpScreen:
                // Animates presetCells, which are cells 0, 1, 4 and 7 by row*3+column, in that
                // order.
                lockPatternView.setPattern(DisplayMode.Animate, presetCells);
                break;
            case ChoiceTooShort:
                lockPatternView.setDisplayMode(DisplayMode.Wrong);
                postClearPattern();
                break;
            case FirstChoiceValid:
                break;
            case NeedToConfirm:
                lockPatternView.clearPattern();
                break;
            case ConfirmWrong:
                lockPatternView.setDisplayMode(DisplayMode.Wrong);
                postClearPattern();
                break;
            case ChoiceConfirmed:
                break;
        }
    }

    // clear the wrong pattern unless they have started a new one
    // already
    private void postClearPattern() {
        // Removing any pending run first keeps only one clear pending, timed 2000 ms from the
        // latest error.
        lockPatternView.removeCallbacks(clearPatternTask);
        lockPatternView.postDelayed(clearPatternTask, 2000);
    }

    // Stores the chosen pattern and closes the screen with the outcome as result
    private void verifyChosenPattern() {
        // finish runs either way, so the caller learns the outcome only from the result code.
        if(lockManager.setPattern(chosenPattern))
            setResult(RESULT_OK);
        else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
