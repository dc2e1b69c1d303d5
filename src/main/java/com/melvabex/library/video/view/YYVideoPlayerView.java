/*
 * Wraps the JCVideoPlayer standard player as a 16:9 view with background-free top and bottom bars,
 * and gives its host playback control and callbacks. It registers itself as its own
 * JCUserActionStandard, so onEvent turns the base class's user events into OnPlayerListener calls
 * (complete, pause, resume, thumb click) and logs each one. pause, resume and restart drive the
 * shared JCMediaManager player directly and then set the UI state that the base class keeps in
 * currentState. Clicks on the cover, thumb or start button before playback go to an
 * OnStartClickListener instead of starting playback.
 */
package com.melvabex.library.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.R;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * State 2 means playing and 5 means paused, as isPlaying, pause and resume use them.
 */
public class YYVideoPlayerView extends JCVideoPlayerStandard implements JCUserActionStandard {


    private OnPlayerListener mOnPlayerListener; //播放监听器
    /**
     * Receives cover, thumb and start clicks made in state 0 or 7; when it is null, those clicks
     * do nothing.
     */
    private OnStartClickListener mStartClickListener;

    public YYVideoPlayerView(Context context) {
        super(context);
        init();
    }

    public YYVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * @description 初始化
     **/
    private void init() {

        // Fixes the view's aspect at 16:9 through the base class's ratio fields.
        widthRatio = 16;
        heightRatio = 9;

        // Registering itself routes the base class's user events into onEvent below; setUp,
        // startVideo and onClick register again each time they run.
        this.setJcUserAction(this);

        topContainer.setBackground(null);
        bottomContainer.setBackground(null);
    }

    /**
     * @description 获取当前播放进度
     **/
    public int getCurrentPosition() {
        // Returns 0 in states 0, 1 and 7 (0 is the state showStart sets and 1 the state
        // showLoading sets), and also when the shared media player is null.
        if (currentState == 0 || currentState == 1 || currentState == 7) {
            return 0;
        } else if (JCMediaManager.instance().mediaPlayer != null) {
            return JCMediaManager.instance().mediaPlayer.getCurrentPosition();
        }
        return 0;
    }
    /**
     * 加载状态
     */
    public void showLoading(){
        setUiWitStateAndScreen(1);
    }

    /**
     * 播放前状态
     */
    public void showStart(){
        setUiWitStateAndScreen(0);
    }

    /**
     * 隐藏加载状态
     */
    public void hideLoading(){
        // Unlike showLoading, this does not change currentState; it only sets control
        // visibilities: VISIBLE for the first, fifth and sixth slots and INVISIBLE for the rest.
        setAllControlsVisible(VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, View.INVISIBLE);
    }

    /**
     * 重新开始播放
     */
    public void restart(){
        // Acts only in state 2 or 6: it seeks the shared player to 0, clears the progress bar,
        // restarts the progress timer and puts the view back in state 2. In any other state it
        // does nothing.
        if (currentState == 2 || currentState == 6) {
            JCMediaManager.instance().mediaPlayer.seekTo(0);
            progressBar.setProgress(0);
            startProgressTimer();
            setUiWitStateAndScreen(2);
        }
    }

    /**
     * @description 暂停播放
     **/
    public void pause(){
        if (currentState == 2) {
            // onEvent(ON_CLICK_PAUSE) runs before the player pauses, so the listener's onPause
            // fires first. Only state 2 can pause, and the view then moves to state 5.
            onEvent(ON_CLICK_PAUSE);
            JCMediaManager.instance().mediaPlayer.pause();
            setUiWitStateAndScreen(5);
        }
    }

    /**
     * @description 恢复播放
     **/
    public void resume() {
        if (currentState == 5) {
            // The mirror of pause: it acts only in state 5, fires onEvent(ON_CLICK_RESUME), and
            // returns to state 2.
            onEvent(ON_CLICK_RESUME);
            JCMediaManager.instance().mediaPlayer.start();
            setUiWitStateAndScreen(2);
        }
    }

    /**
     * @description 是否正在播放
     **/
    public boolean isPlaying() {
        // Reads the view state only, not the media player.
        return currentState == 2;
    }

    /**
     * Plays url through the base class's checkNetPlay without calling setUp, so oUrl stays
     * unchanged.
     */
    public void startVideo(String url) {
        this.url = url;
        // When no objects were set up, a single empty title is supplied, so objects[0] reads as
        // "".
        if (this.objects == null) {
            this.objects = new String[]{""};
        }
        this.setJcUserAction(this);
        checkNetPlay();
    }

