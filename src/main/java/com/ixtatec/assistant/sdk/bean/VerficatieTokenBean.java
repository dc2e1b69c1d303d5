package com.ixtatec.assistant.sdk.bean;

/**
 * The token check's reply; rc 10001 means the token is no longer valid.
 */
public class VerficatieTokenBean {
    private int rc;
    private String msg;

    public int getRc() {
        return rc;
    }
}
