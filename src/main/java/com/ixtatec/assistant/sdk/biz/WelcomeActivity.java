/*
 * Runs the welcome screen, which keeps the user behind a disclaimer until it is accepted, then
 * shows a native splash ad and opens MainTabActivity. Every exit path (a 5000 ms timeout, an ad
 * load failure, or the ad being closed or skipped) posts a message to the handler, and
 * handleMessage sends each one to openMainTabIfAgreed. That method opens the main tab only while
 * the activity is not stopped and the disclaimer has been accepted. In parallel, onCreate starts
 * loaders for dialog messages, config and server time. The server time goes to IncentiveHelper,
 * and the config loader behind the disclaimer link writes the results into AppPrefs and
 * GameConfigHolder.
 */
package com.ixtatec.assistant.sdk.biz;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtatec.assistant.ActionLogger;
import com.ixtatec.assistant.AdManager;
import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.ConfigLoader;
import com.ixtatec.assistant.EventLogger;
import com.ixtatec.assistant.GameConfigHolder;
import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.ixtatec.assistant.sdk.biz.other.WebViewActivity;
import com.ixtatec.assistant.sdk.biz.other.incentive.IncentiveHelper;
import com.ixtatec.assistant.sdk.biz.other.loader.DialogMsgConfigloader;
import com.ixtatec.assistant.sdk.biz.other.loader.ServerTimeLoader;
import com.ixtatec.assistant.widgets.AdActionHelper;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.AdListener;
import com.melvabex.fusionads.AdLoadListener;
import com.melvabex.fusionads.NativeAdCallback;
import com.melvabex.fusionads.formats.FormatAd;
import com.melvabex.fusionads.formats.VNativeCommAdView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    private FrameLayout adContainer;
    /**
     * Set in onStop and cleared in onRestart, so the main tab is never started while the screen is
     * in the background; onRestart then retries the navigation.
     */
    private boolean stopped = false;
    /**
     * Created with this activity as its callback, so every message below ends up in handleMessage;
     * no Looper is passed, so it uses the looper of the thread that builds the activity.
     */
    private Handler handler = new Handler(this);
    /**
     * Filled from AppPrefs each time the disclaimer link is tapped; it stays null until the first
     * tap.
     */
    public static String disclaimerUrl = null;
    //原生广告。
    VNativeCommAdView adView;
    /**
     * Kept so onDestroy can release the pending ad request.
     */
    private AdLoadListener splashAd;

    /**
     * Started in onCreate under its own hashCode as the loader id; the loaded text goes to
     * handleDialogMsg.
     */
    private final LoaderManager.LoaderCallbacks<String> dialogMsgCallbacks = new LoaderManager
            .LoaderCallbacks<String>() {

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new DialogMsgConfigloader(WelcomeActivity.this);
        }

        @Override
        public void onLoadFinished(Loader loader, String data) {
            handleDialogMsg(loader, data);
        }

        public void handleDialogMsg(Loader<String> loader, String data) {

        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };


    /**
     * Loads config in the background at startup under a separate loader id from configCallbacks,
     * so restarting one loader does not restart the other.
     */
    private final LoaderManager.LoaderCallbacks preloadCallbacks = new LoaderManager
            .LoaderCallbacks() {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            return new ConfigLoader(WelcomeActivity.this);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {

        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };


    /**
     * 获取服务端时间
     */
    private final LoaderManager.LoaderCallbacks<String> serverTimeCallbacks = new
            LoaderManager.LoaderCallbacks<String>() {

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new ServerTimeLoader(WelcomeActivity.this);
        }

        @Override
        public void onLoadFinished(Loader loader, String data) {
            handleServerTime(loader, data);
        }

        // String.valueOf turns a null result into the text "null" rather than passing null on.
        public void handleServerTime(Loader<String> loader, String data) {
            //set server time
            IncentiveHelper.setServerTime(String.valueOf(data));
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    /**
     * Posted only when the disclaimer was already accepted, so new users never see the splash ad
     * before agreeing.
     */
    private Runnable goMainRunnable = new Runnable() {
        @Override
        public void run() {
            loadSplashAd();
        }
    };

    /**
     * Each ad result drives navigation through the handler. A failure cancels the timeout and
     * moves on at once. A successful load cancels the timeout so the ad stays on screen until it
     * is closed or skipped, which posts message 3.
     */
    private void loadSplashAd() {
        ActionLogger.logBeforeAdLoad(1, "WelcomeActivity");
        splashAd = AdManager.loadNativeAd(WelcomeActivity.this, 1, 1, 4500L,
                new NativeAdCallback() {


                    @Override
                    public void onAdFailed(AdException e) {
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onAdLoaded(List<FormatAd> adList) {
                        handler.removeMessages(1);
                        // Only the first ad in the list is shown, inside adContainer.
                        adView = AdManager.createAdView(WelcomeActivity.this, adContainer, adList.get(0));
                        adView.setOnNativeAdListener(
                                new VNativeCommAdView.OnNativeAdListener() {
                                    @Override
                                    public void onCloseOrSkip(FormatAd data) {
                                        AdActionHelper.handleAdClosed(WelcomeActivity.this);
                                        handler.sendEmptyMessage(3);
                                        Map<String, String> map = new HashMap<>();
                                        map.put("param_current_page", "WelcomeActivity");
                                        map.put("param_widgets_desc", "onCloseOrSkipBtn");
                                        map.put("param_task_tag", String.valueOf(data
                                                .getSource
                                                        ()));
                                        EventLogger.logEvent("action_click_btn", map);
                                    }

                                    // Unlike onCloseOrSkip, this posts no handler message; what
                                    // follows is left to AdActionHelper.handleNoAd.
                                    @Override
                                    public void onNoAd(FormatAd data) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("param_current_page", "WelcomeActivity");
                                        map.put("param_widgets_desc", "onNoAd");
                                        map.put("param_task_tag", String.valueOf(data
                                                .getSource
                                                        ()));
                                        EventLogger.logEvent("action_click_btn", map);
                                        AdActionHelper.handleNoAd(WelcomeActivity.this, data.getSource());
                                    }
                                });
                    }
                },
                new AdListener() {
                    @Override
                    public void onAdShow(FormatAd data) {
                    }

                    @Override
                    public void onAdClick(FormatAd data) {
                        Logger.info("<onVNativeAdClick> ...");
                    }
                });
    }

    /**
     * Both conditions are needed: agreement keeps new users on the disclaimer, and the stopped
     * check blocks starting an activity from the background. finish() removes this screen so Back
     * does not return to it.
     */
    private void openMainTabIfAgreed() {
        if (!stopped && AppPrefs.isDisclaimerShown(getApplicationContext()
        )) {
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 1: timeout, 2: ad failed to load, 3: ad closed or skipped
        switch (msg.what) {
            case 1:
            case 2:
            case 3:
                openMainTabIfAgreed();
                break;
            default:
                break;
        }
        // Returning true marks every message as handled, including unknown codes, which are
        // ignored.
        return true;
    }

    /**
     * For request 1000, result 1003 is handled the same way as closing the ad and moves on through
     * message 3, while 1005 restarts the ad view's countdown instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == 1003) {
                AdActionHelper.handleAdClosed(WelcomeActivity.this);
                handler.sendEmptyMessage(3);
            } else if (resultCode == 1005) {
                adView.restartCountdown();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtId_disclaimer_link: {
                // With no stored URL, the config is fetched instead; applyConfig then opens the
                // page once it arrives.
                disclaimerUrl = AppPrefs.getDisclaimer();
                if (TextUtils.isEmpty(disclaimerUrl)) {
                    getSupportLoaderManager().restartLoader
                            (configCallbacks.hashCode(), null, configCallbacks);
                } else {
                    WebViewActivity.start(WelcomeActivity.this, disclaimerUrl, getString(R.string
                            .SettingActivity_str_disclaimer));
                }
                break;
            }
            // The marker is written first so that the isDisclaimerShown check in
            // openMainTabIfAgreed passes and the main tab opens at once.
            case R.id.btnId_agree_disclaimer: {
                AppPrefs.createDisclaimerMarker(getApplicationContext());
                openMainTabIfAgreed();
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        EventLogger.logEvent("action_app_box_start_welcome_page", null);

        findViewById(R.id.btnId_agree_disclaimer).setOnClickListener(this);
        TextView disclaimerView = (TextView) findViewById(R.id.txtId_disclaimer_link);
        disclaimerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        disclaimerView.setOnClickListener(this);
        // The disclaimer block is shown only to users who have not agreed yet.
        findViewById(R.id.layId_disclaimer).setVisibility(AppPrefs.isDisclaimerShown
                (getApplicationContext()) ? View.GONE : View.VISIBLE);
        adContainer = (FrameLayout) findViewById(R.id.layId_ad);

        // The ad starts 500 ms after creation, and only for users who have already agreed.
        if (AppPrefs.isDisclaimerShown(this)) {
            handler.postDelayed(goMainRunnable, 500);
        }
        // Fallback timeout sent on every start; if nothing removes it, message 1 tries to open the
        // main tab after 5000 ms. For a user who has not agreed it does nothing, and the agree
        // button takes over.
        handler.sendEmptyMessageDelayed(1, 5000);
        AdManager.preload(this, 11);
        // restartLoader drops any existing loader with the same id and starts a fresh one, so each
        // onCreate fetches new data.
        getSupportLoaderManager().restartLoader
                (dialogMsgCallbacks.hashCode(), null, dialogMsgCallbacks);

        getSupportLoaderManager().restartLoader(
                preloadCallbacks.hashCode(), null, preloadCallbacks);
        getSupportLoaderManager().restartLoader(
                serverTimeCallbacks.hashCode(), null, serverTimeCallbacks);
    }

    @Override
    protected void onDestroy() {
        // Stops a still-pending ad load from starting after the activity is gone.
        handler.removeCallbacks(goMainRunnable);

        // Exceptions from releasing the ad are only logged, so super.onDestroy() still runs.
        try {
            if (splashAd != null) {
                splashAd.destroy();
            }
        } catch (Exception e) {
            Logger.error("<onDestory> Exception %s ", e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogger.onPageEnd("WelcomeActivity", "");
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        stopped = false;
        openMainTabIfAgreed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionLogger.logPageShow("WelcomeActivity");
        EventLogger.onPageStart("WelcomeActivity", "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Public and started only from the disclaimer link when no URL is stored; showLoading here
     * pairs with hideLoading at the end of applyConfig.
     */
    public LoaderManager.LoaderCallbacks<ConfigBean> configCallbacks = new LoaderManager
            .LoaderCallbacks<ConfigBean>() {

        @Override
        public Loader<ConfigBean> onCreateLoader(int id, Bundle args) {
            showLoading();
            return new ConfigLoader(WelcomeActivity.this);
        }

        @Override
        public void onLoadFinished(Loader loader, ConfigBean data) {
            applyConfig(loader, data);
        }

        // A result counts as successful only when it is non-null with response code 0. hideLoading
        // runs on every path, including failure, so the spinner never stays up.
        public void applyConfig(Loader<ConfigBean> loader, ConfigBean data) {
            if (data != null && data.getResponseCode() == 0) {
                if (data.getData() != null) {
                    GameConfigHolder.config = data.getData();
                }
                ConfigBean.Config config = data.getData() != null ? data.getData().getConfig() : null;
                if (config != null) {
                    // Empty values open no page and leave the stored preference unchanged rather
                    // than clearing it.
                    if (!TextUtils.isEmpty(config.getDisclaimerUrl())) {
                        WebViewActivity.start(WelcomeActivity.this, config
                                .getDisclaimerUrl(), getResources().getString(R.string
                                .SettingActivity_str_disclaimer));
                        AppPrefs.setDisclaimer(config.getDisclaimerUrl());
                    }
                    if (!TextUtils.isEmpty(config.getAboutUsUrl())) {
                        AppPrefs.setAboutUsUrl(config.getAboutUsUrl());
                    }
                    if (!TextUtils.isEmpty(config.getFbPageUrl())) {
                        AppPrefs.setFaceBookPage(config.getFbPageUrl());
                    }
                    if (!TextUtils.isEmpty(config.getFbPageId())) {
                        AppPrefs.setFbPageId(config.getFbPageId());
                    }
                    if (!TextUtils.isEmpty(config.getQqGroup())) {
                        AppPrefs.setQqGroup(config.getQqGroup());
                    }

                    if (config.getConfigScript() != null) {
                        final ConfigBean.ConfigScript configScript = config
                                .getConfigScript();
                        if (!TextUtils.isEmpty(configScript.getScriptUrl())) {
                            AppPrefs.setScriptUrl(configScript.getScriptUrl());
                        }
                        // The script version code is stored whenever a script section is present,
                        // even when its URL is empty.
                        AppPrefs.setScriptVerCode(configScript.getScriptCode());
                    }
                }
            }
            hideLoading();
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

}
