package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK's request base: what IWXAPI.sendReq takes.
 */
public abstract class BaseReq {
    public String transaction;

    /** Writes the request into the extras handed to WeChat. */
    public void toBundle(Bundle bundle) {
        bundle.putString("transaction", transaction);
    }
}
