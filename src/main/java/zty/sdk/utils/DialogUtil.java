/*
 * Keeps at most one ProgressDialog in a static field: each show first closes the previous dialog,
 * and closeProgressDialog dismisses it and clears the field.
 */
package zty.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 请求中的进度框，只在Activity上显示
 */
public class DialogUtil {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message, long delay,
                                          DialogInterface.OnCancelListener cancelListener) {
        // A non-Activity context returns before the old dialog is closed, so an earlier dialog
        // stays on screen.
        if (!(context instanceof Activity)) {
            return;
        }
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // The dialog can be cancelled only when a listener is given, so back cannot dismiss a
        // dialog nobody handles.
        progressDialog.setCancelable(cancelListener != null);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
