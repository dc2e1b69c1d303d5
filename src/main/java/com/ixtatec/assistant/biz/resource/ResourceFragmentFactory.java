package com.ixtatec.assistant.biz.resource;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.text.TextUtils;

/**
 * Pages of the resource tab for tab types other than articles (2) and videos (3): a tab with a
 * clickUrl shows that web page; without one there is no page (null).
 */
public class ResourceFragmentFactory {

    public static Fragment create(int type, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("requestUrl", url);
        Fragment fragment = new WebPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static class WebPageFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            WebView webView = new WebView(getActivity());
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(getArguments().getString("requestUrl"));
            return webView;
        }
    }
}
