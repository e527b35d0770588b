/*
 * Holds at most one indeterminate progress dialog: showing a new one dismisses the held one first,
 * and dismiss clears the reference.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressUtil {
    private static ProgressDialog sDialog;

    public static void showTipSupportCancelable(Activity activity, String msg, boolean cancelable) {
        dismiss();
        sDialog = ProgressDialog.show(activity, null, msg, true, cancelable);
    }

    public static void dismiss() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }
}
