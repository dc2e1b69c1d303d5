/*
 * Loads native ads through the Baidu feeds SDK and converts each response into a FormatAd with
 * format 1. The constructor sets up the SDK through BaiduSdkInitializer, which acts only once per
 * process. loadAd builds the native ad object with the unit from the arguments and posts the
 * request to the main thread. Both results and failures are reported through successCallback, and
 * failureCallback is not called. The first converted ad is returned, carrying the whole converted
 * list as its children.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.formats.AdType;
import com.melvabex.fusionads.formats.FormatAd;

import java.util.ArrayList;
import java.util.List;

public class BaiduAdLoader implements AdLoader<FormatAd> {

    private static final String TAG = BaiduAdLoader.class.getSimpleName();

    private Handler mainHandler;

    public BaiduAdLoader(Context context, String unitId) {
        mainHandler = new Handler(Looper.getMainLooper());
        BaiduSdkInitializer.init(context, unitId);
    }

    private AdType toAdType(NativeResponse response) {
        // An empty h() value marks a content ad
        if (TextUtils.isEmpty(response.h())) {
            return AdType.Content;
        } else {
            return AdType.AppInstall;
        }
    }

    /**
     * Needs a non-empty list, since it reads index 0; loadAd calls it only after checking for null
     * or empty.
     */
    private FormatAd toAdBeans(List<NativeResponse> list) {
        List<FormatAd> adBeans = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            NativeResponse response = list.get(i);
            FormatAd.Builder adBeanBuilder = new FormatAd.Builder().setFormat(1)
                    .setAdType(toAdType(response)).setData(response)
                    .setTitle(response.a()).setDescription(response.b()).setBody(response.e())
                    .setPlacementId(response.h()).setIconUrl(response.c());
            // Each URI is parsed in its own try, so a failure leaves only that field unset and the
            // ad is still built.
            try {
                adBeanBuilder.setTargetUri(Uri.parse(response.c()));
            } catch (Exception e) {
                Logger.debug("fusionads", Log.getStackTraceString(e));
            }
            try {
                adBeanBuilder.setImageUri(Uri.parse(response.d()));
            } catch (Exception e) {
                Logger.debug("fusionads", Log.getStackTraceString(e));
            }
            adBeans.add(adBeanBuilder.build());

        }
        // The head ad's children include itself, so a list of three gives a head whose children
        // are all three ads.
        adBeans.get(0).setChildren(adBeans);
        return adBeans.get(0);
    }

    @Override
    public void loadAd(final Context context, final Bundle args, final SuccessCallback<FormatAd> successCallback,
                       final FailureCallback<FormatAd> failureCallback) {
        // Reads the placement from the "key_baidu_unit" argument; args must not be null.
        String placementId = args.getString("key_baidu_unit");
        final com.baidu.mobad.feeds.a nativeAd = new com.baidu.mobad.feeds.a(context.getApplicationContext(), placementId,
                new com.baidu.mobad.feeds.a.a_2() {
                    @Override
                    public void a(NativeErrorCode code) {
                        if (successCallback != null) {
                            // Failures use 30000 as the exception code and the SDK error code's
                            // name as the message.
                            successCallback.onAdFailed(args, new AdException(code.name(), 30000));
                        }
                    }

                    @Override
                    public void a(java.util.List<NativeResponse> list) {
                        if (list == null || list.size() == 0) {
                            if (successCallback != null) {
                                successCallback.onAdFailed(args, new AdException("fb ad error unknown reasion", 30000));
                            }
                        } else {
                            if (successCallback != null) {
                                successCallback.onAdLoaded(args, toAdBeans(list));
                            }
                        }
                    }
                });
        final com.baidu.mobad.feeds.d requestParameters = new com.baidu.mobad.feeds.d.a()
                .a(1)
                .a();
        // Posted to the main looper, so the SDK request runs on the UI thread whatever thread
        // called loadAd.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                nativeAd.a(requestParameters);
            }
        });
    }

}
