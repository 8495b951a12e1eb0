package com.brinonex.tool;

import android.app.ProgressDialog;
import android.content.Context;

import com.brinonex.drivercustomer.R;

/**
 * LoadingView is a class which handles showing and hiding a loading dialog.
 */
public class LoadingView {

    public static ProgressDialog progDailog;

    /**
     *  Creates a simple loading dialog with a default message
     */
    public static void showLoading(Context ctx) {
        // Only one dialog exists at a time; while one is showing, later calls do nothing, even
        // with another context or message.
        if (progDailog == null) {
            progDailog = ProgressDialog.show(ctx, null, ctx.getString(R.string.loading));
        }
    }

    /**
     *  Creates a loading dialog
     *
     * @param message passed in message for the dialog
     */
    public static void showLoading(Context ctx, String message) {
        if (progDailog == null) {
            progDailog = ProgressDialog.show(ctx, null, message);
        }
    }

    /**
     *  Hides the loading dialog
     */
    public static void hideLoading() {
        if (progDailog != null) {
            progDailog.dismiss();
            // Cleared so the next showLoading call creates a new dialog.
            progDailog = null;
        }
    }


}
