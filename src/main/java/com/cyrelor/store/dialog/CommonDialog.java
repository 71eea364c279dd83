/*
 * Wraps an AlertDialog that is built once in the constructor. A button click reaches whichever
 * listener is set at the moment of the click, so setOnDiaLogListener may be called after
 * construction; with no listener set, a click only closes the dialog. The message gravity is
 * applied in showDialog after show, because only then does the message view exist.
 */
package com.cyrelor.store.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * A confirm dialog: optional title, a message and two buttons. Either button closes it after
 * telling the listener.
 */
public class CommonDialog {

    private final AlertDialog dialog;
    private OnDialogListener listener;
    /**
     * -1 means the dialog's default gravity is kept.
     */
    private int msgGravity = -1;

    public CommonDialog(Context context, String msg) {
        // No title, and the default confirm and cancel labels.
        this(context, msg, null, "确定", "取消");
    }

    public CommonDialog(Context context, String msg, String title, String positiveText, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            // customView is always null, because this dialog has no custom view.
                            listener.dialogPositiveListener(null, dialogInterface, which);
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.dialogNegativeListener(null, dialogInterface, which);
                        }
                    }
                });
        // An empty or null title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        dialog = builder.create();
    }

    public void setOnDiaLogListener(OnDialogListener listener) {
        this.listener = listener;
    }

    /** Gravity of the message text, e.g. Gravity.LEFT for release notes. */
    public void setMsgGraty(int gravity) {
        msgGravity = gravity;
    }

    public void showDialog() {
        dialog.show();
        // Looked up after show() so that the view exists. It is null when the dialog has no
        // message, and then the gravity is skipped.
        TextView message = dialog.findViewById(android.R.id.message);
        if (msgGravity != -1 && message != null) {
            message.setGravity(msgGravity);
        }
    }

    public interface OnDialogListener {
        void dialogPositiveListener(View customView, DialogInterface dialogInterface, int which);

        void dialogNegativeListener(View customView, DialogInterface dialogInterface, int which);
    }
}
