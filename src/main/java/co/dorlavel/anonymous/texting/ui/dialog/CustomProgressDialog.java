package co.dorlavel.anonymous.texting.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal progress dialog for the whole app. Showing a new one first hides the one still open.
 */
public class CustomProgressDialog {

    private static ProgressDialog mProgressDialog;

    public static void showProgressBar(Context context, boolean cancelable, String message) {
        hideProgressBar();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public static void hideProgressBar() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
