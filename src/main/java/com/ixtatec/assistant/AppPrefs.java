/*
 * Keeps app settings and server-supplied values in one private SharedPreferences file that init
 * opens and a static field shares with every accessor. Most strings pass through DesCipher on the
 * way in and out, so the file holds Base64 ciphertext. Flags, numbers and four strings (order id,
 * selected game package, box games config and script URL) are stored as given. Methods that touch
 * the file first check that init has run, and otherwise return a default or drop the write. Two
 * setters also push their flag into a live component, and the disclaimer marker is a directory in
 * the files folder rather than a preference.
 */
package com.ixtatec.assistant;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.download.DownloadController;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.bean.DialogConfigBean;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class AppPrefs {
    /**
     * Null until init runs. Every method that reads or writes the file checks it, so calls made
     * earlier return that method's default (null, false, 0, or true for isFirstLauncher) and
     * writes are skipped without an error.
     */
    private static SharedPreferences preferences;

    /**
     * These strings are the names under which values sit in the file. Changing one leaves values
     * saved under the old name unreachable through these accessors. The share values are stored
     * encrypted, so the file never holds them as plain text.
     */
    private static final String KEY_SHARE_BANNER_URL = "sharebannerurl";
    private static final String KEY_SHARE_ICON = "shareIcon";
    private static final String KEY_SHARE_TITLE = "shareTitle";
    private static final String KEY_SHARE_DESC = "shareDesc";
    private static final String KEY_SHARE_URL = "shareurl";

    private static final String KEY_LEVEL_INSTRUCTION_URL = "levelInstructionUrl";
    private static final String KEY_APP_TOP_BANNER = "appTopBanner";
    private static final String KEY_APP_DIALOG_MESSAGE_JSON = "appDialogMessageJson";
    private static final String KEY_APP_CONFIG = "appConfig";
    /**
     * Names a directory inside the app's files folder, not a preference. isDisclaimerShown and
     * createDisclaimerMarker use it as a marker that works without init.
     */
    private static final String KEY_APP_IS_SHOW_DISCLAIMER_DIR = "isShowDisclaimer";

    private static final String KEY_ACCOUNT_NAME = "accountName";
    private static final String KEY_APP_TOKEN = "token";
    private static final String KEY_QQ_APP_ID = "qqAppId";
    private static final String KEY_WECHAT_APP_ID = "wechatAppId";

    /**
     * Read with a default of true, so until something writes this key every launch counts as the
     * first.
     */
    private static final String KEY_FIRST_LAUNCHER = "FirstLuancher";
    private static final String KEY_SHOW_WECHAT_PAY = "showWeChatPay";


    private static final String KEY_SHOW_ALIPAY = "showAlipay";
    private static final String KEY_SHOW_QQ_PAY = "showQQPay";
    private static final String KEY_SHOW_SHARE = "ShowShare";


    private static final String KEY_SHOW_LOGIN = "ShowLogin";

    /**
     * Written by setHideImage, which also copies the flag into CacheStore.
     */
    private static final String KEY_HIDE_IMG = "234GHideImage";

    /**
     * Written by setDownloadOnlyWifi, which also hands the flag to DownloadController.
     */
    private static final String KEY_DOWNLOAD_ONLY_WIFI = "downloadOnlyWifi";

    private static final String KEY_GG_DOWNLOAD_URL = "ggDownloadUrl";

    private static final String KEY_QQ_GROUP = "QQGroup";
    private static final String KEY_QQ_GROUP_KEY = "qqGroupKey";

    private static final String KEY_FB_PAGE_ID = "fbPageId";

    private static final String KEY_ABOUT_US_URL = "AboutUsUrl";
    private static final String KEY_FACEBOOK_PAGE = "FaceBookPage";

    private static final String KEY_DISCLAIMER = "Disclaimer";

    private static final String KEY_CAN_GOOD_RATE = "CanGoodRate";

    private static final String KEY_BACKUP_RULE = "BackupRule";

    /**
     * Holds the encrypted install id that getOrCreateLocUUID creates on first use.
     */
    private static final String KEY_LOC_UUID = "locUUID";

    private static final String KEY_BOX_GAMES_CONFIG = "boxGamesConfig";

    private static final String KEY_SELECT_GAME_PKG_NAME = "SelectGamePkgName";

    private static final String KEY_BOX_GAME_DOWNLOAD_URL = "boxGameDownloadUrl";

    private static final String KEY_SCRIPT_URL = "scriptUrl";
    private static final String KEY_SCRIPT_VER_CODE = "scriptVerCode";
    private static final String KEY_SAVE_SCRIPT_VER_CODE = "SaveScriptVerCode";

    private static final String KEY_EXIT_GAME_TIME = "exitGameTime";

    private static final String KEY_BUY_TRY = "isBuyTry";

    private static final String KEY_SHOW_SIGN = "ShowSign";

    private static final String KEY_DATA_TRANSFER_DIALOG = "isShowDataTransfer";
    /**
     * Only a prefix: a file path is appended to it, so each path gets its own timestamp entry.
     */
    private static final String KEY_DATA_TRANSFER_TIME = "data_transfer_time_";

    private static final String KEY_SCORE = "score";
    private static final String KEY_FLOAT_WINDOW_TITLE = "floatWindowTitle";
    private static final String KEY_FLOAT_WINDOW_DESC = "floatWindowDesc";



    private static final String KEY_FIRST_SHOW_START_FRAGMENT = "FirstShowStartFragment";

    private static final String KEY_MOD_DIALOG_CONFIG = "modDialogConfig";


    private static final String KEY_HAS_CONTRIBUTE = "contribute";




    private static final String KEY_BETA_USER = "beta_user";

    private static final String KEY_CLICK_TRAIL_ALL_MOD = "ClickTrailAllMod";

    private static final String KEY_START_TRAIL_ALL_MOD = "StartTrailAllMod";

    private static final String KEY_SYSTEM_FLOAT_WINDOW = "SystemFloatWindow";

    private static final String KEY_ORDER_ID = "orderId";

    private static final String KEY_FEEDBACK_URL = "feedbackUrl";
    private static final String KEY_NOTICE = "notice";
    private static final String KEY_HELP_URL = "helpUrl";
    private static final String KEY_SERVICE_CONTACT = "serviceContact";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_APP_SECRET = "appSecret";
    private static final String KEY_SCRIPT_KEY = "scriptKey";
    private static final String KEY_SCRIPT_STATE = "scriptState";
    private static final String KEY_UPGRADE_VERSION = "upgradeVersion";
    private static final String KEY_UPGRADE_URL = "upgradeUrl";
    private static final String KEY_FORUM_URL = "forumUrl";
    private static final String KEY_ANALYTICS_KEY = "analyticsKey";
    private static final String KEY_ANALYTICS_CHANNEL = "analyticsChannel";
    private static final String KEY_WEBSITE_URL = "websiteUrl";
    private static final String KEY_LAUNCH_MODE = "launchMode";
    private static final String KEY_UPGRADE_FORCE = "upgradeForce";
    private static final String KEY_UPGRADE_TYPE = "upgradeType";
    private static final String KEY_ANALYTICS_STATE = "analyticsState";
    private static final String KEY_ANALYTICS_INTERVAL = "analyticsInterval";
    private static final String KEY_TIP_STATE = "tipState";
    private static final String KEY_ORIGIN_PACKAGE_NAME = "originPackageName";
    private static final String KEY_ORIGIN_ICON = "originIcon";
    private static final String KEY_ORIGIN_CHANNEL = "originChannel";



    /**
     * Returns null before init, when the key was never written, or when decryption fails, because
     * DesCipher.decrypt passes null through and returns null on errors. The other encrypted
     * getters follow the same pattern, so a null from any of them can mean any of these three.
     */
    public static String getShareIcon() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_SHARE_ICON, null)) : null;
    }

    public static void setLocUUID(String uuid) {
        // Encrypts before storing. A null argument, or an encryption error that makes
        // DesCipher.encrypt return null, puts null, which SharedPreferences treats as removing the
        // key. apply() changes the in-memory copy at once and writes to disk in the background, so
        // a read right after already sees the new value.
        if (preferences != null) {
            preferences.edit().putString(KEY_LOC_UUID, DesCipher.encrypt(BoxApplication.getAppContext(), uuid)).apply();
        }
    }

    public static String getShareTitle() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_SHARE_TITLE, null)) : null;
    }

    public static void setBoxGameDownloadUrl(String url) {
        if (preferences != null) {
            preferences.edit().putString(KEY_BOX_GAME_DOWNLOAD_URL, DesCipher.encrypt(BoxApplication.getAppContext(), url)).apply();
        }
    }

    public static String getBoxGameDownloadUrl() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_BOX_GAME_DOWNLOAD_URL, null)) : null;
    }

    /**
     * Stored as plain text, unlike most string values here. getOrderId therefore reads it back
     * without DesCipher, and a null argument simply removes the key.
     */
    public static void setOrderId(String orderId) {
        if (preferences != null) {
            preferences.edit().putString(KEY_ORDER_ID, orderId).apply();
        }
    }

    /**
     * False until markDataTransferShown has run once; no method in this class writes false back.
     */
    public static boolean isShowDataTransfer() {
        return preferences != null && preferences.getBoolean(KEY_DATA_TRANSFER_DIALOG, false);
    }

    public static void markDataTransferShown() {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_DATA_TRANSFER_DIALOG, true).apply();
        }
    }

    /**
     * Stored as given, without DesCipher, like the box games config and script URL set below.
     */
    public static void setSelectGamePkgName(String pkgName) {
        if (preferences != null) {
            preferences.edit().putString(KEY_SELECT_GAME_PKG_NAME, pkgName).apply();
        }
    }

    public static void setBoxGamesConfig(String config) {
        if (preferences != null) {
            preferences.edit().putString(KEY_BOX_GAMES_CONFIG, config).apply();
        }
    }

    public static boolean isBuyTry() {
        return preferences != null && preferences.getBoolean(KEY_BUY_TRY, false);
    }

    public static void setScriptUrl(String scriptUrl) {
        if (preferences != null) {
            preferences.edit().putString(KEY_SCRIPT_URL, scriptUrl).apply();
        }
    }

    /**
     * The only flag that reads true both before init and when unset. A fresh install therefore
     * counts as a first launch until setFirstLauncher(false) has been stored.
     */
    public static boolean isFirstLauncher() {
        return preferences == null || preferences.getBoolean(KEY_FIRST_LAUNCHER, true);
    }

    public static String getAppTopBanner() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_APP_TOP_BANNER, null)) : null;
    }

    /**
     * Decrypts the dialog list JSON that getDialogByPageId parses on every call.
     */
    public static String getAppDialogMessageJson() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_APP_DIALOG_MESSAGE_JSON, null)) : null;
    }

    public static String getModDialogConfig() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_MOD_DIALOG_CONFIG, null)) : null;
    }

    public static String getAppConfig() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_APP_CONFIG, null)) : null;
    }

    /**
     * Returns an empty string before init rather than null. A stored value that fails to decrypt
     * comes back as null, so either form means no usable id.
     */
    public static String getLocUUID() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_LOC_UUID, "")) : "";
    }

    /**
     * Returns the stored id, or, when none can be read, creates a random UUID, stores it encrypted
     * and returns it. Before init the new id cannot be stored, so each such call returns a
     * different UUID. After init, later calls read back the stored one.
     */
    public static String getOrCreateLocUUID() {
        String uuid;
        // TextUtils.isEmpty catches both the empty string returned before init and the null
        // returned for an unset or undecryptable value.
        if (TextUtils.isEmpty(getLocUUID())) {
            uuid = UUID.randomUUID().toString();
            setLocUUID(uuid);
        } else {
            uuid = getLocUUID();
        }
        return uuid;
    }



    public static boolean isBetaUser() {
        return preferences != null && preferences.getBoolean(KEY_BETA_USER, false);
    }

    /**
     * Returns the order id as stored, with no decryption, or null before init or when none was
     * set.
     */
    public static String getOrderId() {
        return preferences != null ? preferences.getString(KEY_ORDER_ID, null) : null;
    }

    public static String getBoxGamesConfig() {
        return preferences != null ? preferences.getString(KEY_BOX_GAMES_CONFIG, null) : null;
    }

    public static String getScriptUrl() {
        return preferences != null ? preferences.getString(KEY_SCRIPT_URL, null) : null;
    }

    public static int getScriptVerCode() {
        return preferences != null ? preferences.getInt(KEY_SCRIPT_VER_CODE, 1) : 1;
    }

    /**
     * Defaults to 0, while getScriptVerCode defaults to 1. With nothing stored the two codes
     * therefore differ until setSaveScriptVerCode stores the same number.
     */
    public static int getSaveScriptVerCode() {
        return preferences != null ? preferences.getInt(KEY_SAVE_SCRIPT_VER_CODE, 0) : 0;
    }

    /**
     * 0 means no exit time has been stored, both before init and on a fresh install.
     */
    public static long getExitGameTime() {
        return preferences != null ? preferences.getLong(KEY_EXIT_GAME_TIME, 0) : 0;
    }

    public static void setScore(int score) {
        if (preferences != null) {
            preferences.edit().putInt(KEY_SCORE, score).apply();
        }
    }

    public static void setExitGameTime(long time) {
        if (preferences != null) {
            preferences.edit().putLong(KEY_EXIT_GAME_TIME, time).apply();
        }
    }

    /**
     * Must run before the preference accessors, or they fall back to defaults and drop writes. It
     * uses the application context, so the static field never keeps an activity alive, and
     * MODE_PRIVATE keeps the "boxsp" file private to this app. A second call gets the same file
     * again.
     */
    public static void init(Application application) {
        preferences = application.getApplicationContext().getSharedPreferences("boxsp", Context.MODE_PRIVATE);
    }

    /**
     * Encrypted like the dialog and config strings; getBackupRule decrypts it with the same fixed
     * key.
     */
    public static void setBackupRule(String rule) {
        if (preferences != null) {
            preferences.edit().putString(KEY_BACKUP_RULE, DesCipher.encrypt(BoxApplication.getAppContext(), rule)).apply();
        }
    }

    public static void setNotice(String notice) {
        if (preferences != null) {
            preferences.edit().putString(KEY_NOTICE, DesCipher.encrypt(BoxApplication.getAppContext(), notice)).apply();
        }
    }

    public static void setHelpUrl(String helpUrl) {
        if (preferences != null) {
            preferences.edit().putString(KEY_HELP_URL, DesCipher.encrypt(BoxApplication.getAppContext(), helpUrl)).apply();
        }
    }

    public static void setServiceContact(String serviceContact) {
        if (preferences != null) {
            preferences.edit().putString(KEY_SERVICE_CONTACT, DesCipher.encrypt(BoxApplication.getAppContext(), serviceContact)).apply();
        }
    }

    public static void setAppKey(String appKey) {
        if (preferences != null) {
            preferences.edit().putString(KEY_APP_KEY, DesCipher.encrypt(BoxApplication.getAppContext(), appKey)).apply();
        }
    }

    public static void setAppSecret(String appSecret) {
        if (preferences != null) {
            preferences.edit().putString(KEY_APP_SECRET, DesCipher.encrypt(BoxApplication.getAppContext(), appSecret)).apply();
        }
    }

    public static String getBackupRule() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_BACKUP_RULE, null)) : null;
    }

    public static void setClickTrailAllMod(boolean clickTrailAllMod) {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_CLICK_TRAIL_ALL_MOD, clickTrailAllMod).apply();
        }
    }

    /**
     * Works before init because it checks the files folder, not the preferences. It only tests
     * that something of that name exists, so a plain file there counts as shown just as the marker
     * directory does.
     */
    public static boolean isDisclaimerShown(Context context) {
        return new File(context.getFilesDir(), KEY_APP_IS_SHOW_DISCLAIMER_DIR).exists();
    }


    /**
     * Decrypts and parses the stored dialog JSON on every call, then returns the entry for pageId,
     * else the entry with page id -100, else null. Nothing is cached, so a newer
     * setAppDialogMessageJson takes effect at the next call.
     */
    public static DialogConfigBean.DialogListBean getDialogByPageId(int pageId) {
        DialogConfigBean.DialogListBean dialogListBeanTarget = null;
        try {
            DialogConfigBean dialogConfigBean = JsonParser.fromJson(AppPrefs.getAppDialogMessageJson(), DialogConfigBean.class);
            List<DialogConfigBean.DialogListBean> dialogListBeans = dialogConfigBean.getConfig();

            // The loop does not stop at a match, so when several entries share the page id the
            // last one wins.
            for (DialogConfigBean.DialogListBean dialogListBean : dialogListBeans) {
                if (dialogListBean.getPageId() == pageId) {
                    dialogListBeanTarget = dialogListBean;
                }
            }

            // fall back to the default dialog
            if (dialogListBeanTarget == null) {
                // Again the last matching entry wins if -100 appears more than once.
                for (DialogConfigBean.DialogListBean dialogListBean : dialogListBeans) {
                    if (dialogListBean.getPageId() == -100) {
                        dialogListBeanTarget = dialogListBean;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure lands here, such as an unparsable string, a null parse result or a null
            // list from getConfig. The method then returns null, or an entry already chosen before
            // the failure.
            e.printStackTrace();
        }
        return dialogListBeanTarget;
    }

    public static void setAboutUsUrl(String aboutUsUrl) {
        if (preferences != null) {
            preferences.edit().putString(KEY_ABOUT_US_URL, DesCipher.encrypt(BoxApplication.getAppContext(), aboutUsUrl)).apply();
        }
    }

    public static void setStartTrailAllMod(boolean startTrailAllMod) {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_START_TRAIL_ALL_MOD, startTrailAllMod).apply();
        }
    }

    public static boolean isClickTrailAllMod() {
        return preferences != null && preferences.getBoolean(KEY_CLICK_TRAIL_ALL_MOD, false);
    }

    /**
     * mkdirs returns false both when creation fails and when the directory already exists. A false
     * result therefore does not mean the marker is missing; isDisclaimerShown is the check to use.
     */
    public static boolean createDisclaimerMarker(Context context) {
        return new File(context.getFilesDir(), KEY_APP_IS_SHOW_DISCLAIMER_DIR).mkdirs();
    }

    public static void setScriptVerCode(int scriptVerCode) {
        if (preferences != null) {
            preferences.edit().putInt(KEY_SCRIPT_VER_CODE, scriptVerCode).apply();
        }
    }

    public static void setDisclaimer(String disclaimer) {
        if (preferences != null) {
            preferences.edit().putString(KEY_DISCLAIMER, DesCipher.encrypt(BoxApplication.getAppContext(), disclaimer)).apply();
        }
    }

    public static void setFirstShowStartFragment(boolean firstShowStartFragment) {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_FIRST_SHOW_START_FRAGMENT, firstShowStartFragment).apply();
        }
    }

    public static boolean isSystemFloatWindow() {
        return preferences != null && preferences.getBoolean(KEY_SYSTEM_FLOAT_WINDOW, false);
    }

    public static void setSaveScriptVerCode(int scriptVerCode) {
        if (preferences != null) {
            preferences.edit().putInt(KEY_SAVE_SCRIPT_VER_CODE, scriptVerCode).apply();
        }
    }

    public static void setFaceBookPage(String faceBookPage) {
        if (preferences != null) {
            preferences.edit().putString(KEY_FACEBOOK_PAGE, DesCipher.encrypt(BoxApplication.getAppContext(), faceBookPage)).apply();
        }
    }

    public static void setCanGoodRate(boolean canGoodRate) {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_CAN_GOOD_RATE, canGoodRate).apply();
        }
    }

    /**
     * Unlike isFirstLauncher this defaults to false, so it is true only after
     * setFirstShowStartFragment(true) has been stored.
     */
    public static boolean isFirstShowStartFragment() {
        return preferences != null && preferences.getBoolean(KEY_FIRST_SHOW_START_FRAGMENT, false);
    }

    public static void setFeedbackUrl(String feedbackUrl) {
        if (preferences != null) {
            preferences.edit().putString(KEY_FEEDBACK_URL, DesCipher.encrypt(BoxApplication.getAppContext(), feedbackUrl)).apply();
        }
    }

    public static String getFeedbackUrl() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_FEEDBACK_URL, null)) : null;
    }

    public static String getAboutUsUrl() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_ABOUT_US_URL, null)) : null;
    }

    public static void setFbPageId(String fbPageId) {
        if (preferences != null) {
            preferences.edit().putString(KEY_FB_PAGE_ID, DesCipher.encrypt(BoxApplication.getAppContext(), fbPageId)).apply();
        }
    }

    /**
     * Stores the flag isContribute reads; ConfigLoader writes it from the config's contribution
     * switch on each load.
     */
    public static void setContribute(boolean contribute) {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_HAS_CONTRIBUTE, contribute).apply();
        }
    }

    /**
     * ConfigLoader stores config.getDisclaimerUrl() under this key, so the decrypted value is
     * whatever that field held.
     */
    public static String getDisclaimer() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_DISCLAIMER, null)) : null;
    }

    public static void setQqAppId(String qqAppId) {
        if (preferences != null) {
            preferences.edit().putString(KEY_QQ_APP_ID, DesCipher.encrypt(BoxApplication.getAppContext(), qqAppId)).apply();
        }
    }

    public static void setShowSign(boolean showSign) {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_SHOW_SIGN, showSign).apply();
        }
    }

    /**
     * ConfigLoader writes the page value and fbPageId together, and only when both are non-empty,
     * so these two stay paired.
     */
    public static String getFaceBookPage() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_FACEBOOK_PAGE, null)) : null;
    }

    public static void setWechatAppId(String wechatAppId) {
        if (preferences != null) {
            preferences.edit().putString(KEY_WECHAT_APP_ID, DesCipher.encrypt(BoxApplication.getAppContext(), wechatAppId)).apply();
        }
    }

    public static void setShowLogin(boolean showLogin) {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_SHOW_LOGIN, showLogin).apply();
        }
    }

    public static String getFbPageId() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_FB_PAGE_ID, null)) : null;
    }

    public static void setQqGroup(String qqGroup) {
        if (preferences != null) {
            preferences.edit().putString(KEY_QQ_GROUP, DesCipher.encrypt(BoxApplication.getAppContext(), qqGroup)).apply();
        }
    }

    /**
     * The pay, share, login and sign switches are overwritten by ConfigLoader on each load that
     * carries a config, so a value set locally lasts only until the next such load.
     */
    public static void setShowWeChatPay(boolean showWeChatPay) {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_SHOW_WECHAT_PAY, showWeChatPay).apply();
        }
    }

    /**
     * ConfigLoader reads this and getWechatAppId before and after saving a new config to decide
     * whether to run SdkInitializer again.
     */
    public static String getQqAppId() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_QQ_APP_ID, null)) : null;
    }

    public static String getWechatAppId() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_WECHAT_APP_ID, null)) : null;
    }

    public static void setGgDownloadUrl(String ggDownloadUrl) {
        if (preferences != null) {
            preferences.edit().putString(KEY_GG_DOWNLOAD_URL, DesCipher.encrypt(BoxApplication.getAppContext(), ggDownloadUrl)).apply();
        }
    }

    public static void setShowAlipay(boolean showAlipay) {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_SHOW_ALIPAY, showAlipay).apply();
        }
    }

    public static String getQqGroup() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_QQ_GROUP, null)) : null;
    }

    public static void setQqGroupKey(String qqGroupKey) {
        if (preferences != null) {
            preferences.edit().putString(KEY_QQ_GROUP_KEY, DesCipher.encrypt(BoxApplication.getAppContext(), qqGroupKey)).apply();
        }
    }

    public static void setShowQQPay(boolean showQQPay) {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_SHOW_QQ_PAY, showQQPay).apply();
        }
    }

    public static String getGgDownloadUrl() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_GG_DOWNLOAD_URL, null)) : null;
    }

    public static void setFloatWindowTitle(String floatWindowTitle) {
        if (preferences != null) {
            preferences.edit().putString(KEY_FLOAT_WINDOW_TITLE, DesCipher.encrypt(BoxApplication.getAppContext(), floatWindowTitle)).apply();
        }
    }

    public static void setShowShare(boolean showShare) {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_SHOW_SHARE, showShare).apply();
        }
    }

    public static String getQqGroupKey() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_QQ_GROUP_KEY, null)) : null;
    }

    public static void setFloatWindowDesc(String floatWindowDesc) {
        if (preferences != null) {
            preferences.edit().putString(KEY_FLOAT_WINDOW_DESC, DesCipher.encrypt(BoxApplication.getAppContext(), floatWindowDesc)).apply();
        }
    }

    public static void setHideImage(boolean hideImage) {
        // CacheStore is updated before the null check. The in-memory setting therefore changes
        // even before init, when the value is not persisted and isHideImage still reports false.
        CacheStore.setHideImage(hideImage);
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_HIDE_IMG, hideImage).apply();
        }
    }

    public static void setShareDesc(String shareDesc) {
        if (preferences != null) {
            preferences.edit().putString(KEY_SHARE_DESC, DesCipher.encrypt(BoxApplication.getAppContext(), shareDesc)).apply();
        }
    }

    public static void setDownloadOnlyWifi(boolean downloadOnlyWifi) {
        // As in setHideImage, the download controller gets the flag even when init has not run and
        // the preference write is skipped.
        DownloadController.getInstance().setDownloadOnlyWifi(downloadOnlyWifi);
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_DOWNLOAD_ONLY_WIFI, downloadOnlyWifi).apply();
        }
    }

    public static boolean isContribute() {
        return preferences != null && preferences.getBoolean(KEY_HAS_CONTRIBUTE, false);
    }

    public static void setAccountName(String accountName) {
        if (preferences != null) {
            preferences.edit().putString(KEY_ACCOUNT_NAME, DesCipher.encrypt(BoxApplication.getAppContext(), accountName)).apply();
        }
    }

    public static void setFirstLauncher(boolean isFirstLauncher) {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_FIRST_LAUNCHER, isFirstLauncher).apply();
        }
    }


    public static boolean isShowSign() {
        return preferences != null && preferences.getBoolean(KEY_SHOW_SIGN, false);
    }

    /**
     * Encrypted like the account name. setToken(null) removes the stored token, so getToken then
     * returns null.
     */
    public static void setToken(String token) {

        if (preferences != null) {
            preferences.edit().putString(KEY_APP_TOKEN, DesCipher.encrypt(BoxApplication.getAppContext(), token)).apply();
        }
    }


    public static void setBetaUser(boolean betaUser) {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_BETA_USER, betaUser).apply();
        }
    }

    public static boolean isShowLogin() {
        return preferences != null && preferences.getBoolean(KEY_SHOW_LOGIN, false);
    }

    public static void setShareBannerUrl(String shareBannerUrl) {
        if (preferences != null) {
            preferences.edit().putString(KEY_SHARE_BANNER_URL, DesCipher.encrypt(BoxApplication.getAppContext(), shareBannerUrl)).apply();
        }
    }

    public static boolean isShowWeChatPay() {
        return preferences != null && preferences.getBoolean(KEY_SHOW_WECHAT_PAY, false);
    }

    public static void setShareUrl(String shareUrl) {
        if (preferences != null) {
            preferences.edit().putString(KEY_SHARE_URL, DesCipher.encrypt(BoxApplication.getAppContext(), shareUrl)).apply();
        }
    }

    public static boolean isShowAlipay() {
        return preferences != null && preferences.getBoolean(KEY_SHOW_ALIPAY, false);
    }

    public static void setShareIcon(String shareIcon) {
        if (preferences != null) {
            preferences.edit().putString(KEY_SHARE_ICON, DesCipher.encrypt(BoxApplication.getAppContext(), shareIcon)).apply();
        }
    }

    public static boolean isShowQQPay() {
        return preferences != null && preferences.getBoolean(KEY_SHOW_QQ_PAY, false);
    }

    public static void setShareTitle(String shareTitle) {
        if (preferences != null) {
            preferences.edit().putString(KEY_SHARE_TITLE, DesCipher.encrypt(BoxApplication.getAppContext(), shareTitle)).apply();
        }
    }

    public static boolean isShowShare() {
        return preferences != null && preferences.getBoolean(KEY_SHOW_SHARE, false);
    }

    public static String getShareDesc() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_SHARE_DESC, null)) : null;
    }

    public static void setLevelInstructionUrl(String levelInstructionUrl) {
        if (preferences != null) {
            preferences.edit().putString(KEY_LEVEL_INSTRUCTION_URL, DesCipher.encrypt(BoxApplication.getAppContext(), levelInstructionUrl)).apply();
        }
    }

    /**
     * Reads the entry keyed by the prefix plus the path; for example "/sdcard/a" gives
     * "data_transfer_time_/sdcard/a". A result of 0 means nothing was recorded for that path, and
     * the path must match exactly, so another spelling of the same file finds no entry.
     */
    public static long getDataTransferTime(String absolutePath) {
        return preferences != null ? preferences.getLong(KEY_DATA_TRANSFER_TIME + absolutePath, 0) : 0L;
    }

    public static boolean isHideImage() {
        return preferences != null && preferences.getBoolean(KEY_HIDE_IMG, false);
    }

    /**
     * Stores the current wall-clock time in milliseconds, overwriting any earlier entry for the
     * same path.
     */
    public static void recordDataTransferTime(String absolutePath) {
        if (preferences != null) {
            preferences.edit().putLong(KEY_DATA_TRANSFER_TIME + absolutePath, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Reads only the stored flag; it does not ask DownloadController for its current setting.
     */
    public static boolean isDownloadOnlyWifi() {
        return preferences != null && preferences.getBoolean(KEY_DOWNLOAD_ONLY_WIFI, false);
    }

    public static String getAccountName() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_ACCOUNT_NAME, null)) : null;
    }

    public static void setAppTopBanner(String appTopBanner) {
        if (preferences != null) {
            preferences.edit().putString(KEY_APP_TOP_BANNER, DesCipher.encrypt(BoxApplication.getAppContext(), appTopBanner)).apply();
        }
    }

    public static String getToken() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_APP_TOKEN, null)) : null;
    }

    public static void setAppDialogMessageJson(String appDialogMessageJson) {
        if (preferences != null) {
            preferences.edit().putString(KEY_APP_DIALOG_MESSAGE_JSON, DesCipher.encrypt(BoxApplication.getAppContext(), appDialogMessageJson)).apply();
        }
    }

    /**
     * Returns 0 both before init and when never set, so a stored score of 0 cannot be told apart
     * from none.
     */
    public static int getScore() {
        return preferences != null ? preferences.getInt(KEY_SCORE, 0) : 0;
    }

    public static void setModDialogConfig(String modDialogConfig) {
        if (preferences != null) {
            preferences.edit().putString(KEY_MOD_DIALOG_CONFIG, DesCipher.encrypt(BoxApplication.getAppContext(), modDialogConfig)).apply();
        }
    }

    public static String getShareUrl() {
        return preferences != null ? DesCipher.decrypt(BoxApplication.getAppContext(), preferences.getString(KEY_SHARE_URL, null)) : null;
    }

    public static void setAppConfig(String appConfig) {
        if (preferences != null) {
            preferences.edit().putString(KEY_APP_CONFIG, DesCipher.encrypt(BoxApplication.getAppContext(), appConfig)).apply();
        }
    }

    public static void setScriptKey(String scriptKey) {
        if (preferences != null) {
            preferences.edit().putString(KEY_SCRIPT_KEY, DesCipher.encrypt(BoxApplication.getAppContext(), scriptKey)).apply();
        }
    }

    /**
     * This state, the launch mode and the upgrade and analytics numbers below are stored as raw
     * ints without DesCipher.
     */
    public static void setScriptState(int scriptState) {
        if (preferences != null) {
            preferences.edit().putInt(KEY_SCRIPT_STATE, scriptState).apply();
        }
    }

    public static void setUpgradeVersion(String upgradeVersion) {
        if (preferences != null) {
            preferences.edit().putString(KEY_UPGRADE_VERSION, DesCipher.encrypt(BoxApplication.getAppContext(), upgradeVersion)).apply();
        }
    }

    public static void setUpgradeUrl(String upgradeUrl) {
        if (preferences != null) {
            preferences.edit().putString(KEY_UPGRADE_URL, DesCipher.encrypt(BoxApplication.getAppContext(), upgradeUrl)).apply();
        }
    }

    public static void setForumUrl(String forumUrl) {
        if (preferences != null) {
            preferences.edit().putString(KEY_FORUM_URL, DesCipher.encrypt(BoxApplication.getAppContext(), forumUrl)).apply();
        }
    }

    public static void setAnalyticsKey(String analyticsKey) {
        if (preferences != null) {
            preferences.edit().putString(KEY_ANALYTICS_KEY, DesCipher.encrypt(BoxApplication.getAppContext(), analyticsKey)).apply();
        }
    }

    public static void setAnalyticsChannel(String analyticsChannel) {
        if (preferences != null) {
            preferences.edit().putString(KEY_ANALYTICS_CHANNEL, DesCipher.encrypt(BoxApplication.getAppContext(), analyticsChannel)).apply();
        }
    }

    public static void setWebsiteUrl(String websiteUrl) {
        if (preferences != null) {
            preferences.edit().putString(KEY_WEBSITE_URL, DesCipher.encrypt(BoxApplication.getAppContext(), websiteUrl)).apply();
        }
    }

    public static void setLaunchMode(int launchMode) {
        if (preferences != null) {
            preferences.edit().putInt(KEY_LAUNCH_MODE, launchMode).apply();
        }
    }

    public static void setUpgradeForce(int upgradeForce) {
        if (preferences != null) {
            preferences.edit().putInt(KEY_UPGRADE_FORCE, upgradeForce).apply();
        }
    }

    public static void setUpgradeType(int upgradeType) {
        if (preferences != null) {
            preferences.edit().putInt(KEY_UPGRADE_TYPE, upgradeType).apply();
        }
    }

    public static void setAnalyticsState(int analyticsState) {
        if (preferences != null) {
            preferences.edit().putInt(KEY_ANALYTICS_STATE, analyticsState).apply();
        }
    }

    public static void setAnalyticsInterval(int analyticsInterval) {
        if (preferences != null) {
            preferences.edit().putInt(KEY_ANALYTICS_INTERVAL, analyticsInterval).apply();
        }
    }

    public static void setTipState(int tipState) {
        if (preferences != null) {
            preferences.edit().putInt(KEY_TIP_STATE, tipState).apply();
        }
    }

    /**
     * The three origin values are encrypted and applied separately, so each costs its own DES pass
     * and its own apply().
     */
    public static void setOriginPackageName(String originPackageName) {
        if (preferences != null) {
            preferences.edit().putString(KEY_ORIGIN_PACKAGE_NAME, DesCipher.encrypt(BoxApplication.getAppContext(), originPackageName)).apply();
        }
    }

    public static void setOriginIcon(String originIcon) {
        if (preferences != null) {
            preferences.edit().putString(KEY_ORIGIN_ICON, DesCipher.encrypt(BoxApplication.getAppContext(), originIcon)).apply();
        }
    }

    public static void setOriginChannel(String originChannel) {
        if (preferences != null) {
            preferences.edit().putString(KEY_ORIGIN_CHANNEL, DesCipher.encrypt(BoxApplication.getAppContext(), originChannel)).apply();
        }
    }
}
