package com.melvabex.ggpay.domesticpay;

import com.ixtatec.assistant.sdk.R;

/**
 * The app resources the pay screen uses, by the names it gives them.
 */
public class PayResources {
    public static class string {
        public static final int verifyingOrder = R.string.pay_verifying_order;
        public static final int creatingOrder = R.string.pay_creating_order;
        public static final int payFailed = R.string.pay_failed;
    }
}
