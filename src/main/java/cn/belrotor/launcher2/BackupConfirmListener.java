/*
 * Runs when the user confirms overwriting an existing backup, repeating the no-backup path of
 * BackupClickListener. It stores "settings_backup" = "1", shows a storage-dependent toast and
 * finishes the Settings activity, all reached through the listener it was built with.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import mobi.espier.launcher6.R;

class BackupConfirmListener implements DialogInterface.OnClickListener
{
   /**
    * The only route to the Settings activity and its prefs.
    */
   final BackupClickListener backupListener;

   BackupConfirmListener( final BackupClickListener backupListener )
   {
      this.backupListener = backupListener;
   }

   @Override
   public void onClick( DialogInterface dialog, int which )
   {
      // The flag is written before the storage check, so it is stored even when storage is not
      // mounted.
      this.backupListener.settings.prefs.edit().putString( "settings_backup", "1" ).commit();
      String state = Environment.getExternalStorageState();
      int messageId;
      if ( state != null && state.equals( Environment.MEDIA_MOUNTED ) )
      {
         messageId = R.string.backup_prompt;
      }
      else
      {
         messageId = R.string.backup_sd_error;
      }

      Toast toast = Toast.makeText( this.backupListener.settings.getApplicationContext(), messageId, Toast.LENGTH_LONG );
      toast.setGravity( Gravity.CENTER, 0, 0 );
      toast.show();
      this.backupListener.settings.finish();
   }
}
