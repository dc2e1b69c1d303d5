package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu native ad loader. It asks no network: a request answers on the main
 * thread with three plain app ads titled after the placement id, or with an error when the
 * placement id is empty.
 */
public class a {
    private final String placementId;
    private final a_2 listener;

    public a(Context context, String placementId, a_2 listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void a(d parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    listener.a(NativeErrorCode.LOAD_AD_FAILED);
                    return;
                }
                List<NativeResponse> ads = new ArrayList<>();
                for (int i = 1; i <= 3; i++) {
                    ads.add(new NativeResponse(placementId + " " + i, "com.example.ad" + i));
                }
                listener.a(ads);
            }
        });
    }

    public interface a_2 {
        void a(NativeErrorCode code);

        void a(List<NativeResponse> ads);
    }
}
