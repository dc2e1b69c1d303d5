/*
 * A tree of Android Parcelable value holders for a configuration response: ConfigBean wraps a
 * response code, a message and a ConfigData, and ConfigData bundles a Config of links, ids and
 * switches, a BackupRule of include and exclude path lists, and a Tips. Every type writes its
 * fields in writeToParcel and reads them back in its protected Parcel constructor in the same
 * sequence, and its static CREATOR is what Android calls to rebuild it. Nested objects travel
 * through writeParcelable and readParcelable, so one call on the root moves the whole tree. Apart
 * from the Parcel constructors, nothing shown sets a field, and the no-argument constructors leave
 * references null, ints 0 and booleans false.
 */
package com.ixtatec.assistant.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Root of the tree, parcelled as rc, msg, data in that sequence. msg has no getter but is still
 * written and read, so removing it from one side alone would shift data.
 */
public class ConfigBean implements Parcelable {

    /**
     * Handed out unchanged by getResponseCode; no value is checked or interpreted here.
     */
    private int rc;
    private String msg;
    private ConfigData data;


    /**
     * Holds one OptionInfo and two strings. Only option_info has a getter; qq_key and qq_group are
     * carried through the parcel but not read back by any accessor in this class.
     */
    public static class Tips implements Parcelable {

        private OptionInfo option_info;
        private String qq_key;
        private String qq_group;

        public OptionInfo getOptionInfo() {
            return option_info;
        }

        /**
         * Reads in the same sequence writeToParcel writes: option_info, qq_key, qq_group. A null
         * option_info written by writeParcelable comes back as null from readParcelable, and a
         * null string likewise comes back null.
         */
        protected Tips(Parcel in) {
            option_info = in.readParcelable(OptionInfo.class.getClassLoader());
            qq_key = in.readString();
            qq_group = in.readString();
        }

        /**
         * Leaves all three fields null; writing such an instance parcels null markers, which read
         * back as nulls.
         */
        public Tips() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(option_info, flags);
            dest.writeString(qq_key);
            dest.writeString(qq_group);
        }

