// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.util.DisplayUtils;

import mobi.espier.launcher6.R;

/**
 * Builds and shows an IosLikeDialog. A button runs its listener (if any) and closes the dialog; a
 * button without a text is not shown. The dialog last shown is kept for getDialog().
 */
public class ConfirmDialog {
    private static IosLikeDialog current;

    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private View view;
    private boolean cancelable = true;
    private int width;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    /** The dialog shown last, or null before the first. */
    public static IosLikeDialog getDialog() {
        return current;
    }

    public ConfirmDialog setTitle(int resId) {
        return setTitle(context.getString(resId));
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setMessage(int resId) {
        return setMessage(context.getString(resId));
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /** Shows the view in place of the message. */
    public ConfirmDialog setView(View view) {
        this.view = view;
        return this;
    }

    public ConfirmDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** The dialog's width in dp. */
    public ConfirmDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    public ConfirmDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        positiveText = context.getString(textId);
        positiveListener = listener;
        return this;
    }

    public ConfirmDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        negativeText = context.getString(textId);
        negativeListener = listener;
        return this;
    }

    public IosLikeDialog show() {
        final IosLikeDialog dialog = new IosLikeDialog(context);
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.ioslikeui_dialog_title)).setText(title);
        TextView messageView = (TextView) dialog.findViewById(R.id.ioslikeui_dialog_message);
        messageView.setText(message);
        if (view != null) {
            messageView.setVisibility(View.GONE);
            ((FrameLayout) dialog.findViewById(R.id.ioslikeui_dialog_view)).addView(view);
        }
        bind(dialog, R.id.ioslikeui_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
        bind(dialog, R.id.ioslikeui_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
        current = dialog;
        dialog.show();
        if (width > 0) {
            dialog.getWindow().setLayout(DisplayUtils.dipToPx(context, width),
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private static void bind(final IosLikeDialog dialog, int id, CharSequence text,
            final DialogInterface.OnClickListener listener, final int which) {
        Button button = (Button) dialog.findViewById(id);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            }
        });
    }
}