    /**
     * The URL last passed to setUpList or setUpNormal; setUp and startVideo on their own do not
     * change it.
     */
    private String oUrl;

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        this.setJcUserAction(this);
    }

    public void setUpList(String url, Object... objects) {
        oUrl = url;
        // Screen mode 1 here, and 0 in setUpNormal, is passed straight to setUp.
        setUp(url, 1, objects);
    }

    public void setUpNormal(String url, Object... objects) {
        oUrl = url;
        setUp(url, 0, objects);
    }

    public String getOriginUrl() {

        return oUrl;
    }

    /**
     * @description 隐藏背景
     **/
    public void hidePaddingBackground() {
        topContainer.setBackground(null);
        bottomContainer.setBackground(null);
    }

    @Override
    public void onClick(View v) {
        this.setJcUserAction(this);
        // A start-type click in state 0 or 7 never reaches the base class, so playback begins only
        // if the listener starts it. Other states and other views fall through to the base click
        // handling.
        if (v.getId() == R.id.cover || v.getId() == R.id.thumb || v.getId() == R.id.start) {
            Logger.log("YYVideoPlayerView", "currentState:" + currentState);
            if (currentState == 0 || currentState == 7) {
                if (mStartClickListener != null) {
                    mStartClickListener.onStartClick();
                }
            } else {
                super.onClick(v);
            }

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onError(int what, int extra) {
        // Base error handling runs first, then the listener receives the same codes through
        // onError2.
        super.onError(what, extra);
        if (mOnPlayerListener!=null){
            mOnPlayerListener.onError2(what,extra);
        }
    }

    /**
     * 播放events
     * 以及一些可能的参数信息
     *
     * @param what 使用JVCideoPlayer中的常量
     */
    @Override
    public void onEvent(int what, String url, int screen, Object... objects) {

        // Cases 2 and 6 both call onComplete, 3 calls onPause, 4 calls onResume and 101 calls
        // onStartThumbClick; every other code is only logged. The title in each log line is
        // objects[0], or an empty string when objects is null or empty.
        switch (what) {
            case 0://点击中间播放按钮事件
                Logger.log("USER_EVENT", "ON_CLICK_START_ICON" + " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                break;
            case 1://点击中间播放按钮错误事件
                Logger.log("USER_EVENT", "ON_CLICK_START_ERROR" + " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                break;
            case 2:
                if (mOnPlayerListener!=null){
                    mOnPlayerListener.onComplete();
                }
                Logger.log("USER_EVENT", "ON_CLICK_START_AUTO_COMPLETE" + " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                break;
            case 3://暂停播放按钮事件
                if (mOnPlayerListener!=null){
                    mOnPlayerListener.onPause();
                }
                Logger.log("USER_EVENT", "ON_CLICK_PAUSE" + " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                break;
            case 4://继续播放按钮事件
                if (mOnPlayerListener!=null){
                    mOnPlayerListener.onResume();
                }
                Logger.log("USER_EVENT", "ON_CLICK_RESUME" + " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                break;
            case 5://触摸调整播放进度
                Logger.log("USER_EVENT", "ON_SEEK_POSITION" + " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                break;
            case 6://自动播放结束
                if (mOnPlayerListener!=null){
                    mOnPlayerListener.onComplete();
                }
                Logger.log("USER_EVENT", "ON_AUTO_COMPLETE" + " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                break;
            case 7://进入全屏
                Logger.log("USER_EVENT", "ON_ENTER_FULLSCREEN" + " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                break;
            case 8://退出全屏
                Logger.log("USER_EVENT", "ON_QUIT_FULLSCREEN" + " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                break;
            case 9://进入小窗口播放
                Logger.log("USER_EVENT", "ON_ENTER_TINYSCREEN" + " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                break;
            case 10://退出小窗口播放
                Logger.log("USER_EVENT", "ON_QUIT_TINYSCREEN" + " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                break;
            case 11://触摸调整声音
                Logger.log("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_VOLUME" + " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);

                break;
            case 12://触摸调整播放进度
                Logger.log("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_POSITION" + " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);

                break;
            case 101://点击视频预览图事件
                if (mOnPlayerListener!=null){
                    mOnPlayerListener.onStartThumbClick();
                }
                Logger.log("USER_EVENT", "ON_CLICK_START_THUMB" + " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                break;
            case 102://点击黑屏事件

                Logger.log("USER_EVENT", "ON_CLICK_BLANK" + " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                break;
            default:
                // Codes not listed above are logged as unknown, without the url or title.
                Logger.log("USER_EVENT", "unknow");
                break;
        }
    }

    /**
     * @description 设置播放监听器
     */
    public void setOnPlayerListener(OnPlayerListener onPlayerListener) {
        // Only one listener is kept: a new one replaces the old, and null turns the callbacks off.
        mOnPlayerListener = onPlayerListener;
    }

    /**
     * @description 播放监听器
     **/
    public interface OnPlayerListener {

        void onError2(int what, int extra);

        void onPrepared2();

        void onResume();

        void onPause();

        void onComplete();

        void onWifiDialog();

        void onStartThumbClick();
    }

    @Override
    public void showWifiDialog() {
        super.showWifiDialog();
        if (mOnPlayerListener!=null){
            mOnPlayerListener.onWifiDialog();
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        if (mOnPlayerListener!=null){
            mOnPlayerListener.onPrepared2();
        }
    }
    public void setOnStartClickListener(OnStartClickListener listener){
        // Only one start-click listener is kept; setting another replaces it.
        mStartClickListener=listener;
    }
    public interface OnStartClickListener{
        void onStartClick();
    }




    /**
     * Adds nothing to the base fullscreen listener; it only gives it a name inside this class.
     */
    public static class AutoFullscreenListener extends JCVideoPlayer.JCAutoFullscreenListener {
    }
}
