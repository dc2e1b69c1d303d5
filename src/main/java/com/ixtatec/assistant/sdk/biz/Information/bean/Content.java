/*
 * Holders for the article-list reply: data, then contentInfos, then for each article its id,
 * title, icon, detail URL, update time and view count. There are no setters, so values arrive only
 * through deserialization or, for ad rows, through the FormatAd constructor.
 */
package com.ixtatec.assistant.sdk.biz.Information.bean;

import com.melvabex.fusionads.formats.FormatAd;

import java.util.List;

/**
 * Reply of /box/article/get_list: one page of articles. A ContentInfo built from a FormatAd is
 * the list's ad row; the ad is never part of the JSON.
 */
public class Content {
    private ContentData data;

    public ContentData getData() {
        return data;
    }

    public static class ContentData {
        private List<ContentInfo> contentInfos;

        public List<ContentInfo> getContentInfos() {
            return contentInfos;
        }
    }

    public static class ContentInfo {
        /**
         * transient keeps serializers such as Gson from reading or writing the ad.
         */
        private transient FormatAd nativeAd;
        private String contentId;
        private String contentTitle;
        private String contentIcon;
        private String contentDetailUrl;
        /**
         * updateTime and viewCount are kept as the strings received and are not parsed.
         */
        private String updateTime;
        private String viewCount;

        /**
         * The no-argument constructor is used for parsed article rows.
         */
        public ContentInfo() {
        }

        /**
         * An ad row has every content field null, and only getNativeAd returns a value.
         */
        public ContentInfo(FormatAd nativeAd) {
            this.nativeAd = nativeAd;
        }

        public FormatAd getNativeAd() {
            return nativeAd;
        }

        public String getContentId() {
            return contentId;
        }

        public String getContentTitle() {
            return contentTitle;
        }

        public String getContentIcon() {
            return contentIcon;
        }

        public String getContentDetailUrl() {
            return contentDetailUrl;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getViewCount() {
            return viewCount;
        }
    }
}
