/*
 * Base screen whose single progress dialog is created on first use, reused by showLoading and
 * hideLoading, and paired with an empty onLoginChanged hook.
 */
package com.ixtatec.assistant.sdk;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
    private ProgressDialog loadingDialog;

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // The dialog cannot be cancelled, so the back key does not close it; only hideLoading
            // does.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing if the dialog was never created or is not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Called after the account changed; screens that show login state refresh here.
     */
    protected void onLoginChanged() {
    }
}
