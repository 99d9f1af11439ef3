/*
 * Handles a click on the backup preference. If a backup named "espier_launcher_backup" already
 * exists, it shows a confirm dialog whose OK button goes to BackupConfirmListener. Otherwise it
 * stores "settings_backup" = "1" at once, shows a centered long toast chosen by the external
 * storage state, and finishes the Settings activity.
 */
package cn.belrotor.launcher2;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.Gravity;
import android.preference.Preference;
import android.widget.Toast;

import mobi.espier.launcher6.R;

class BackupClickListener implements Preference.OnPreferenceClickListener
{
   final Settings settings;

   BackupClickListener( final Settings settings )
   {
      this.settings = settings;
   }

   @Override
   public boolean onPreferenceClick( Preference preference )
   {
      // The existence check picks the path: overwriting asks the user first, while a first backup
      // is requested with no dialog.
      if ( HomeBackup.exists( "espier_launcher_backup" ) )
      {
         // A backup already exists, ask before overwriting it
         AlertDialog.Builder builder = new AlertDialog.Builder( this.settings );
         builder.setTitle( R.string.settings_backup_title );
         builder.setMessage( this.settings.getString( R.string.settings_store_overlap_tip ) );
         builder.setPositiveButton( this.settings.getString( R.string.ok ), new BackupConfirmListener(this) );
         builder.setNegativeButton( this.settings.getString( R.string.cancel ), new BackupCancelListener(this) );
         builder.create().show();
      }
      else
      {
         // commit() writes synchronously, so the flag is stored before the activity finishes at
         // the end of this branch.
         this.settings.prefs.edit().putString( "settings_backup", "1" ).commit();
         String state = Environment.getExternalStorageState();
         int messageId;
         // Any state other than MEDIA_MOUNTED, null included, selects the storage error text, yet
         // the flag has already been written above.
         if ( state != null && state.equals( Environment.MEDIA_MOUNTED ) )
         {
            messageId = R.string.backup_prompt;
         }
         else
         {
            messageId = R.string.backup_sd_error;
         }

         Toast toast = Toast.makeText( this.settings.getApplicationContext(), messageId, Toast.LENGTH_LONG );
         toast.setGravity( Gravity.CENTER, 0, 0 );
         toast.show();
         this.settings.finish();
      }

      // The framework is told the click was not consumed here, whatever branch ran.
      return false;
   }
}
