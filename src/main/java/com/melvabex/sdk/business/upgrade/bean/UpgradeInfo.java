/*
 * Carries an upgrade-check reply: a result code, a message and a nested Data block with the newest
 * version's code, name, download URL, description and enforce value, plus a flag the caller sets
 * that is never read from the reply.
 */
package com.melvabex.sdk.business.upgrade.bean;

/**
 * The upgrade info reply. showVersionMsg is the caller's wish, not part of the reply.
 */
public class UpgradeInfo {
    public static final int UNFORCE = 0;

    private int rc;
    private String msg;
    private Data data;
    /**
     * transient keeps this flag out of Java serialization and out of Gson's default field mapping,
     * so a reply parsed by Gson starts with it false.
     */
    private transient boolean showVersionMsg;

    public Data getData() {
        return data;
    }

    public boolean isShowVersionMsg() {
        return showVersionMsg;
    }

    public void setShowVersionMsg(boolean showVersionMsg) {
        this.showVersionMsg = showVersionMsg;
    }

    public static class Data {
        private int enforce;
        private int latestVerCode;
        private String latestVerName;
        private String latestUrl;
        private String latestDes;

        public int getEnforce() {
            return enforce;
        }

        public int getLatestVerCode() {
            return latestVerCode;
        }

        public String getLatestVerName() {
            return latestVerName;
        }

        public String getLatestUrl() {
            return latestUrl;
        }

        public String getLatestDes() {
            return latestDes;
        }
    }
}
