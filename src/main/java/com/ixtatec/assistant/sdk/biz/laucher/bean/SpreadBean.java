/*
 * Holders for the recommended-apps reply: rc, then data, then spreadList, each entry with title,
 * icon, image, play URL, package name and download URL. The setters let the list be replaced after
 * parsing, and let install be filled in per entry on the device.
 */
package com.ixtatec.assistant.sdk.biz.laucher.bean;

import java.util.List;

/**
 * The reply of /box/launcher/get_list: the recommended apps. install is set on the device.
 */
public class SpreadBean {
    /**
     * The reply's result code, kept as an int.
     */
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<SpreadListBean> spreadList;

        public List<SpreadListBean> getSpreadList() {
            return spreadList;
        }

        /**
         * Allows the parsed list to be swapped, for example for a filtered copy.
         */
        public void setSpreadList(List<SpreadListBean> spreadList) {
            this.spreadList = spreadList;
        }

        public static class SpreadListBean {
            private String spreadTitle;
            private String spreadIcon;
            private String spreadImage;
            private String spreadPlayUrl;
            private String spreadPkgName;
            private String spreadDownloadUrl;
            /**
             * A plain boolean, so it reads false until setInstall is called.
             */
            private boolean install;

            public String getSpreadTitle() {
                return spreadTitle;
            }

            public String getSpreadIcon() {
                return spreadIcon;
            }

            public String getSpreadImage() {
                return spreadImage;
            }

            public String getSpreadPlayUrl() {
                return spreadPlayUrl;
            }

            public String getSpreadPkgName() {
                return spreadPkgName;
            }

            public String getSpreadDownloadUrl() {
                return spreadDownloadUrl;
            }

            public boolean isInstall() {
                return install;
            }

            public void setInstall(boolean install) {
                this.install = install;
            }
        }
    }
}
