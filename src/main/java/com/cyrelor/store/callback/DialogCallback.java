/*
 * Adds a loading dialog around a request. onBefore shows the dialog when the request starts, and
 * onAfter, which runs after either success or failure, closes it. All other handling is left to
 * CommonCallback and the subclass.
 */
package com.cyrelor.store.callback;

import android.app.Activity;
import android.app.Dialog;

import com.cyrelor.store.manager.DialogFactory;
import com.lzy.okgo.request.BaseRequest;

/**
 * CommonCallback that shows a modal loading dialog on the given screen while the request runs.
 */
public abstract class DialogCallback extends CommonCallback {

    private Activity context;
    private String loadingText;
    private Dialog loadingDialog;

    public DialogCallback(Activity context) {
        this(context, null);
    }

    public DialogCallback(Activity context, String loadingText) {
        super(context);
        this.context = context;
        this.loadingText = loadingText;
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        // No dialog is shown for a missing or finishing screen, because showing a window for a
        // closing activity fails. onAfter then finds nothing to close.
        if (context != null && !context.isFinishing()) {
            loadingDialog = DialogFactory.createLoadingDialog(context, loadingText);
            loadingDialog.show();
        }
    }

    @Override
    public void onAfter(String result, Exception e) {
        super.onAfter(result, e);
        // Dismissed here rather than in onSuccess, which some callers override without super.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
