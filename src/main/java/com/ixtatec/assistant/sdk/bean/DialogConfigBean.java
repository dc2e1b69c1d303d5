package com.ixtatec.assistant.sdk.bean;

import java.util.List;

/**
 * The dialog message config: one entry per page id, -100 being the default.
 */
public class DialogConfigBean {
    private List<DialogListBean> config;

    public List<DialogListBean> getConfig() {
        return config;
    }

    public static class DialogListBean {
        private int pageId;

        public int getPageId() {
            return pageId;
        }
    }
}
