/*
 * Starts a restore from the backup named "espier_launcher_backup". Without one, it shows an
 * OK-only notice handled by RestoreAcknowledgeListener. With one, it asks for confirmation,
 * routing OK to RestoreConfirmListener and Cancel to RestoreCancelListener, both built with this
 * listener.
 */
package cn.belrotor.launcher2;

import android.app.AlertDialog;
import android.preference.Preference;

import mobi.espier.launcher6.R;

class RestoreClickListener implements Preference.OnPreferenceClickListener
{
   final Settings settings;

   RestoreClickListener( final Settings settings )
   {
      this.settings = settings;
   }

   @Override
   public boolean onPreferenceClick( Preference preference )
   {
      if ( !HomeBackup.exists( "espier_launcher_backup" ) )
      {
         AlertDialog.Builder builder = new AlertDialog.Builder( this.settings );
         builder.setTitle( R.string.settings_restore_title );
         // The "!" here and the "?" in the confirm message are appended in code, not held in the
         // string resources.
         builder.setMessage( this.settings.getString( R.string.settings_restore_nobackup_tip ) + "!" );
         builder.setPositiveButton( this.settings.getString( R.string.ok ), new RestoreAcknowledgeListener(this) );
         builder.create().show();
      }
      else
      {
         AlertDialog.Builder confirmBuilder = new AlertDialog.Builder( this.settings );
         confirmBuilder.setTitle( R.string.settings_restore_title );
         confirmBuilder.setMessage( this.settings.getString( R.string.settings_restore_check_tip ) + "?" );
         confirmBuilder.setPositiveButton( this.settings.getString( R.string.ok ), new RestoreConfirmListener(this) );
         confirmBuilder.setNegativeButton( this.settings.getString( R.string.cancel ), new RestoreCancelListener(this) );
         confirmBuilder.create().show();
      }

      // False is returned on both paths; the dialog handlers carry on the work.
      return false;
   }
}
