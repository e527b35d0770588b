package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;

// An alert builder that remembers the dialog it created, so the caller can dismiss it.
public class CustomAlertDialog extends AlertDialog.Builder {
    private AlertDialog mDialog;

    public CustomAlertDialog(Activity activity) {
        super(activity);
    }

    @Override
    public AlertDialog create() {
        mDialog = super.create();
        return mDialog;
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
