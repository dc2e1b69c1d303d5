/*
 * Contribute form. onClick checks the trimmed message, packs it with the contact into a Bundle,
 * shows the loading dialog and restarts a ContributeLoader. onLoadFinished hides the dialog and
 * finishes the activity only on rc 0; any other reply shows the failure toast.
 */
package com.ixtatec.assistant.sdk.biz.other;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixtatec.assistant.ContributeLoader;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.widgets.ToastUtil;

import org.json.JSONObject;

/**
 * The contribute form: a message and a contact, sent by ContributeLoader. An empty message is
 * refused before anything is sent.
 */
public class ContributeActivity extends BaseActivity implements View.OnClickListener {
    private EditText messageEdit, contactEdit;

    /**
     * A single callbacks object per activity keeps its hashCode, and so the loader id, the same on
     * every submit.
     */
    private LoaderManager.LoaderCallbacks<String> contributeCallbacks = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new ContributeLoader(ContributeActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String result) {
            hideLoading();
            try {
                // A missing rc reads as -1 and counts as failure; a null or non-JSON result
                // throws, is caught, and also ends in the failure toast.
                if (new JSONObject(result).optInt("rc", -1) == 0) {
                    ToastUtil.show(R.string.ContributeActivity_str_sent);
                    // The return skips the failure toast below.
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ToastUtil.show(R.string.ContributeActivity_str_failed);
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contribute_activity);
        messageEdit = (EditText) findViewById(R.id.edtId_message);
        contactEdit = (EditText) findViewById(R.id.edtId_contact);
        findViewById(R.id.btnId_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The message is trimmed, so a message of only whitespace counts as empty.
        String message = messageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            ToastUtil.show(R.string.ContributeActivity_str_empty);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        // The contact may be empty; only the message is required.
        bundle.putString("contacts", contactEdit.getText().toString().trim());
        showLoading();
        // restartLoader drops any earlier load under the same id, so each tap sends the form
        // again.
        getSupportLoaderManager().restartLoader(contributeCallbacks.hashCode(), bundle, contributeCallbacks);
    }
}
