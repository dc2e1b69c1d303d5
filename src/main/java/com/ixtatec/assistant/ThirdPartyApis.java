package com.ixtatec.assistant;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.tauth.Tencent;

/**
 * The third-party SDK handles, set by SdkInitializer.
 */
public class ThirdPartyApis {
    public static IWXAPI wxApi;
    public static Tencent tencent;
    public static IOpenApi qqOpenApi;
}
