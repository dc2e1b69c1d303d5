package com.tencent.mobileqq.openpay.data.pay;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the QQ wallet SDK's pay request.
 */
public class PayApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    /**
     * The fields QQ needs to take the request: all but the public account ones, and a time.
     */
    public boolean checkParams() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(serialNumber) && !TextUtils.isEmpty(callbackScheme)
                && !TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(nonce) && !TextUtils.isEmpty(bargainorId)
                && !TextUtils.isEmpty(sig) && !TextUtils.isEmpty(sigType) && timeStamp > 0;
    }

    public void toBundle(Bundle bundle) {
        bundle.putString("appId", appId);
        bundle.putString("serialNumber", serialNumber);
        bundle.putString("callbackScheme", callbackScheme);
        bundle.putString("tokenId", tokenId);
        bundle.putString("nonce", nonce);
        bundle.putLong("timeStamp", timeStamp);
        bundle.putString("bargainorId", bargainorId);
        bundle.putString("sig", sig);
        bundle.putString("sigType", sigType);
    }
}
