/*
 * Asks the user to confirm a settings reset. A click opens a dialog whose OK goes to
 * ResetConfirmListener and Cancel to ResetCancelListener, each given this listener; nothing is
 * reset here.
 */
package cn.belrotor.launcher2;

import android.app.AlertDialog;
import android.preference.Preference;

import mobi.espier.launcher6.R;

class ResetClickListener implements Preference.OnPreferenceClickListener
{
   final Settings settings;

   ResetClickListener( final Settings settings )
   {
      this.settings = settings;
   }

   @Override
   public boolean onPreferenceClick( Preference preference )
   {
      AlertDialog.Builder builder = new AlertDialog.Builder( this.settings );
      builder.setTitle( R.string.settings_reset_title );
      builder.setMessage( this.settings.getString( R.string.settings_reset_tip ) );
      builder.setPositiveButton( this.settings.getString( R.string.ok ), new ResetConfirmListener(this) );
      builder.setNegativeButton( this.settings.getString( R.string.cancel ), new ResetCancelListener(this) );
      builder.create().show();
      // False is returned while the dialog is still open.
      return false;
   }
}
