/*
 * Holds one parsed page of the video list: a reply code, and a data object with the next page's
 * path and the videos. Each video carries an id, title, image, URL, two counts and the like flag.
 * The like flag and like count are the only fields with setters, so they are the only ones code
 * can change after parsing.
 */
package com.ixtatec.assistant.sdk.biz.video.bean;

import java.util.List;

/**
 * Reply of /box/video/get_list: one page of videos and the path of the next page ("" at the end).
 */
public class VideoListBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String nextPageUrl;
        private List<VideoList> videoList;

        public String getNextPageUrl() {
            return nextPageUrl;
        }

        public List<VideoList> getVideoList() {
            return videoList;
        }

        public static class VideoList {
            private int videoId;
            private String videoTitle;
            private String videoImage;
            private String videoUrl;
            /**
             * Both counts are strings, so changing likeCount after a like means parsing the old
             * value and writing back a new string.
             */
            private String playCount;
            private String likeCount;
            private boolean like;

            public int getVideoId() {
                return videoId;
            }

            public String getVideoTitle() {
                return videoTitle;
            }

            public String getVideoImage() {
                return videoImage;
            }

            public String getVideoUrl() {
                return videoUrl;
            }

            public String getPlayCount() {
                return playCount;
            }

            public String getLikeCount() {
                return likeCount;
            }

            public void setLikeCount(String likeCount) {
                this.likeCount = likeCount;
            }

            public boolean isLike() {
                return like;
            }

            public void setLike(boolean like) {
                this.like = like;
            }
        }
    }
}
