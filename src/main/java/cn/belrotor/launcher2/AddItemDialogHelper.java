/*
 * Builds the "add item" list dialog and reacts to its lifecycle and row picks on behalf of the
 * Launcher. createDialog wires this one object in as the row-click, cancel, dismiss and show
 * listener. The launcher's addItemDialogShowing flag is set when the dialog shows and cleared when
 * it is cancelled or dismissed. A picked row first dismisses the dialog, then calls the matching
 * Launcher action.
 */
package cn.belrotor.launcher2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import mobi.espier.launcher6.R;

class AddItemDialogHelper implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

	final Launcher launcher;
	private AddItemAdapter adapter;

	AddItemDialogHelper(Launcher launcher) {
		this.launcher = launcher;
	}

	/**
	 * Each call makes a fresh AddItemAdapter, so the rows reflect the launcher state at the time
	 * the dialog is built.
	 */
	Dialog createDialog() {
		adapter = new AddItemAdapter(launcher);
		AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
		builder.setTitle(launcher.getString(R.string.menu_item_add_item));
		// Row positions from the adapter arrive in onClick as the which value.
		builder.setAdapter(this.adapter, this);
		builder.setInverseBackgroundForced(true);
		AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(this);
		dialog.setOnDismissListener(this);
		dialog.setOnShowListener(this);
		return dialog;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// The showing flag is cleared on cancel, and on the dismiss that a picked row makes.
		launcher.addItemDialogShowing = false;
		dismissAddItemDialog();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		launcher.addItemDialogShowing = false;
	}

	/**
	 * Android's dismissDialog throws if no managed dialog with id 1 was ever shown, so any
	 * exception is swallowed and the click or cancel carries on.
	 */
	private void dismissAddItemDialog() {
		try {
			launcher.dismissDialog(1);
		} catch (Exception ignored) {
			// do nothing
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dismissAddItemDialog();
		// Rows 0, 1 and 3 map to shortcut, widget and wallpaper; row 2 and any other position only
		// dismiss the dialog.
		switch (which) {
		case 0:
			launcher.addShortcut();
			break;

		case 1:
			launcher.addWidget();
			break;

		case 3:
			launcher.chooseWallpaper();
			break;

		default:
			break;
		}
	}

	@Override
	public void onShow(DialogInterface dialog) {
		launcher.addItemDialogShowing = true;
	}

}
