/*
 * Intercepts clicks on a pad-mode checkbox. It flips the box back at once and opens a confirmation
 * dialog, leaving the final state to PadSwitchConfirmListener or PadSwitchCancelListener, each
 * built with this listener.
 */
package cn.belrotor.launcher2;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import mobi.espier.launcher6.R;

class PadSwitchClickListener implements Preference.OnPreferenceClickListener
{
   /**
    * The checkbox this listener reverts; the confirm and cancel handlers reach it through this
    * field.
    */
   final CheckBoxPreference checkBox;
   final Settings settings;

   PadSwitchClickListener( final Settings settings, final CheckBoxPreference checkBox )
   {
      this.settings = settings;
      this.checkBox = checkBox;
   }

   @Override
   public boolean onPreferenceClick( Preference preference )
   {
      // Undo the toggle until the user confirms the switch
      this.checkBox.setChecked( this.checkBox.isChecked() ^ true );
      // The dialog is built on the Settings activity, which the OK and Cancel text also comes
      // from.
      AlertDialog.Builder builder = new AlertDialog.Builder( this.settings );
      builder.setTitle( R.string.settings_pad_switch_title );
      builder.setMessage( this.settings.getString( R.string.settings_pad_switch_tips ) );
      builder.setPositiveButton( this.settings.getString( R.string.ok ), new PadSwitchConfirmListener(this) );
      builder.setNegativeButton( this.settings.getString( R.string.cancel ), new PadSwitchCancelListener(this) );
      builder.create().show();
      // Returns false whether or not the user later confirms; the dialog buttons decide the
      // outcome.
      return false;
   }
}
