// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.view.View;

/** The dialog ConfirmDialog shows: title, message or a caller's view, and up to two buttons. */
public class IosLikeDialog extends BaseDialog {

    IosLikeDialog(Context context) {
        super(context);
        setContentView(mobi.espier.launcher6.R.layout.ioslikeui_dialog);
    }

    /** With true, a tap on the dialog's message closes it as the buttons do. */
    public void setDismissOnClick(boolean dismiss) {
        findViewById(mobi.espier.launcher6.R.id.ioslikeui_dialog_message).setOnClickListener(dismiss
                ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                } : null);
    }
}
