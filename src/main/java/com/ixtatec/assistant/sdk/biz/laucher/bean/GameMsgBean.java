/*
 * Holders for the versions reply: data holds game_list, each item with url, icon, title and
 * ver_code, and vidoeCourse with its image and URL. There are no setters, so values come only from
 * deserialization.
 */
package com.ixtatec.assistant.sdk.biz.laucher.bean;

import java.util.List;

/**
 * The reply of /box/game/get_versions: the game's versions and its teaching video.
 */
public class GameMsgBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Names such as game_list and vidoeCourse are used as they stand.
         */
        private List<GameListBean> game_list;
        private VidoeCourseBean vidoeCourse;

        public List<GameListBean> getGame_list() {
            return game_list;
        }

        public VidoeCourseBean getVidoeCourse() {
            return vidoeCourse;
        }

        public static class GameListBean {
            private String url;
            private String icon;
            private String title;
            /**
             * A plain int, so a missing value reads as 0.
             */
            private int ver_code;

            public String getUrl() {
                return url;
            }

            public String getIcon() {
                return icon;
            }

            public String getTitle() {
                return title;
            }

            public int getVer_code() {
                return ver_code;
            }
        }

        public static class VidoeCourseBean {
            private String courseImage;
            private String courseUrl;

            public String getCourseImage() {
                return courseImage;
            }

            public String getCourseUrl() {
                return courseUrl;
            }
        }
    }
}
