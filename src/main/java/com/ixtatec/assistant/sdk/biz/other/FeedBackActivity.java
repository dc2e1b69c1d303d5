package com.ixtatec.assistant.sdk.biz.other;

import android.os.Bundle;

import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.sdk.R;

/**
 * The feedback page, at the feedback URL the server's config stored.
 */
public class FeedBackActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", getString(R.string.FeedBackActivity_str_title));
        getIntent().putExtra("requestUrl", AppPrefs.getFeedbackUrl());
        super.onCreate(savedInstanceState);
    }
}
