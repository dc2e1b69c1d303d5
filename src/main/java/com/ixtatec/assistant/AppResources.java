/*
 * Maps string resource ids from the sdk's R class onto short field names under StringResources.
 * Shared helpers can then refer to confirm, cancel, the upgrade notice and the QQ or WeChat share
 * and pay messages without the App_ prefixed ids.
 */
package com.ixtatec.assistant;

import com.ixtatec.assistant.sdk.R;

/**
 * Resource ids under the names the shared helpers use.
 */
public class AppResources {
    /**
     * Each field holds the id of the R.string entry it names, read when the class is first used.
     */
    public static class StringResources {
        public static final int confirm = R.string.App_confirm;
        public static final int cancel = R.string.App_cancel;
        public static final int alreadyLatest = R.string.App_already_latest;
        public static final int qq_share_not_available = R.string.App_qq_share_not_available;
        public static final int wechat_share_not_available = R.string.App_wechat_share_not_available;
        public static final int qq_pay_not_available = R.string.App_qq_pay_not_available;
        public static final int wechat_pay_not_available = R.string.App_wechat_pay_not_available;
    }
}
