/*
 * Keeps the signed-in account in AppPrefs behind a single, lazily created instance. saveLogin
 * writes the name, score and token and mirrors the token into CacheStore; clearLogin resets them,
 * and the getters read the stored values back.
 */
package com.ixtatec.assistant;

import android.text.TextUtils;

/**
 * 账号管理
 */

public class AccountManager {


    public static AccountManager instance;

    private AccountManager() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * 保存账号信息
     */
    public void saveLogin(String userName, int score, String token) {
        AppPrefs.setAccountName(userName);
        AppPrefs.setScore(score);
        AppPrefs.setToken(token);
        //update token
        CacheStore.saveToken(token);
    }

    /**
     * 是否已经登录
     */
    public boolean isLoggedIn() {
        // With login hidden every user counts as logged in; otherwise a non-empty stored token is
        // required.
        if (!AppPrefs.isShowLogin())
            return true;
        return !TextUtils.isEmpty(AppPrefs.getToken()) && AppPrefs.isShowLogin();
    }

    /**
     * 清除登录信息
     */
    public void clearLogin() {
        AppPrefs.setAccountName(null);
        AppPrefs.setScore(0);
        AppPrefs.setToken(null);
        CacheStore.saveToken("");
    }

    public String getUserName() {
        return AppPrefs.getAccountName();
    }

    public int getScore() {
        return AppPrefs.getScore();
    }

    public String getToken() {
        return AppPrefs.getToken();
    }
}
