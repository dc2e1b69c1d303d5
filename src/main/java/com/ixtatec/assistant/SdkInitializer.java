package com.ixtatec.assistant;

import android.content.Context;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.tauth.Tencent;

/**
 * Set-up of the third-party SDKs with the app ids the server's config stored: at app start, and
 * again when the config brings new ids.
 */
public class SdkInitializer {

    public static void init(Context context) {
        ThirdPartyApis.wxApi = WXAPIFactory.createWXAPI(context, AppPrefs.getWechatAppId());
        ThirdPartyApis.wxApi.registerApp(AppPrefs.getWechatAppId());
        ThirdPartyApis.tencent = Tencent.createInstance(AppPrefs.getQqAppId(), context);
        ThirdPartyApis.qqOpenApi = OpenApiFactory.getInstance(context, AppPrefs.getQqAppId());
        ShareHelper.wxApi = ThirdPartyApis.wxApi;
        ShareHelper.tencentApi = ThirdPartyApis.tencent;
    }
}
