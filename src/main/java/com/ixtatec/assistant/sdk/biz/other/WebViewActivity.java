/*
 * Loads the URL from the "requestUrl" extra under the text of the "title" extra. start builds that
 * intent, and subclasses such as FeedBackActivity set the same extras on their own intent before
 * calling super.onCreate.
 */
package com.ixtatec.assistant.sdk.biz.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;

/**
 * Shows a web page in the app, under its title.
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("requestUrl", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        ((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra("title"));
        webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("requestUrl"));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and only leaves the screen when there is no page to go
        // back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
