package com.ixtatec.assistant;

/**
 * The result of LoginHelper.login: the account to save with AccountManager.saveLogin.
 */
public interface LoginCallback {
    void onLoginSuccess(String userName, int score, String token);
}
