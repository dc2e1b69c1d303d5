/*
 * Loads native ads through the GDT SDK and converts each into a FormatAd with format 2. loadAd
 * creates a NativeAD with the app id kept from the constructor and the placement from the
 * arguments, then posts a request for five ads to the main thread. As in the Baidu loader,
 * successes and failures both go through successCallback. The first converted ad is returned with
 * the whole list as its children.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.formats.AdType;
import com.melvabex.fusionads.formats.FormatAd;

import java.util.ArrayList;
import java.util.List;

public class GdtAdLoader implements AdLoader<FormatAd> {

    private static final String TAG = GdtAdLoader.class.getSimpleName();

	private final String unitId;
	private Handler mainHandler;

	public GdtAdLoader(Context context, String unitId) {
		mainHandler = new Handler(Looper.getMainLooper());
		this.unitId = unitId;
	}

	private AdType toAdType(NativeADDataRef ref) {
	    // isAPP decides between app-install and content.
	    if (ref.isAPP()) {
            return AdType.AppInstall;
        } else {
            return AdType.Content;
        }
	}

	private FormatAd toAdBeans(List<NativeADDataRef> list) {
		List<FormatAd> adBeans = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			NativeADDataRef ref = list.get(i);
            FormatAd.Builder adBeanBuilder = new FormatAd.Builder().setFormat(2)
                    .setAdType(toAdType(ref)).setData(ref)
                    .setTitle(ref.getTitle()).setDescription(ref.getDesc())
                    .setIconUrl(ref.getIconUrl());
			// Parse failures are logged and leave that URI unset without dropping the ad.
			try {
				adBeanBuilder.setTargetUri(Uri.parse(ref.getIconUrl()));
			} catch (Exception e) {
                Logger.debug("fusionads", Log.getStackTraceString(e));
            }
			try {
				adBeanBuilder.setImageUri(Uri.parse(ref.getImgUrl()));
			} catch (Exception e) {
                Logger.debug("fusionads", Log.getStackTraceString(e));
            }
			adBeans.add(adBeanBuilder.build());

		}
		// Requires a non-empty list; the head ad's children include itself.
		adBeans.get(0).setChildren(adBeans);
		return adBeans.get(0);
	}

	@Override
	public void loadAd(final Context context, final Bundle args, final SuccessCallback<FormatAd> successCallback,
			final FailureCallback<FormatAd> failureCallback) {
        String placementId = args.getString("key_gdt_unit");
		final NativeAD nativeAd = new NativeAD(context.getApplicationContext(), unitId, placementId,new NativeAD.NativeAdListener() {

			@Override
			public void onNoAD(int errorCode) {
				if (successCallback != null) {
					// No-ad errors carry the SDK's numeric code in the message and 30000 as the
					// exception code.
					successCallback.onAdFailed(args, new AdException("gdt load ad error code :" + errorCode, 30000));
				}
			}

			@Override
			public void onADLoaded(List<NativeADDataRef> list) {
				if (list == null || list.isEmpty()) {
					if (successCallback != null) {
						successCallback.onAdFailed(args, new AdException("fb ad error unknown reasion",
                                30000));
					}
				} else {
					if (successCallback != null) {
						successCallback.onAdLoaded(args, toAdBeans(list));
					}
				}
			}

			// Per-ad errors and status changes are not acted on.
			@Override
			public void onADError(NativeADDataRef ref, int code) {

			}

			@Override
			public void onADStatusChanged(NativeADDataRef ref) {

			}
		});
		new com.baidu.mobad.feeds.d.a().a(1).a();
		// Uses the SDK's default policy for confirming app downloads.
		nativeAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Requests five ads; posted to the main looper so the call runs on the UI thread.
				nativeAd.loadAD(5);
			}
		});
	}

}
