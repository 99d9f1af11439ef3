/*
 * Runs the lockout after too many failed pattern attempts. Each tick rewrites the activity's
 * header and footer with the seconds left. When time runs out, it clears the failure count and
 * returns the activity to the NeedToUnlock stage.
 */
package cn.belrotor.launcher2;

import android.os.CountDownTimer;

import cn.belrotor.launcher2.garden.GuardState;
import mobi.espier.launcher6.R;

class LockPatternCountDownTimer extends CountDownTimer
{
   final VerifyLockPatternActivity activity;

   LockPatternCountDownTimer( final VerifyLockPatternActivity activity, long millisInFuture, long countDownInterval )
   {
      super(millisInFuture, countDownInterval);
      this.activity = activity;
   }

   @Override
   public void onTick( long millisUntilFinished )
   {
      activity.headerText.setText(R.string.lockpattern_too_many_failed_confirmation_attempts_header);
      // Integer division truncates, so 4,999 ms left shows as 4 seconds.
      int seconds = (int)(millisUntilFinished / 1000L);
      activity.footerText.setText(activity.getString(R.string.lockpattern_too_many_failed_confirmation_attempts_footer, new Object[]{Integer.valueOf(seconds)}));
   }

   @Override
   public void onFinish()
   {
      this.activity.failedAttempts = 0;
      this.activity.updateStage( GuardState.NeedToUnlock );
   }
}