        /**
         * Zero means the parcelled contents include no file descriptors; every type in this file
         * returns 0 for that reason.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android finds this public static field by its name when rebuilding a Tips from a parcel,
         * so removing or renaming it makes reading fail.
         */
        public static final Creator<Tips> CREATOR = new Creator<Tips>() {
            @Override
            public Tips createFromParcel(Parcel in) {
                return new Tips(in);
            }

            @Override
            public Tips[] newArray(int size) {
                // Returns an array of nulls of the requested size; the platform fills it.
                return new Tips[size];
            }
        };
    }

    /**
     * Rebuilds the envelope in write order. If writeToParcel gained a field before data without a
     * matching read here, readParcelable would treat those bytes as a class name and fail or
     * misread.
     */
    protected ConfigBean(Parcel in) {
        rc = in.readInt();
        msg = in.readString();
        // readParcelable takes the class name stored in the parcel and resolves it with this
        // loader, the one that loaded ConfigData, so the nested Config, BackupRule and Tips
        // classes are found through it too.
        data = in.readParcelable(ConfigData.class.getClassLoader());
    }

    public static final Creator<ConfigBean> CREATOR = new Creator<ConfigBean>() {
        @Override
        public ConfigBean createFromParcel(Parcel in) {
            return new ConfigBean(in);
        }

        @Override
        public ConfigBean[] newArray(int size) {
            return new ConfigBean[size];
        }
    };

    /**
     * Leaves rc at 0 and msg and data null.
     */
    public ConfigBean() {
    }

    /**
     * Returns rc exactly as parcelled; 0 when the bean came from the no-argument constructor.
     */
    public int getResponseCode() {
        return rc;
    }


    /**
     * May be null, both for a default-constructed bean and when a null data was parcelled, so
     * callers walking down to Config or BackupRule need a null check.
     */
    public ConfigData getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: an int, then a string, then the nested
        // ConfigData.
        dest.writeInt(rc);
        dest.writeString(msg);
        // flags are forwarded unchanged so nested objects see the same write context as the
        // parent.
        dest.writeParcelable(data, flags);
    }

    /**
     * Payload of the envelope, parcelled as config, suitRule, tips. Each of the three may
     * independently be null.
     */
    public static class ConfigData implements Parcelable {

        private Config config;
        private BackupRule suitRule;
        private Tips tips;

        /**
         * Each readParcelable reads the class name written by the matching writeParcelable, so
         * swapping two of these lines would make config try to read a BackupRule's bytes.
         */
        protected ConfigData(Parcel in) {
            config = in.readParcelable(Config.class.getClassLoader());
            suitRule = in.readParcelable(BackupRule.class.getClassLoader());
            tips = in.readParcelable(Tips.class.getClassLoader());
        }

        public static final Creator<ConfigData> CREATOR = new Creator<ConfigData>() {
            @Override
            public ConfigData createFromParcel(Parcel in) {
                return new ConfigData(in);
            }

            @Override
            public ConfigData[] newArray(int size) {
                return new ConfigData[size];
            }
        };

        public Config getConfig() {
            return config;
        }

        /**
         * Returns the BackupRule held in suitRule; its files give the include and exclude path
         * lists.
         */
        public BackupRule getSuitRule() {
            return suitRule;
        }

        /**
         * Same Tips type declared above in ConfigBean.
         */
        public ConfigBean.Tips getTips() {
            return tips;
        }

        public ConfigData() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in step with the Parcel constructor; the three nested writes each carry
            // their own class name and null marker.
            dest.writeParcelable(config, flags);
            dest.writeParcelable(suitRule, flags);
            dest.writeParcelable(tips, flags);
        }
    }

    /**
     * Flat set of links, ids and on/off flags. Read and write must list its parcelled fields in
     * the same sequence.
     */
    public static class Config implements Parcelable {
        private String privacyPolicyUrl;
        private String disclaimerUrl;
        private String fbPageUrl;
        private String contactEmail;
        private String fbPageId;
        private String aboutUsUrl;
        private String levelInstructionUrl;
        /**
         * Nested Parcelable, written and read mid-sequence, so its full byte run sits between
         * levelInstructionUrl and qqGroup.
         */
        private Share share;
        private String qqGroup;
        private String qqGroupKey;
        private String qqAppId;
        private String wechatAppId;
        /**
         * Booleans travel as single bytes, written 1 or 0 and read back as true for any nonzero
         * byte.
         */
        private boolean showContrib;
        private boolean showFiveStar;
        private boolean showSign;
        private boolean showLogin;
        private boolean showShare;
        private String ggDownloadUrl;
        private boolean showWeChatPay;
        private boolean showAlipay;
        private boolean showQQPay;
        private String appTopBanner;

        /**
         * Second nested Parcelable, placed between appTopBanner and notice in the parcel sequence.
         */
        private ConfigScript configScript;
        private String notice;
        private String helpUrl;
        private String appKey;
        private String appSecret;
        private String upgradeVersion;
        private String upgradeUrl;
        private String feedbackUrl;
        private String forumUrl;
        private String analyticsKey;
        private String analyticsChannel;
        private String websiteUrl;
        /**
         * The six ints from here on are stored and parcelled as raw numbers; no range or allowed
         * value is checked anywhere in this class.
         */
        private int launchMode;
        private int upgradeForce;
        private int upgradeType;
        private int analyticsState;
        private int analyticsInterval;
        private int tipState;
        private String originPackageName;
        private String originIcon;
        private String originChannel;


        /**
         * Reads the 43 fields strictly in writeToParcel order. As an example of the risk, if a
         * string were written after fbPageUrl but not read here, contactEmail would receive that
         * string, fbPageId would receive contactEmail, and every later read would be shifted by
         * one, with the byte and int reads misaligned.
         */
        protected Config(Parcel in) {
            privacyPolicyUrl = in.readString();
            disclaimerUrl = in.readString();
            fbPageUrl = in.readString();
            contactEmail = in.readString();
            fbPageId = in.readString();
            aboutUsUrl = in.readString();
            levelInstructionUrl = in.readString();
            // Returns null when writeToParcel wrote a null share.
            share = in.readParcelable(Share.class.getClassLoader());
            qqGroup = in.readString();
            qqGroupKey = in.readString();
            qqAppId = in.readString();
            wechatAppId = in.readString();
            // readByte() != 0 turns the written byte back into a boolean: 1 gives true, 0 gives
            // false.
            showContrib = in.readByte() != 0;
            showFiveStar = in.readByte() != 0;
            showSign = in.readByte() != 0;
            showLogin = in.readByte() != 0;
            showShare = in.readByte() != 0;
            ggDownloadUrl = in.readString();
            showWeChatPay = in.readByte() != 0;
            showAlipay = in.readByte() != 0;
            showQQPay = in.readByte() != 0;
            appTopBanner = in.readString();
            configScript = in.readParcelable(ConfigScript.class.getClassLoader());
            notice = in.readString();
            helpUrl = in.readString();
            appKey = in.readString();
            appSecret = in.readString();
            upgradeVersion = in.readString();
            upgradeUrl = in.readString();
            feedbackUrl = in.readString();
            forumUrl = in.readString();
            analyticsKey = in.readString();
            analyticsChannel = in.readString();
            websiteUrl = in.readString();
            // Integers are read after all strings and parcelables of the second group, matching
            // the block of writeInt calls.
            launchMode = in.readInt();
            upgradeForce = in.readInt();
            upgradeType = in.readInt();
            analyticsState = in.readInt();
            analyticsInterval = in.readInt();
            tipState = in.readInt();
            // Last three strings close the sequence; a field added after originChannel on both
            // sides leaves all earlier offsets unchanged.
            originPackageName = in.readString();
            originIcon = in.readString();
            originChannel = in.readString();
        }

        /**
         * Looked up by name when ConfigData reads its config, so it must stay public, static and
         * named CREATOR.
         */
        public static final Creator<Config> CREATOR = new Creator<Config>() {
            @Override
            public Config createFromParcel(Parcel in) {
                return new Config(in);
            }

            @Override
            public Config[] newArray(int size) {
                return new Config[size];
            }
        };

        /**
         * Null when the server-side data or a prior writer left configScript unset; no default
         * object is created.
         */
        public ConfigScript getConfigScript() {
            return configScript;
        }

        public String getQqAppId() {
            return qqAppId;
        }

        public String getWechatAppId() {
            return wechatAppId;
        }

        public boolean isShowWeChatPay() {
            return showWeChatPay;
        }

        /**
         * Leaves every string and nested object null, every switch false and every int 0.
         */
        public Config() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Returns the showAlipay flag as restored from its parcelled byte.
         */
        public boolean isShowAlipay() {
            return showAlipay;
        }

        public boolean isShowQQPay() {
            return showQQPay;
        }

        public String getAppTopBanner() {
            return appTopBanner;
        }

        public String getGgDownloadUrl() {
            return ggDownloadUrl;
        }

        public boolean isShowSign() {
            return showSign;
        }

        public boolean isShowShare() {
            return showShare;
        }

        public boolean isShowLogin() {
            return showLogin;
        }

        public String getDisclaimerUrl() {
            return disclaimerUrl;
        }

        public boolean isShowContrib() {
            return showContrib;
        }

        public boolean isShowFiveStar() {
            return showFiveStar;
        }

        public String getFbPageUrl() {
            return fbPageUrl;
        }

        public String getQqGroupKey() {
            return qqGroupKey;
        }

        public String getFbPageId() {
            return fbPageId;
        }

        public String getAboutUsUrl() {
            return aboutUsUrl;
        }

        public String getQqGroup() {
            return qqGroup;
        }

        public String getLevelInstructionUrl() {
            return levelInstructionUrl;
        }

        public Share getShare() {
            return share;
        }

        public String getNotice() {
            return notice;
        }

        public String getHelpUrl() {
            return helpUrl;
        }

        /**
         * Returns the contactEmail field; there is no separate service-contact field.
         */
        public String getServiceContact() {
            return contactEmail;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public String getUpgradeVersion() {
            return upgradeVersion;
        }

        public String getUpgradeUrl() {
            return upgradeUrl;
        }

        public String getFeedbackUrl() {
            return feedbackUrl;
        }

        public String getForumUrl() {
            return forumUrl;
        }

        public String getAnalyticsKey() {
            return analyticsKey;
        }

        public String getAnalyticsChannel() {
            return analyticsChannel;
        }

        public String getWebsiteUrl() {
            return websiteUrl;
        }

        /**
         * Raw launchMode value; callers decide what each number means.
         */
        public int getLaunchMode() {
            return launchMode;
        }

        /**
         * Raw upgradeForce int, 0 if never set.
         */
        public int getUpgradeForce() {
            return upgradeForce;
        }

        public int getUpgradeType() {
            return upgradeType;
        }

        public int getAnalyticsState() {
            return analyticsState;
        }

        public int getAnalyticsInterval() {
            return analyticsInterval;
        }

        /**
         * Raw tipState int, 0 if never set.
         */
        public int getTipState() {
            return tipState;
        }

        /**
         * Returns originPackageName as parcelled; null if none was written.
         */
        public String getOriginPackageName() {
            return originPackageName;
        }

        public String getOriginIcon() {
            return originIcon;
        }

        public String getOriginChannel() {
            return originChannel;
        }

        /**
         * Mirrors the Parcel constructor field for field. privacyPolicyUrl has no getter but is
         * still written to keep the layout.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(privacyPolicyUrl);
            dest.writeString(disclaimerUrl);
            dest.writeString(fbPageUrl);
            dest.writeString(contactEmail);
            dest.writeString(fbPageId);
            dest.writeString(aboutUsUrl);
            dest.writeString(levelInstructionUrl);
            dest.writeParcelable(share, flags);
            dest.writeString(qqGroup);
            dest.writeString(qqGroupKey);
            dest.writeString(qqAppId);
            dest.writeString(wechatAppId);
            // Each boolean is narrowed to one byte: true becomes 1 and false becomes 0, which the
            // Parcel constructor reads back with a nonzero test.
            dest.writeByte((byte) (showContrib ? 1 : 0));
            dest.writeByte((byte) (showFiveStar ? 1 : 0));
            dest.writeByte((byte) (showSign ? 1 : 0));
            dest.writeByte((byte) (showLogin ? 1 : 0));
            dest.writeByte((byte) (showShare ? 1 : 0));
            dest.writeString(ggDownloadUrl);
            dest.writeByte((byte) (showWeChatPay ? 1 : 0));
            dest.writeByte((byte) (showAlipay ? 1 : 0));
            dest.writeByte((byte) (showQQPay ? 1 : 0));
            dest.writeString(appTopBanner);
            // Written at the same point the Parcel constructor reads configScript, between
            // appTopBanner and notice.
            dest.writeParcelable(configScript, flags);
            dest.writeString(notice);
            dest.writeString(helpUrl);
            dest.writeString(appKey);
            dest.writeString(appSecret);
            dest.writeString(upgradeVersion);
            dest.writeString(upgradeUrl);
            dest.writeString(feedbackUrl);
            dest.writeString(forumUrl);
            dest.writeString(analyticsKey);
            dest.writeString(analyticsChannel);
            dest.writeString(websiteUrl);
            // The int block starts here and must match the Parcel constructor's readInt sequence
            // field for field.
            dest.writeInt(launchMode);
            dest.writeInt(upgradeForce);
            dest.writeInt(upgradeType);
            dest.writeInt(analyticsState);
            dest.writeInt(analyticsInterval);
            dest.writeInt(tipState);
            dest.writeString(originPackageName);
            dest.writeString(originIcon);
            dest.writeString(originChannel);
        }
    }

    /**
     * Five strings for sharing content, parcelled as url, iconUrl, title, bannerUrl, desc.
     */
    public static class Share implements Parcelable {

        private String url;
        private String iconUrl;
        private String title;
        private String bannerUrl;
        private String desc;

        /**
         * Reads the five strings in write order; a null string written comes back null.
         */
        protected Share(Parcel in) {
            url = in.readString();
            iconUrl = in.readString();
            title = in.readString();
            bannerUrl = in.readString();
            desc = in.readString();
        }

        /**
         * Leaves all five strings null.
         */
        public Share() {
        }

        public String getUrl() {
            return url;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getDesc() {
            return desc;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Sequence must equal the Parcel constructor's reads; the five fields are all strings,
            // so a swap would not fail but would silently exchange values.
            dest.writeString(url);
            dest.writeString(iconUrl);
            dest.writeString(title);
            dest.writeString(bannerUrl);
            dest.writeString(desc);
        }

        /**
         * Used when Config rebuilds its share field.
         */
        public static final Creator<Share> CREATOR = new Creator<Share>() {
            @Override
            public Share createFromParcel(Parcel in) {
                return new Share(in);
            }

            @Override
            public Share[] newArray(int size) {
                return new Share[size];
            }
        };
    }


    /**
     * A title and a description, parcelled in that order; reached through Tips.getOptionInfo.
     */
    public static class OptionInfo implements Parcelable {

        private String title;
        private String desc;

        /**
         * Both reads are strings, so a reordering would swap title and desc without any error.
         */
        protected OptionInfo(Parcel in) {
            title = in.readString();
            desc = in.readString();
        }

        public static final Creator<OptionInfo> CREATOR = new Creator<OptionInfo>() {
            @Override
            public OptionInfo createFromParcel(Parcel in) {
                return new OptionInfo(in);
            }

            @Override
            public OptionInfo[] newArray(int size) {
                return new OptionInfo[size];
            }
        };

        /**
         * Leaves title and desc null.
         */
        public OptionInfo() {
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(desc);
        }
    }

    /**
     * Parcelled as int, string, string, int: scriptCode, scriptUrl, key, state.
     */
    public static class ConfigScript implements Parcelable{

        private int scriptCode;
        private String scriptUrl;
        private String key;
        private int state;

        public ConfigScript() {
        }

        /**
         * Mirrors writeToParcel; the two ints frame the two strings, so inserting a field on only
         * one side would misread everything after it.
         */
        protected ConfigScript(Parcel in) {
            scriptCode = in.readInt();
            scriptUrl = in.readString();
            key = in.readString();
            state = in.readInt();
        }

        /**
         * Returns scriptCode as parcelled; 0 for a default instance.
         */
        public int getScriptCode() {
            return scriptCode;
        }

        public String getScriptUrl() {
            return scriptUrl;
        }

        public String getKey() {
            return key;
        }

        /**
         * Raw state int; no allowed values are checked here.
         */
        public int getState() {
            return state;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must stay int, string, string, int to match the Parcel constructor.
            dest.writeInt(scriptCode);
            dest.writeString(scriptUrl);
            dest.writeString(key);
            dest.writeInt(state);
        }

        public static final Creator<ConfigScript> CREATOR = new Creator<ConfigScript>() {
            @Override
            public ConfigScript createFromParcel(Parcel in) {
                return new ConfigScript(in);
            }

            @Override
            public ConfigScript[] newArray(int size) {
                return new ConfigScript[size];
            }
        };
    }

    /**
     * Same shape as BackupRule.BackupFiles but built from its own nested DataData, SdcardData and
     * SdcardRoot classes, which are different types from the same-named classes in BackupRule. It
     * has no getters, so its contents are only carried through parcels.
     */
    public static class BackupFileInfo implements Parcelable {
        private DataData data;
        /**
         * Fields are declared data, sdcardRoot, sdcardData, but parcelled data, sdcardData,
         * sdcardRoot; only the parcel sequence in the constructor and writeToParcel has to agree.
         */
        private SdcardRoot sdcardRoot;
        private SdcardData sdcardData;

        protected BackupFileInfo(Parcel in) {
            data = in.readParcelable(DataData.class.getClassLoader());
            // sdcardData is read before sdcardRoot, matching writeToParcel rather than the
            // declaration order.
            sdcardData = in.readParcelable(SdcardData.class.getClassLoader());
            sdcardRoot = in.readParcelable(SdcardRoot.class.getClassLoader());
        }

        /**
         * Rebuilds the container through its protected Parcel constructor.
         */
        public static final Creator<BackupFileInfo> CREATOR = new Creator<BackupFileInfo>() {
            @Override
            public BackupFileInfo createFromParcel(Parcel in) {
                return new BackupFileInfo(in);
            }

            @Override
            public BackupFileInfo[] newArray(int size) {
                return new BackupFileInfo[size];
            }
        };

        public BackupFileInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The class name each writeParcelable records is the BackupFileInfo nested type, so
            // these bytes can only be read back into BackupFileInfo's nested classes.
            dest.writeParcelable(data, flags);
            dest.writeParcelable(sdcardData, flags);
            dest.writeParcelable(sdcardRoot, flags);
        }

        /**
         * Include and exclude path lists; no getters, so values stay inside the object once
         * restored.
         */
        public static class SdcardRoot implements Parcelable {
            private List<String> include;
            private List<String> exclude;

            public SdcardRoot() {
            }

            protected SdcardRoot(Parcel in) {
                // createStringArrayList returns null when a null list was written and an empty
                // list when an empty one was, so null and empty stay distinct.
                include = in.createStringArrayList();
                exclude = in.createStringArrayList();
            }

            public static final Creator<SdcardRoot> CREATOR = new Creator<SdcardRoot>() {
                @Override
                public SdcardRoot createFromParcel(Parcel in) {
                    return new SdcardRoot(in);
                }

                @Override
                public SdcardRoot[] newArray(int size) {
                    return new SdcardRoot[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // writeStringList writes the size and then each string; the two lists must be read
                // back in this same include-then-exclude order.
                dest.writeStringList(include);
                dest.writeStringList(exclude);
            }
        }

        /**
         * Declares only the Parcel constructor, unlike the sibling DataData and SdcardRoot, so no
         * empty instance can be made with a no-argument call.
         */
        public static class SdcardData implements Parcelable {
            private List<String> include;
            private List<String> exclude;

            protected SdcardData(Parcel in) {
                // include then exclude, matching writeToParcel.
                include = in.createStringArrayList();
                exclude = in.createStringArrayList();
            }

            public static final Creator<SdcardData> CREATOR = new Creator<SdcardData>() {
                @Override
                public SdcardData createFromParcel(Parcel in) {
                    return new SdcardData(in);
                }

                @Override
                public SdcardData[] newArray(int size) {
                    return new SdcardData[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeStringList(include);
                dest.writeStringList(exclude);
            }
        }

        /**
         * Third include and exclude pair in BackupFileInfo, same layout as the other two.
         */
        public static class DataData implements Parcelable {
            private List<String> include;
            private List<String> exclude;

            public DataData() {
            }

            protected DataData(Parcel in) {
                // Lists come back as new ArrayLists created from the parcel; a null written list
                // gives null.
                include = in.createStringArrayList();
                exclude = in.createStringArrayList();
            }

            public static final Creator<DataData> CREATOR = new Creator<DataData>() {
                @Override
                public DataData createFromParcel(Parcel in) {
                    return new DataData(in);
                }

                @Override
                public DataData[] newArray(int size) {
                    return new DataData[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Writes include then exclude, the order its Parcel constructor reads them back.
                dest.writeStringList(include);
                dest.writeStringList(exclude);
            }
        }
    }

    /**
     * Wraps one BackupFiles; reached from ConfigData.getSuitRule.
     */
    public static class BackupRule implements Parcelable {

        private BackupFiles files;

        protected BackupRule(Parcel in) {
            // Null when files was null at write time, so getFiles can return null.
            files = in.readParcelable(BackupFiles.class.getClassLoader());
        }

        public static final Creator<BackupRule> CREATOR = new Creator<BackupRule>() {
            @Override
            public BackupRule createFromParcel(Parcel in) {
                return new BackupRule(in);
            }

            @Override
            public BackupRule[] newArray(int size) {
                return new BackupRule[size];
            }
        };

        public BackupRule() {
        }

        /**
         * Returns the nested BackupFiles, or null if none was parcelled.
         */
        public BackupFiles getFiles() {
            return files;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(files, flags);
        }

        /**
         * Groups the three path-rule objects, parcelled as data, sdcardData, sdcardRoot.
         */
        public static class BackupFiles implements Parcelable {

            private DataData data;
            private SdcardData sdcardData;
            private SdcardRoot sdcardRoot;

            protected BackupFiles(Parcel in) {
                // Inside BackupRule, DataData, SdcardData and SdcardRoot name BackupRule's own
                // nested classes, not those of BackupFileInfo.
                data = in.readParcelable(DataData.class.getClassLoader());
                sdcardData = in.readParcelable(SdcardData.class.getClassLoader());
                sdcardRoot = in.readParcelable(SdcardRoot.class.getClassLoader());
            }

            public static final Creator<BackupFiles> CREATOR = new Creator<BackupFiles>() {
                @Override
                public BackupFiles createFromParcel(Parcel in) {
                    return new BackupFiles(in);
                }

                @Override
                public BackupFiles[] newArray(int size) {
                    return new BackupFiles[size];
                }
            };

            public BackupFiles() {
            }

            /**
             * Returns the DataData object held by this rule, null if absent.
             */
            public DataData getData() {
                return data;
            }

            public SdcardData getSdcardData() {
                return sdcardData;
            }

            public SdcardRoot getSdcardRoot() {
                return sdcardRoot;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Order must match the Parcel constructor; each call records the nested class name
                // before its lists.
                dest.writeParcelable(data, flags);
                dest.writeParcelable(sdcardData, flags);
                dest.writeParcelable(sdcardRoot, flags);
            }
        }

        /**
         * Include and exclude lists for the SdcardRoot rule, with getters, parcelled include
         * first.
         */
        public static class SdcardRoot implements Parcelable {
            private List<String> include;
            private List<String> exclude;

            public SdcardRoot() {
            }

            protected SdcardRoot(Parcel in) {
                // Null lists were written as null and come back null; empty lists come back empty.
                include = in.createStringArrayList();
                exclude = in.createStringArrayList();
            }

            public static final Creator<SdcardRoot> CREATOR = new Creator<SdcardRoot>() {
                @Override
                public SdcardRoot createFromParcel(Parcel in) {
                    return new SdcardRoot(in);
                }

                @Override
                public SdcardRoot[] newArray(int size) {
                    return new SdcardRoot[size];
                }
            };

            /**
             * Returns the stored list itself, so changes made through it alter this object's list
             * and anything later parcelled from it.
             */
            public List<String> getInclude() {
                return include;
            }

            /**
             * Same reference semantics as getInclude; null when no list was parcelled.
             */
            public List<String> getExclude() {
                return exclude;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeStringList(include);
                dest.writeStringList(exclude);
            }
        }

        /**
         * Declares only the Parcel constructor, so it has no empty instance from a no-argument
         * call.
         */
        public static class SdcardData implements Parcelable {
            private List<String> include;
            private List<String> exclude;

            protected SdcardData(Parcel in) {
                // include then exclude, matching writeToParcel below.
                include = in.createStringArrayList();
                exclude = in.createStringArrayList();
            }

            public static final Creator<SdcardData> CREATOR = new Creator<SdcardData>() {
                @Override
                public SdcardData createFromParcel(Parcel in) {
                    return new SdcardData(in);
                }

                @Override
                public SdcardData[] newArray(int size) {
                    return new SdcardData[size];
                }
            };

            /**
             * Returns the stored include list directly, possibly null.
             */
            public List<String> getInclude() {
                return include;
            }

            public List<String> getExclude() {
                return exclude;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeStringList(include);
                dest.writeStringList(exclude);
            }
        }

        /**
         * Include and exclude lists for the DataData rule, with getters that hand out the stored
         * lists.
         */
        public static class DataData implements Parcelable {
            private List<String> include;
            private List<String> exclude;

            public DataData() {
            }

            protected DataData(Parcel in) {
                // Each list is rebuilt from its written size and strings; a null written list
                // yields null.
                include = in.createStringArrayList();
                exclude = in.createStringArrayList();
            }

            public static final Creator<DataData> CREATOR = new Creator<DataData>() {
                @Override
                public DataData createFromParcel(Parcel in) {
                    return new DataData(in);
                }

                @Override
                public DataData[] newArray(int size) {
                    return new DataData[size];
                }
            };

            /**
             * Returns the stored include list, possibly null; callers should check before
             * iterating.
             */
            public List<String> getInclude() {
                return include;
            }

            public List<String> getExclude() {
                return exclude;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Writes include before exclude, the order the Parcel constructor reads them.
                dest.writeStringList(include);
                dest.writeStringList(exclude);
            }
        }
    }
}
