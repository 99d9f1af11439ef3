/*
 * Handles password-check messages for VerifyIPhoneLockPasswordActivity. A message with what 100
 * carries the typed password in obj, which the activity's helper verifies. On success the activity
 * returns RESULT_OK and closes; on failure the entry view is cleared and a failure toast is shown.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.os.Message;

import cn.belrotor.launcher2.util.ActivityHandler;
import mobi.espier.launcher6.R;

class PasswordVerifyHandler extends ActivityHandler
{
   public PasswordVerifyHandler( VerifyIPhoneLockPasswordActivity activity )
   {
      super(activity);
   }

   @Override
   public void handleMessage( Message message )
   {
      VerifyIPhoneLockPasswordActivity activity = (VerifyIPhoneLockPasswordActivity)this.getOwner();
      // With no owner the message is dropped.
      if(activity != null )
      {
         // Messages with any other what value are ignored.
         if(message.what == 100)
         {
            String password = (String)message.obj;
            // A null password counts as a failed check.
            if(password != null && activity.helper.verifyPassword(password))
            {
               // The original intent is passed back as the result data.
               activity.setResult(Activity.RESULT_OK, activity.getIntent());
               activity.finish();
            }
            else
            {
               activity.passwordView.clear();
               activity.tipToast.setText(R.string.verify_failed);
               // Cancelling first hides any toast still showing before the reused toast is shown
               // again with the new text.
               activity.tipToast.cancel();
               activity.tipToast.show();
            }

         }
      }
   }
}
