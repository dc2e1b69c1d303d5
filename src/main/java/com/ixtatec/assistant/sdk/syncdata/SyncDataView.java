/*
 * Lists the file names of the items to move, one per line, and reports the user's choice to the
 * ActionCallback set on it. Confirm sends a bundle naming the package, and cancel calls onCancel.
 */
package com.ixtatec.assistant.sdk.syncdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.R;

import java.util.List;

/**
 * Asks whether the listed save files may move into the sandbox copy of the game.
 */
public class SyncDataView extends LinearLayout {

    public interface ActionCallback {
        /**
         * The bundle's "auth" is the package whose data the user agreed to move.
         */
        void onConfirm(Bundle bundle);

        void onCancel();
    }

    private ActionCallback callback;

    public SyncDataView(Activity activity, final List<SyncDataHelper.SyncItem> items) {
        super(activity);
        inflate(activity, R.layout.sync_data_view, this);
        StringBuilder names = new StringBuilder();
        for (SyncDataHelper.SyncItem item : items) {
            // Only names are listed, so files of the same name in different folders show as
            // repeated lines; trim then drops the newline after the last one.
            names.append(item.source.getName()).append('\n');
        }
        ((TextView) findViewById(R.id.sync_data_list)).setText(names.toString().trim());
        findViewById(R.id.sync_data_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Every item from one querySyncData call shares its package, so the first stands
                // for all. The list passed in must not be empty for this to work.
                bundle.putString("auth", items.get(0).packageName);
                callback.onConfirm(bundle);
            }
        });
        findViewById(R.id.sync_data_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setActionCallback has to be called before the user can tap, since neither button
                // checks for a missing callback.
                callback.onCancel();
            }
        });
    }

    public void setActionCallback(ActionCallback callback) {
        this.callback = callback;
    }
}
