package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.fusionads.AdException;

/**
 * One ad SDK: loads the ad named in args and answers through the success callback.
 */
public interface AdLoader<T> {

    void loadAd(Context context, Bundle args, SuccessCallback<T> successCallback, FailureCallback<T> failureCallback);

    interface SuccessCallback<T> {
        void onAdLoaded(Bundle args, T ad);

        void onAdFailed(Bundle args, AdException e);
    }

    interface FailureCallback<T> {
    }
}
