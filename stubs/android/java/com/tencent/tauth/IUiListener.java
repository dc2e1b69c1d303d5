package com.tencent.tauth;

/**
 * Stand-in for the QQ connect SDK's result listener: the sign-in answer comes back here.
 */
public interface IUiListener {
    void onComplete(Object response);
}
