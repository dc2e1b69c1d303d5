package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's share request: a message sent to a chat (scene 0) or to
 * Moments (scene 1).
 */
public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;

        public WXMediaMessage message;
        public int scene;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("scene", scene);
            bundle.putString("title", message.title);
            bundle.putString("description", message.description);
            bundle.putByteArray("thumbData", message.thumbData);
            if (message.mediaObject instanceof WXWebpageObject) {
                bundle.putString("webpageUrl", ((WXWebpageObject) message.mediaObject).webpageUrl);
            }
        }
    }
}
