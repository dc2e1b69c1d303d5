package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GDT native ad loader. It asks no network: loadAD answers on the main thread
 * with the asked number of plain app ads titled after the placement id, or with no ad (code 501)
 * when the placement id is empty.
 */
public class NativeAD {
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(501);
                    return;
                }
                List<NativeADDataRef> ads = new ArrayList<>();
                for (int i = 1; i <= count; i++) {
                    ads.add(new NativeADDataRef(posId + " " + i));
                }
                listener.onADLoaded(ads);
            }
        });
    }

    public interface NativeAdListener {
        void onNoAD(int errorCode);

        void onADLoaded(List<NativeADDataRef> ads);

        void onADError(NativeADDataRef ad, int errorCode);

        void onADStatusChanged(NativeADDataRef ad);
    }
}
