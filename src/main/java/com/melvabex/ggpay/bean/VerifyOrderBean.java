/*
 * Holds the parsed reply of the order-verification request; PayActivity treats an rc of 0 as
 * verified.
 */
package com.melvabex.ggpay.bean;

import java.io.Serializable;

public class VerifyOrderBean implements Serializable {

    private String msg;

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
    }

    private int rc;
}
