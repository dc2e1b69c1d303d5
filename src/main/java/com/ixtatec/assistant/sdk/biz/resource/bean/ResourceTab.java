/*
 * Holds the parsed tab reply, read only through getters: a reply code and a list of tabs, each
 * with its type, title and click URL.
 */
package com.ixtatec.assistant.sdk.biz.resource.bean;

import java.util.List;

/**
 * Reply of /box/material/get_tab_new: the resource tab's pages (type 2 articles, 3 videos, others
 * by their clickUrl).
 */
public class ResourceTab {
    private int rc;
    private ResourceTabs data;

    public int getRc() {
        return rc;
    }

    public ResourceTabs getData() {
        return data;
    }

    public static class ResourceTabs {
        private List<Tabs> materialTab;

        public List<Tabs> getMaterialTab() {
            return materialTab;
        }

        public static class Tabs {
            private int type;
            private String title;
            private String clickUrl;

            public int getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getClickUrl() {
                return clickUrl;
            }
        }
    }
}
