/*
 * Runs a game start screen that works out whether the game package is installed, offers download,
 * start or backup actions, and launches the game inside a sandbox. The screen also alternates
 * between a tutorial video panel and a rotating list of promoted apps. Several loaders fill the
 * shared state: the remote game config is cached in AppPrefs and handed to the subclass; game info
 * supplies the newest version's icon, title, download URL and the tutorial course; resource config
 * is copied into AppPrefs; and the spread list is what the ad player steps through via adIndex.
 * Subclasses provide the package name, title, icon and download URL, and hook in through prepare,
 * bindViews, applyGameConfig, beforeLaunch, afterLaunch and onVisible. onCreate runs prepare, and
 * onCreateView inflates views, calls bindViews, applies the cached config and refreshes the UI;
 * onActivityCreated then starts the data loads.
 */
package com.ixtatec.assistant.sdk.biz.basemainstart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.view.DownloadButton;
import com.ixtatec.assistant.ConfigLoader;
import com.ixtatec.assistant.VideoPageResolver;
import com.ixtatec.assistant.ActionLogger;
import com.ixtatec.assistant.BackupDialogs;
import com.ixtatec.assistant.DownloadTaskHandler;
import com.ixtatec.assistant.EventLogger;
import com.ixtatec.assistant.GameConfigHolder;
import com.ixtatec.assistant.GameVersionLoader;
import com.ixtatec.assistant.ImageLoader;
import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.JsonParser;
import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.NetworkUtils;
import com.ixtatec.assistant.ProcessResult;
import com.ixtatec.assistant.SandboxPlugins;
import com.ixtatec.assistant.SpreadLoader;
import com.ixtatec.assistant.sandbox.common.LauncherActivity;
import com.ixtatec.assistant.sdk.BaseFragment;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.ixtatec.assistant.sdk.biz.laucher.bean.GameMsgBean;
import com.ixtatec.assistant.sdk.biz.laucher.bean.SpreadBean;
import com.ixtatec.assistant.sdk.download.DownloadManagerActivity;
import com.ixtatec.assistant.widgets.ToastUtil;
import com.melvabex.library.video.view.YYVideoPlayerView;
import com.melvabex.sdk.business.downloader.domestic.ResourceDownloadInfo;
import com.melvabex.sandbox.s.service.SandboxManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏启动页，不同游戏有一个子类实现
 */
public abstract class BaseMainStartFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shows the installed package's versionName, or stays empty when refreshVersionInfo finds no
     * package.
     */
    TextView versionTextView;
    TextView gameTitleView;
    /**
     * Inflated in onCreateView. initViews reads every other view from it, so it must be assigned
     * before initViews runs.
     */
    View rootView;

    private TextView learnModOverView;
    private TextView learnVideoTxtView;

    /**
     * Container of the tutorial player. expandTop shows it at once, and the collapseTop listener
     * hides it only when that animation ends.
     */
    RelativeLayout videoPlayerLayout;
    YYVideoPlayerView learnVideoPlayer;
    /**
     * Toggles the panels. toggleLearnVideo makes it unclickable, and the top expand and collapse
     * listeners make it clickable again, so a second tap cannot start a toggle while the top
     * animation is running.
     */
    private TextView openLearnVideoView;

    /**
     * Plays the spread at adIndex. Its listener shows the two mask containers below on pause and
     * on completion.
     */
    YYVideoPlayerView adVideoPlayer;
    private TextView adNameView;
    private DownloadButton adDownloadButton;
    private ImageView adIconView;
    /**
     * Shown when an ad finishes and offers replay or next. The mask below is shown on pause and
     * offers resume or next. switchSpread hides both masks.
     */
    private View adMaskContainer;
    private View adPauseMaskContainer;

    private View learnMaskContainer;
    private TextView learnPlayBackView;
    private TextView playBackView;
    private TextView playNextView;

    private TextView pauseGoOnPlayView;
    private TextView pauseNextView;

    /**
     * Holds the ad player. expandBottom makes it visible at once, and the collapseBottom listener
     * hides it only when that animation ends.
     */
    RelativeLayout adPlayerLayout;
    /**
     * Set to true when the user taps start on the ad player while the list is non-empty. From then
     * on the timer stops rotating spreads, and nothing in this class sets it back to false.
     */
    private boolean adStarted = false;
    /**
     * Runs for 6000 ms with ticks that are ignored. Each time it finishes without a user-started
     * ad, it moves to the next spread without releasing the player and starts again. With three
     * spreads, adIndex goes 0, then 1 after 6 s, 2 after 12 s and back to 0 after 18 s.
     */
    private CountDownTimer adTimer = new CountDownTimer(6 * 1000, 1 * 1000) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            // Cancels before restarting, so the timer is never started while it is still counting.
            adTimer.cancel();
            if (!adStarted) {
                switchSpread(false);
                adTimer.start();
            }
        }
    };
    private DownloadButton downloadButton;
    private ImageView gameIconView;
    private TextView startButton;
    private TextView actionButton;
    /**
     * Listens for connectivity changes, as registered in initViews. It acts only when a network is
     * up, that network is mobile, and the tutorial video is playing. It then pauses the video and
     * asks the user: continue resumes playback, cancel only dismisses the dialog and leaves the
     * video paused. The ad player is not checked.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (NetworkUtils.isNetworkAvailable(getContext())) {
                if (NetworkUtils.isMobileNetwork(getActivity())) {
                    if (learnVideoPlayer.isPlaying()) {
                        learnVideoPlayer.pause();
                        wifiDialog = new AlertDialog.Builder(
                                getActivity()).setMessage(R.string.MainStartFragment_str_wifi_to_gprs_tips)
                                .setPositiveButton(R.string.MainStartFragment_str_wifi_to_go_on, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        learnVideoPlayer.resume();
                                        wifiDialog.cancel();
                                    }
                                })
                                .setNegativeButton(R.string.MainStartFragment_str_wifi_to_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        wifiDialog.cancel();
                                    }
                                })
                                .create();
                        wifiDialog.show();
                    }
                }
            }
        }
    };
    /**
     * Kept in a field so its button handlers and onDestroy can cancel it. Each broadcast that hits
     * the playing case replaces it with a new dialog.
     */
    private Dialog wifiDialog;
    // 拉取配置的loader
    private LoaderManager.LoaderCallbacks<String> configLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new RemoteConfigLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            // An empty result counts as a failed fetch. The toast is the only reaction, and
            // whatever config was applied earlier stays in effect.
            if (TextUtils.isEmpty(data)) {
                ToastUtil.show(getString(R.string.mainstart_str_game_config_fail));
                return;
            }

            try {
                GameConfig config = JsonParser.fromJson(data, GameConfig.class);
                if (config != null) {
                    // Records the script version this config was fetched under. loadGameConfig
                    // compares it with the current script version to decide whether the cache is
                    // stale.
                    AppPrefs.setSaveScriptVerCode(AppPrefs.getScriptVerCode());
                    // 记录当前加载内容
                    AppPrefs.setBoxGamesConfig(data);
                    // The config is applied first and the UI refreshed afterwards, so the subclass
                    // getters that refreshGameUi reads already reflect the new config.
                    applyGameConfig(config);
                    refreshGameUi();
                }
            } catch (Exception e) {
                // A parse failure is only printed. The cache is untouched because it is written
                // only after a non-null parse.
                e.printStackTrace();
            }
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {

        }
    };
    // 拉取游戏信息的loader
    private final LoaderManager.LoaderCallbacks<GameMsgBean> gameMsgLoaderCallbacks = new LoaderManager.LoaderCallbacks<GameMsgBean>() {
        @Override
        public Loader<GameMsgBean> onCreateLoader(int id, Bundle args) {
            ActionLogger.logRequestData("MainStartFragment", "gameinfo", "");
            return new GameVersionLoader(getActivity(), getGamePkgName());
        }

        @Override
        public void onLoadFinished(Loader<GameMsgBean> loader, GameMsgBean data) {
            boolean success = false;
            try {
                if (data != null && data.getData() != null) {
                    List<GameMsgBean.DataBean.GameListBean> gameList = data.getData().getGame_list();
                    if (gameList != null && gameList.size() > 0) {
                        // After the descending sort, index 0 holds the entry with the highest
                        // ver_code, so only that newest version feeds the icon, title and URL.
                        sortGamesByVersion(gameList);
                        GameMsgBean.DataBean.GameListBean latestGame = gameList.get(0);
                        if (latestGame != null) {
                            if (!TextUtils.isEmpty(latestGame.getUrl())) {
                                // Empty URLs are skipped so that a good stored URL is not
                                // overwritten. Note that the download button itself uses the
                                // subclass's getDownloadUrl.
                                AppPrefs.setBoxGameDownloadUrl(latestGame.getUrl());
                            }
                            if (!TextUtils.isEmpty(latestGame.getIcon())) {
                                ImageLoader.load(getActivity(), latestGame.getIcon(), gameIconView);
                            }

                            if (!TextUtils.isEmpty(latestGame.getTitle())) {
                                // Overrides the title that refreshGameUi set from getGameTitle.
                                // Because refreshGameUi restarts this loader last, the loaded
                                // title wins when it is present.
                                gameTitleView.setText(latestGame.getTitle());
                            }
                        }
                    }
                    if (data.getData() != null) {
                        // The course feeds the tutorial player's start and replay handlers, which
                        // do nothing but log while it is null.
                        courseBean = data.getData().getVidoeCourse();
                        ImageLoader.load(getActivity(), courseBean.getCourseImage(), learnVideoPlayer.thumbImageView);
                        learnVideoPlayer.titleTextView.setText("");
                    }
                    // Success means the response had a data payload, even if the game list in it
                    // was empty.
                    success = true;
                }
                ActionLogger.logRequestResultWithId("MainStartFragment", success, "gameinfo");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoaderReset(Loader<GameMsgBean> loader) {

        }
    };
    /**
     * Tutorial course from the last game info load. It supplies the thumbnail and the URL passed
     * to playVideo with widgetId 1.
     */
    GameMsgBean.DataBean.VidoeCourseBean courseBean;
    /**
     * Loads the resource config. loadInitialData starts it only when GameConfigHolder has no
     * config already.
     */
    private LoaderManager.LoaderCallbacks<ConfigBean> resourceConfigLoaderCallbacks = new LoaderManager.LoaderCallbacks<ConfigBean>() {

        @Override
        public Loader<ConfigBean> onCreateLoader(int id, Bundle args) {
            ActionLogger.logRequestData("MainStartFragment", "ResourceConfig", "");
            return new ConfigLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<ConfigBean> loader, ConfigBean data) {
            boolean success = false;
            // Only a response code of 0 with a non-null payload is applied. Any other result is
            // just logged as a failure.
            if (data != null && data.getResponseCode() == 0 && data.getData() != null) {
                success = true;
                applyConfig(data.getData());
            }
            ActionLogger.logRequestResultWithId("MainStartFragment", success, "ResourceConfig");
        }

        @Override
        public void onLoaderReset(Loader<ConfigBean> loader) {

        }
    };
    /**
     * Index into spreadList of the spread currently shown. switchSpread advances it and wraps it
     * to 0, a reload resets it when it falls outside the new list, and it is attached to most ad
     * log events.
     */
    int adIndex = 0;
    /**
     * Loads the promoted-app list, fills the ad player for the current index and starts the
     * rotation timer. initViews starts it once the views exist, because these callbacks write to
     * them.
     */
    private final LoaderManager.LoaderCallbacks<SpreadBean> spreadLoaderCallbacks = new LoaderManager.LoaderCallbacks<SpreadBean>() {
        @Override
        public Loader<SpreadBean> onCreateLoader(int id, Bundle args) {

            ActionLogger.logRequestData("MainStartFragment", "spreadLoader", "");
            return new SpreadLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<SpreadBean> loader, SpreadBean data) {
            boolean success = false;
            // An rc of 0 marks success. On any other value the list and the views keep their
            // previous contents.
            if (data != null && data.getRc() == 0) {
                success = true;
                // The new items replace the list and adIndex is kept while it is inside it, so the
                // shown spread is whichever sits at the current index.
                spreadList.clear();
                spreadList.addAll(data.getData().getSpreadList());
                // For example, with adIndex at 4 and a new list of 3 entries, adIndex becomes 0.
                // With adIndex at 1, it stays at 1.
                if (adIndex >= spreadList.size()) adIndex = 0;
                if (spreadList != null && spreadList.size() > 0) {
                    ImageLoader.load(getActivity(), spreadList.get(adIndex).getSpreadIcon(), adIconView);
                    ImageLoader.load(getActivity(), spreadList.get(adIndex).getSpreadImage(), adVideoPlayer.thumbImageView);
                    adNameView.setText(spreadList.get(adIndex).getSpreadTitle());
                    // Only prepares the player with the spread's URL. Actual playback goes through
                    // playVideo when the user taps start.
                    adVideoPlayer.setUpNormal(spreadList.get(adIndex)
                            .getSpreadPlayUrl(), "");
                    adVideoPlayer.titleTextView.setText("");

                    // 获取到spreadList的时候，进行加载
                    try {
                        SpreadBean.DataBean.SpreadListBean bean = spreadList.get(adIndex);
                        // A spread that is already installed shows the install text and a disabled
                        // button. Otherwise the button offers a trial download.
                        adDownloadButton.setText(getString(bean.isInstall() ? R.string.MainStartFragment_str_isntall_game : R.string.MainStartFragment_str_try_it));
                        adDownloadButton.setEnabled(!bean.isInstall());
                        ResourceDownloadInfo info = DownloadTaskHandler.createDownloadInfo(bean.getSpreadPkgName(), 0,
                                bean.getSpreadTitle(), null, null, bean.getSpreadIcon());
                        // The download info is built with only the package, title and icon, and is
                        // then serialized to JSON for the button. When a download starts, the
                        // download manager screen opens.
                        adDownloadButton.setDownloadInfo(bean.getSpreadPkgName(), bean.getSpreadTitle(), 2, bean.getSpreadDownloadUrl(),
                                JsonParser.toJson(info), new DownloadButton.OnDownloadListener() {
                                    @Override
                                    public void onDownloadStart() {
                                        startActivity(new Intent(getActivity(), DownloadManagerActivity.class));
                                    }
                                });

                        // Rotation starts only if the user has not started an ad and the page is
                        // visible to the user at this moment. Otherwise setUserVisibleHint starts
                        // it when the page is shown.
                        if (!adStarted && getUserVisibleHint()) {
                            adTimer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // The request result event is sent whether or not the load succeeded.
            Map<String, String> map = new HashMap<>();
            map.put("param_current_page", "MainStartFragment");
            map.put("param_task_tag", "spreadLoader");
            map.put("param_page_request_result", String.valueOf(success));
            EventLogger.logEvent("action_request_result", map);
        }

        @Override
        public void onLoaderReset(Loader<SpreadBean> loader) {

        }
    };
    /**
     * True while the ad panel and the side label are showing and the tutorial panel is hidden;
     * false while the tutorial panel is open. toggleLearnVideo flips it, and initViews sets it to
     * false when it opens the tutorial panel on first entry.
     */
    boolean learnPanelShown = true;

    /**
     * Each of these helpers clears the view's current animation before starting the shared
     * instance, so a new toggle replaces an animation that is still running. The instances are
     * created in initAnimations and are null until it runs.
     */
    public void collapseTop(View v) {
        v.clearAnimation();
        v.startAnimation(collapseTopAnim);
    }

    public void expandTop(View v) {
        v.clearAnimation();
        v.startAnimation(expandTopAnim);
    }

    public void collapseBottom(View v) {
        v.clearAnimation();
        v.startAnimation(collapseBottomAnim);
    }

    public void expandBottom(View v) {
        v.clearAnimation();
        v.startAnimation(expandBottomAnim);
    }

    public void collapseLeft(View v) {
        v.clearAnimation();
        v.startAnimation(collapseLeftAnim);
    }

    public void expandLeft(View v) {
        v.clearAnimation();
        v.startAnimation(expandLeftAnim);
    }

    /**
     * Created once in initAnimations. Their listeners change view visibility or clickability when
     * each animation starts or ends.
     */
    private Animation expandTopAnim;
    private Animation collapseTopAnim;
    private Animation expandBottomAnim;
    private Animation collapseBottomAnim;
    private Animation expandLeftAnim;
    private Animation collapseLeftAnim;
    /**
     * Set in onCreateView. setUserVisibleHint uses it to skip its view work when the visibility
     * hint arrives before the views exist.
     */
    private boolean viewCreated;

    /**
     * Always 1, assigned in the constructor.
     */
    final int mainPlayerIndex;
    /**
     * Spreads from the last successful load. Its contents are replaced on each load, but the list
     * object is never reassigned.
     */
    private List<SpreadBean.DataBean.SpreadListBean> spreadList = new ArrayList<>();

    /**
     * 切换广告
     */
    private void switchSpread(boolean releasePlayer) {
        // Moves to the next spread, or wraps to 0 after the last one. With three spreads, adIndex
        // 1 becomes 2 and adIndex 2 becomes 0. Both branches hide the pause and completion masks
        // first.
        if (adIndex + 1 < spreadList.size()) {
            adPauseMaskContainer.setVisibility(View.GONE);
            adMaskContainer.setVisibility(View.GONE);
            adIndex++;
            spreadList.get(adIndex).getSpreadPlayUrl();
            ImageLoader.load(getActivity(), spreadList.get(adIndex).getSpreadIcon(), adIconView);
            ImageLoader.load(getActivity(), spreadList.get(adIndex).getSpreadImage(), adVideoPlayer.thumbImageView);
            adNameView.setText("" + spreadList.get(adIndex).getSpreadTitle());
            // User taps and playback errors pass true so that any playing video stops. The timer
            // passes false, and it only runs while no user-started ad has played.
            if (releasePlayer) {
                YYVideoPlayerView.releaseAllVideos();
            }

        } else {
            adPauseMaskContainer.setVisibility(View.GONE);
            adMaskContainer.setVisibility(View.GONE);
            adIndex = 0;
            // Only the wrap branch can meet an empty list, because the advance branch needs
            // adIndex+1 to be below the size. Returning here keeps the get calls below from
            // running on an empty list.
            if (spreadList.isEmpty()) {
                return;
            }
            spreadList.get(adIndex).getSpreadPlayUrl();
            ImageLoader.load(getActivity(), spreadList.get(adIndex).getSpreadIcon(), adIconView);
            ImageLoader.load(getActivity(), spreadList.get(adIndex).getSpreadImage(), adVideoPlayer.thumbImageView);
            adNameView.setText("" + spreadList.get(adIndex).getSpreadTitle());
            if (releasePlayer) {
                YYVideoPlayerView.releaseAllVideos();
            }
        }
        // 获取到spreadList的时候，进行加载
        SpreadBean.DataBean.SpreadListBean bean = spreadList.get(adIndex);
        // The download button is rebuilt for the new spread in the same way as when the list
        // loads, so install state and download target follow adIndex.
        adDownloadButton.setText(getString(bean.isInstall() ? R.string.MainStartFragment_str_isntall_game : R.string.MainStartFragment_str_try_it));
        adDownloadButton.setEnabled(!bean.isInstall());
        ResourceDownloadInfo info = DownloadTaskHandler.createDownloadInfo(bean.getSpreadPkgName(), 0,
                bean.getSpreadTitle(), null, null, bean.getSpreadIcon());
        adDownloadButton.setDownloadInfo(bean.getSpreadPkgName(), bean.getSpreadTitle(), 2, bean.getSpreadDownloadUrl(),
                JsonParser.toJson(info), new DownloadButton.OnDownloadListener() {
                    @Override
                    public void onDownloadStart() {
                        startActivity(new Intent(getActivity(), DownloadManagerActivity.class));
                    }
                });

    }

    // fragment初始化时执行的准备逻辑
    public abstract void prepare();

    // onCreateView中，view创建之后可以绑定view的逻辑，比如findViewById之类
    public abstract void bindViews(View rootView);

    // 拿到配置信息之后，游戏个性化配置
    public abstract void applyGameConfig(GameConfig config);

    // 点击开始游戏后，执行游戏启动逻辑之前可以执行的操作
    public abstract void beforeLaunch();

    // 启动游戏之后想要执行的逻辑
    public abstract void afterLaunch();

    // 当fragment可见时调用
    public abstract void onVisible();

    // 提供fragment所服务的包名
    public abstract String getGamePkgName();

    // 提供游戏图标
    public abstract String getGameIconUrl();

    // 提供游戏名字
    public abstract String getGameTitle();

    // 下载地址
    public abstract String getDownloadUrl();

    // 激活UI
    public void refreshGameUi() {
        // Fills the header from the subclass getters. The game info loader restarted at the end
        // may later replace the title and icon with loaded values.
        gameTitleView.setText(getGameTitle());

        // An empty icon URL falls back to the bundled drawable instead of calling ImageLoader.
        if(TextUtils.isEmpty(getGameIconUrl())) {
            gameIconView.setImageResource(R.drawable.startmotor_game_icon);
        } else {
            ImageLoader.load(getActivity(), getGameIconUrl(), gameIconView);
        }
        // Switches the buttons between download and start plus action, depending on whether the
        // package is installed.
        refreshVersionInfo();
        ResourceDownloadInfo info = DownloadTaskHandler.createDownloadInfo(getGamePkgName(), 0, getGameTitle(), null, null, getGameIconUrl());
        // The download info is built with the package, title and icon only, serialized to JSON for
        // the button. Starting a download opens the download manager screen.
        downloadButton.setDownloadInfo(getGamePkgName(), getGameTitle(), 2, getDownloadUrl(), JsonParser.toJson(info), new DownloadButton.OnDownloadListener() {
            @Override
            public void onDownloadStart() {
                startActivity(new Intent(getActivity(), DownloadManagerActivity.class));
            }
        });
        // Replaces the fragment-wide listener that onCreateView set on this button. This listener
        // only toasts when the subclass reports no download URL.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(getDownloadUrl())) {
                    ToastUtil.show(getString(R.string.main_start_str_game_download_url_empty));
                }
            }
        });
        // The loader id is the callbacks object's hashCode, so each restart reuses the same id and
        // replaces any load already in flight.
        getActivity().getSupportLoaderManager().restartLoader(gameMsgLoaderCallbacks.hashCode(), null, gameMsgLoaderCallbacks);
    }

    /**
     * 根据版本降序排列
     */
    private void sortGamesByVersion(List<GameMsgBean.DataBean.GameListBean> gameList) {
        Collections.sort(gameList, new Comparator<GameMsgBean.DataBean.GameListBean>() {
            @Override
            public int compare(GameMsgBean.DataBean.GameListBean lhs, GameMsgBean.DataBean.GameListBean rhs) {
                int result;
                if (lhs.getVer_code() == rhs.getVer_code()) {
                    result = 0;
                } else if (lhs.getVer_code() > rhs.getVer_code()) {
                    result = -1;
                } else {
                    result = 1;
                }
                return result;
            }
        });
    }

    /**
     * Fragments are created through a public no-argument constructor. This one only fixes
     * mainPlayerIndex.
     */
    public BaseMainStartFragment() {
        mainPlayerIndex = 1;
    }

    /**
     * Returns the player library's static backPress result as it is; this class keeps no
     * back-press state of its own.
     */
    public boolean handleBackPressed() {
        return YYVideoPlayerView.backPress();
    }

    /**
     * Must run after initViews has found the views, because the listeners write to them. initViews
     * calls it as its last setup step before wiring the players.
     */
    public void initAnimations() {
        expandTopAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.startfragment_video_top_expand);
        collapseTopAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.startfragment_video_top_collapse);

        collapseBottomAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.startfragment_video_bottom_collapse);
        expandBottomAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.startfragment_video_bottom_expand);

        collapseLeftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.startfragment_video_left_collapse);
        expandLeftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.startfragment_video_left_expand);

        expandTopAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The button was made unclickable at the start of the toggle and becomes usable
                // again once the tutorial panel has finished expanding.
                openLearnVideoView.setClickable(true);
            }
        });
        collapseTopAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                openLearnVideoView.setClickable(true);
                // The layout is hidden only here, at the end, so it stays visible while it slides
                // out.
                videoPlayerLayout.setVisibility(View.GONE);
            }
        });
        expandBottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        collapseBottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The ad layout also stays visible until its collapse animation has finished.
                adPlayerLayout.setVisibility(View.GONE);
            }
        });
        expandLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The label is shown when the animation starts, so it is visible while it slides
                // in.
                learnVideoTxtView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        collapseLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The label is hidden only after it has slid out.
                learnVideoTxtView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadInitialData();
    }

    @Override
    public void onClick(View v) {
        // Only the start and action ids are handled. The download button shares this listener at
        // first, but refreshGameUi replaces it.
        switch (v.getId()) {
            case R.id.txtId_start:
                startGame();
                break;
            case R.id.txtId_action:
                // Opens the backup dialogs for the subclass's package.
                BackupDialogs.show(getActivity(), getGamePkgName());
                break;
        }
    }

    public PackageManager packageManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prepare runs before any view or getter is used, so a subclass can set up the state that
        // its getters and bindViews rely on.
        prepare();
        packageManager = getActivity().getPackageManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewCreated = true;
        // With a null parent, the root's layout parameters from XML are not applied; the
        // fragment's container decides the size.
        rootView = inflater.inflate(R.layout.main_start_activity, null);
        versionTextView = (TextView) rootView.findViewById(R.id.txtId_version_code);
        gameTitleView = (TextView) rootView.findViewById(R.id.txtId_game_title);
        gameIconView = (ImageView) rootView.findViewById(R.id.imgId_game_icon);
        downloadButton = (DownloadButton) rootView.findViewById(R.id.txtId_downLoad);
        startButton = (TextView) rootView.findViewById(R.id.txtId_start);
        actionButton = (TextView) rootView.findViewById(R.id.txtId_action);
        actionButton.setOnClickListener(this);
        initViews();
        downloadButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        bindViews(rootView);
        loadGameConfig();
        refreshGameUi();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adTimer != null) {
            adTimer.cancel();
        }
        try {
            if (networkReceiver != null) {
                getActivity().unregisterReceiver(networkReceiver);
            }
            if (wifiDialog != null) {
                wifiDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops all video playback whenever the fragment pauses.
        YYVideoPlayerView.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks installation on return, so a package installed or removed while the user was
        // away switches the buttons.
        refreshVersionInfo();
    }

    private void initViews() {

        // Standard connectivity-change broadcast action, handled by networkReceiver until
        // onDestroy.
        IntentFilter networkIF = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(networkReceiver, networkIF);
        learnModOverView = (TextView) rootView.findViewById(R.id.txtId_learn_mod_over);
        learnVideoTxtView = (TextView) rootView.findViewById(R.id.txtId_open_learnVideo_txt);
        videoPlayerLayout = (RelativeLayout) rootView.findViewById(R.id.layId_video_player);
        openLearnVideoView = (TextView) rootView.findViewById(R.id.txtId_open_learnVideo);
        learnMaskContainer = rootView.findViewById(R.id.video_learn_mask_container);
        learnPlayBackView = (TextView) rootView.findViewById(R.id.txtId_video_learn_play_back);
        learnVideoPlayer = (YYVideoPlayerView) rootView.findViewById(R.id.video_player);

        learnVideoPlayer.titleTextView.setText("");
        adPlayerLayout = (RelativeLayout) rootView.findViewById(R.id.lay_video_player_ad);
        adVideoPlayer = (YYVideoPlayerView) rootView.findViewById(R.id.video_player_ad);
        adNameView = (TextView) rootView.findViewById(R.id.txtId_ad_name);
        adDownloadButton = (DownloadButton) rootView.findViewById(R.id.txtId_ad_download);
        adIconView = (ImageView) rootView.findViewById(R.id.img_ad_icon);
        adMaskContainer = rootView.findViewById(R.id.layId_ad_mask_container);
        adPauseMaskContainer = rootView.findViewById(R.id.layId_ad_mask_container_for_pause);
        playBackView = (TextView) rootView.findViewById(R.id.txtId_play_back);
        playNextView = (TextView) rootView.findViewById(R.id.txtId_play_next);

        pauseGoOnPlayView = (TextView) rootView.findViewById(R.id.txtId_play_for_pause_goon_play);
        pauseNextView = (TextView) rootView.findViewById(R.id.txtId_play_next_for_pause);
        // 首次进入时先展示教学视频
        if (!AppPrefs.isFirstShowStartFragment()) {
            // On first entry the tutorial panel opens directly and the ad panel and label are
            // hidden. learnPanelShown is set to false so that the first toggle goes back to the
            // ads.
            videoPlayerLayout.setVisibility(View.VISIBLE);
            adPlayerLayout.setVisibility(View.GONE);
            learnVideoTxtView.setVisibility(View.GONE);
            learnPanelShown = false;
            learnVideoPlayer.showStart();
        }

        // The flag is written after the check, so only the first creation ever opens the tutorial
        // panel.
        AppPrefs.setFirstShowStartFragment(true);
        // The spread loader starts here rather than in loadInitialData because its callbacks need
        // the ad views found above.
        getActivity().getSupportLoaderManager().restartLoader(spreadLoaderCallbacks.hashCode(), null, spreadLoaderCallbacks);

        initAnimations();
        // 播放学习视频
        learnVideoPlayer.setOnStartClickListener(new YYVideoPlayerView.OnStartClickListener() {
            @Override
            public void onStartClick() {
                // Without a loaded course, tapping start plays nothing and only logs the click.
                if (courseBean != null) {
                    learnVideoPlayer.showLoading();
                    String courseUrl = courseBean.getCourseUrl();
                    playVideo(courseUrl, 1);
                }

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_widgets_desc", "教学视频点击");
                EventLogger.logEvent("action_click_btn", map);
            }
        });

        // Every callback logs a play-state event with the player's current position. Only
        // onComplete changes the UI.
        learnVideoPlayer.setOnPlayerListener(new YYVideoPlayerView.OnPlayerListener() {

            @Override
            public void onWifiDialog() {
                Logger.debug("<onNetConnectChange>");
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_task_action_type", "onNetConnectChange");
                map.put("param_other_msg", "" + learnVideoPlayer.getCurrentPosition());
                EventLogger.logEvent("action_video_play_state", map);
            }

            @Override
            public void onStartThumbClick() {
                Logger.debug("<onStart>");
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_task_action_type", "onStart");
                map.put("param_other_msg", "" + learnVideoPlayer.getCurrentPosition());
                EventLogger.logEvent("action_video_play_state", map);
            }

            @Override
            public void onResume() {
                Logger.debug("<onResume>");
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_task_action_type", "onResume");
                map.put("param_other_msg", "" + learnVideoPlayer.getCurrentPosition());
                EventLogger.logEvent("action_video_play_state", map);
            }

            @Override
            public void onPrepared2() {
                Logger.debug("<onPlaying>");
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_task_action_type", "onPlaying");
                map.put("param_other_msg", "" + learnVideoPlayer.getCurrentPosition());
                EventLogger.logEvent("action_video_play_state", map);
            }

            @Override
            public void onError2(int what, int extra) {
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_task_action_type", "onError");
                map.put("param_other_msg", "" + learnVideoPlayer.getCurrentPosition());
                EventLogger.logEvent("action_video_play_state", map);
            }

            @Override
            public void onPause() {
                Logger.debug("<onPause>");
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_task_action_type", "onPause");
                map.put("param_other_msg", "" + learnVideoPlayer.getCurrentPosition());
                EventLogger.logEvent("action_video_play_state", map);
            }

            @Override
            public void onComplete() {
                Logger.debug("<onComplete>");
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_task_action_type", "onComplete");
                map.put("param_other_msg", "" + learnVideoPlayer.getCurrentPosition());
                EventLogger.logEvent("action_video_play_state", map);
                // When the tutorial finishes, the panels toggle back. Since learnPanelShown is
                // false while the tutorial is open, this returns to the ads.
                toggleLearnVideo();
            }
        });
        openLearnVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLearnVideo();

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_open_learnVideo");
                map.put("param_widgets_desc", "教学视频展开按钮");
                // The logged tag is learnPanelShown after the toggle, so it records the new state
                // rather than the old one.
                map.put("param_task_tag", "" + learnPanelShown);
                EventLogger.logEvent("action_click_btn", map);

            }
        });
        // This button toggles the panels exactly like the open button, only under a different
        // logged widget id.
        learnModOverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLearnVideo();

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_learn_mod_over");
                map.put("param_widgets_desc", "我已学会");
                map.put("param_task_tag", "" + learnPanelShown);
                EventLogger.logEvent("action_click_btn", map);

            }
        });

        // 播放广告
        adVideoPlayer.setOnStartClickListener(new YYVideoPlayerView.OnStartClickListener() {
            @Override
            public void onStartClick() {

                // Plays the spread at adIndex. Setting adStarted here stops the timer from
                // rotating spreads from then on. If the list is empty, the click is only logged.
                if (spreadList != null && spreadList.size() > 0) {
                    adVideoPlayer.showLoading();
                    String spreadPlayUrl = spreadList.get(adIndex).getSpreadPlayUrl();
                    playVideo(spreadPlayUrl, 0);
                    adStarted = true;
                }
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_widgets_desc", "推荐广告视频点击");
                map.put("param_list_position", "" + adIndex);
                EventLogger.logEvent("action_click_btn", map);
            }
        });

        // Ad callbacks log with both the position and adIndex. Pause, error and completion also
        // change the UI.
        adVideoPlayer.setOnPlayerListener(new YYVideoPlayerView.OnPlayerListener() {
            @Override
            public void onWifiDialog() {
                Logger.debug("<onNetConnectChange>");
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_task_action_type", "onNetConnectChange");
                map.put("param_other_msg", "" + adVideoPlayer.getCurrentPosition());
                map.put("param_list_position", "" + adIndex);
                EventLogger.logEvent("action_video_play_state", map);
            }

            @Override
            public void onStartThumbClick() {
                Logger.debug("<onStart>");
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_task_action_type", "onStart");
                map.put("param_other_msg", "" + adVideoPlayer.getCurrentPosition());
                map.put("param_list_position", "" + adIndex);
                EventLogger.logEvent("action_video_play_state", map);
            }

            @Override
            public void onResume() {
                Logger.debug("<onResume>");
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_task_action_type", "onResume");
                map.put("param_other_msg", "" + adVideoPlayer.getCurrentPosition());
                map.put("param_list_position", "" + adIndex);
                EventLogger.logEvent("action_video_play_state", map);
            }

            @Override
            public void onPrepared2() {
                Logger.debug("<onPlaying>");
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_task_action_type", "onPlaying");
                map.put("param_other_msg", "" + adVideoPlayer.getCurrentPosition());
                map.put("param_list_position", "" + adIndex);
                EventLogger.logEvent("action_video_play_state", map);
            }

            @Override
            public void onError2(int what, int extra) {
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_task_action_type", "onError");
                map.put("param_other_msg", "" + adVideoPlayer.getCurrentPosition());
                map.put("param_list_position", "" + adIndex);
                EventLogger.logEvent("action_video_play_state", map);

                // A playback error skips to the next spread and releases the player.
                switchSpread(true);
            }

            @Override
            public void onPause() {
                Logger.debug("<onPause>");
                // Pausing shows the mask with the resume and next actions.
                adPauseMaskContainer.setVisibility(View.VISIBLE);
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_task_action_type", "onPause");
                map.put("param_other_msg", "" + adVideoPlayer.getCurrentPosition());
                map.put("param_list_position", "" + adIndex);
                EventLogger.logEvent("action_video_play_state", map);
            }

            @Override
            public void onComplete() {
                Logger.debug("<onComplete>");
                // Completion shows the mask with the replay and next actions.
                adMaskContainer.setVisibility(View.VISIBLE);
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_task_action_type", "onComplete");
                map.put("param_other_msg", "" + adVideoPlayer.getCurrentPosition());
                map.put("param_list_position", "" + adIndex);
                EventLogger.logEvent("action_video_play_state", map);
            }
        });

        adDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag stays empty when there are no spreads. This listener only logs; the
                // download target itself was set on the button through setDownloadInfo.
                String gamePkgName = "";
                if (spreadList != null && spreadList.size() > 0) {
                    gamePkgName = spreadList.get(adIndex).getSpreadPkgName();

                    ActionLogger.logDownloadAction("download_perform", spreadList.get(adIndex).getSpreadPkgName());
                }

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_ad_download");
                map.put("param_widgets_desc", "体验一下");
                map.put("param_task_tag", gamePkgName);
                map.put("param_list_position", "" + adIndex);
                EventLogger.logEvent("action_click_btn", map);

            }
        });
        playBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the current spread. This is reached from the completion mask, which
                // appears only after a spread has played, so the list has an entry at adIndex.
                adMaskContainer.setVisibility(View.GONE);
                adVideoPlayer.showLoading();
                playVideo(spreadList.get(adIndex).getSpreadPlayUrl(), 0);

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_play_back");
                map.put("param_widgets_desc", "回放");
                map.put("param_list_position", "" + adIndex);
                EventLogger.logEvent("action_click_btn", map);
            }
        });

        // 教学视频回放处理
        learnPlayBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the tutorial course if one is loaded. The click is logged either way.
                if (courseBean != null) {
                    learnVideoPlayer.showLoading();
                    String courseUrl = courseBean.getCourseUrl();
                    playVideo(courseUrl, 1);
                }
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_video_learn_play_back");
                map.put("param_widgets_desc", "回放");
                EventLogger.logEvent("action_click_btn", map);
            }
        });

        playNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the next spread and releases the player. The logged position is the new
                // adIndex.
                switchSpread(true);

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_play_next");
                map.put("param_widgets_desc", "下一个");
                map.put("param_list_position", "" + adIndex);
                EventLogger.logEvent("action_click_btn", map);
            }
        });

        pauseNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause mask's next action does the same as the completion mask's, and logs
                // under its own widget id.
                switchSpread(true);

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_play_next_for_pause");
                map.put("param_widgets_desc", "下一个");
                map.put("param_list_position", "" + adIndex);
                EventLogger.logEvent("action_click_btn", map);
            }
        });


        pauseGoOnPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the paused ad where it stopped and hides the pause mask that onPause
                // showed.
                adVideoPlayer.resume();
                adPauseMaskContainer.setVisibility(View.GONE);
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_play_for_pause_goon_play");
                map.put("param_widgets_desc", "续播");
                map.put("param_list_position", "" + adIndex);
                EventLogger.logEvent("action_click_btn", map);
            }
        });
    }

    private void toggleLearnVideo() {
        // Both players go back to their start state and pending resolves through VideoPageResolver
        // are cancelled before the panels swap. The open button stays unclickable until a top
        // animation ends.
        openLearnVideoView.setClickable(false);
        learnVideoPlayer.showStart();
        adVideoPlayer.showStart();
        VideoPageResolver.cancelAll();
        // True opens the tutorial panel. The label and the ad panel collapse and are hidden by
        // their end listeners, while the tutorial layout is made visible at once so its expansion
        // can be seen.
        if (learnPanelShown) {
            collapseLeft(learnVideoTxtView);
            collapseBottom(adPlayerLayout);
            expandTop(videoPlayerLayout);

            videoPlayerLayout.setVisibility(View.VISIBLE);
            learnPanelShown = false;
        } else {
            // False goes back to the ads. The ad layout is shown at once, and the tutorial layout
            // is hidden when collapseTop ends.
            expandLeft(learnVideoTxtView);
            collapseTop(videoPlayerLayout);
            expandBottom(adPlayerLayout);
            adPlayerLayout.setVisibility(View.VISIBLE);
            learnPanelShown = true;
        }
        YYVideoPlayerView.releaseAllVideos();
        YYVideoPlayerView.releaseAllVideos();
    }

    /**
     * 加载初始数据：游戏信息、资源配置
     */
    private void loadInitialData() {
        ActionLogger.logBeforeAdLoad(6, "MainStartFragment");
        // Game info is always requested here, and again on each refreshGameUi and each time the
        // page becomes visible.
        getActivity().getSupportLoaderManager().restartLoader(gameMsgLoaderCallbacks.hashCode(), null, gameMsgLoaderCallbacks);
        // A config already held by GameConfigHolder is applied directly, and the resource config
        // request is skipped.
        if (GameConfigHolder.config != null) {
            applyConfig(GameConfigHolder.config);
        } else {
            getActivity().getSupportLoaderManager().restartLoader(resourceConfigLoaderCallbacks.hashCode(), null, resourceConfigLoaderCallbacks);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug("<setUserVisibleHint> ...");

        if (isVisibleToUser) {
            ActionLogger.logPageShow("MainStartFragment");
            Map<String, String> map = new HashMap<>();
            map.put("param_current_page", "MainStartFragment");
            map.put("param_task_tag", "spreadLoader");
            EventLogger.logEvent("action_view_show", map);
        }

        if (!isVisibleToUser) {
            // Leaving the page stops all video and the rotation timer. Becoming visible again may
            // restart the timer below.
            stopVideos();
            if (adTimer != null) {
                adTimer.cancel();
            }
        } else if (viewCreated) {

            // Rotation resumes only if the user never started an ad and there are spreads to
            // rotate through.
            if (!adStarted && spreadList != null && !spreadList.isEmpty()) {
                adTimer.start();
            }

            // The subclass hook runs first, then the install state and game info are refreshed.
            onVisible();
            refreshVersionInfo();

            // 游戏信息更新
            getActivity().getSupportLoaderManager().restartLoader(gameMsgLoaderCallbacks.hashCode(), null, gameMsgLoaderCallbacks);

            // The game config is fetched on show only when nothing is cached. Freshness checks
            // happen in loadGameConfig, and this request goes through the fragment's own loader
            // manager.
            if (TextUtils.isEmpty(AppPrefs.getBoxGamesConfig())) {
                getLoaderManager().restartLoader(configLoaderCallbacks.hashCode(), null, configLoaderCallbacks);
            }
        }
    }

    private void stopVideos() {
        // Releases all playing video, then resets both players to their start state and cancels
        // pending address resolution.
        YYVideoPlayerView.releaseAllVideos();
        if (learnVideoPlayer != null) {
            learnVideoPlayer.showStart();
        }
        if (adVideoPlayer != null) {
            adVideoPlayer.showStart();
        }

        VideoPageResolver.cancelAll();
    }

    private void startGame() {
        // The steps run in order: log, install the plugin if it is missing, run the beforeLaunch
        // hook, prepare the package for the current user, log, launch, and run afterLaunch. Any
        // exception skips the remaining steps and only logs a failure; the user sees nothing.
        try {
            ActionLogger.logStartGame("start_game_perform", getGamePkgName());
            if (!SandboxPlugins.isInstalled(getGamePkgName())) {
                SandboxPlugins.install(getActivity(), getGamePkgName());
            }
            beforeLaunch();
            SandboxManager.getInstance(getActivity()).preparePackage(BoxApplication.getInstance().getUserId(), getGamePkgName());
            ActionLogger.logStartGame("start_game", getGamePkgName());

            LauncherActivity.launch(getActivity(), BoxApplication.getInstance().getUserId(), getGamePkgName(), "home");
            afterLaunch();
        } catch (Exception e) {
            ActionLogger.logStartGame("start_game_fail", getGamePkgName());
        }
    }

    private void loadGameConfig() {

        // Applies the cached config immediately so the screen is filled before any fetch. It then
        // decides whether the cache needs refreshing.
        String config = AppPrefs.getBoxGamesConfig();

        if (!TextUtils.isEmpty(config)) {
            applyGameConfig(JsonParser.fromJson(config, GameConfig.class));
        }

        // A refetch happens when the cache is empty, when it was saved under an older script
        // version, or when the current version is 0 or below. For example, saved 3 with current 5
        // refetches; saved 5 with current 5 does not; a current version of 0 always refetches.
        if (TextUtils.isEmpty(config)
                || AppPrefs.getSaveScriptVerCode() < AppPrefs.getScriptVerCode() || AppPrefs.getScriptVerCode() <= 0) {
            getLoaderManager().restartLoader(configLoaderCallbacks.hashCode(), null, configLoaderCallbacks);
        }
    }

    private void refreshVersionInfo() {

        PackageManager pm = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            // getPackageInfo throws when the package is not installed on the device, which leaves
            // info null and selects the download state below.
            info = pm.getPackageInfo(getGamePkgName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Not installed: the download button is shown and the start and action buttons are hidden.
        // Installed: the reverse, and the version name is shown.
        if (info == null) {
            versionTextView.setText("");
            downloadButton.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
        } else {
            versionTextView.setText(info.versionName);
            downloadButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    private void applyConfig(ConfigBean.ConfigData configData) {

        // Copies each part that is present into AppPrefs. Absent or empty fields keep their stored
        // values.
        ConfigBean.BackupRule rule = configData.getSuitRule();
        if (rule != null) {
            AppPrefs.setBackupRule(JsonParser.toJson(rule));
        }

        com.ixtatec.assistant.sdk.bean.ConfigBean.Config config = configData.getConfig();
        if (config != null) {

            if (config.getConfigScript() != null) {
                ConfigBean.ConfigScript script = config.getConfigScript();
                if (!TextUtils.isEmpty(script.getScriptUrl())) {
                    AppPrefs.setScriptUrl(script.getScriptUrl());
                }

                // The script code is stored whenever a script block exists, even if its URL is
                // empty. loadGameConfig compares this value with the version saved alongside the
                // cached game config.
                AppPrefs.setScriptVerCode(script.getScriptCode());
            }
            if (!TextUtils.isEmpty(config.getNotice())) {
                AppPrefs.setNotice(config.getNotice());
            }

            com.ixtatec.assistant.sdk.bean.ConfigBean.Share share = config.getShare();
            if (share != null && !TextUtils.isEmpty(share.getUrl())) {
                AppPrefs.setShareUrl(share.getUrl());
            }

            if (!TextUtils.isEmpty(config.getHelpUrl())) {
                AppPrefs.setHelpUrl(config.getHelpUrl());
            }

            if (!TextUtils.isEmpty(config.getServiceContact())) {
                AppPrefs.setServiceContact(config.getServiceContact());
            }


            // The key and secret are written only as a pair, so a config with just one of them
            // leaves both stored values unchanged.
            if (!TextUtils.isEmpty(config.getAppKey()) && !TextUtils.isEmpty(config.getAppSecret())) {
                AppPrefs.setAppKey(config.getAppKey());
                AppPrefs.setAppSecret(config.getAppSecret());
            }
        }
    }

    /**
     * tag is the source address handed to VideoPageResolver, and the result's getProcessName() is the
     * address actually played. widgetId 1 selects the learn player; any other value, 0 at every
     * call here, selects the ad player.
     */
    private void playVideo(final String tag, final int widgetId) {
        // An onParseStart event is logged before resolution. VideoPageResolver then calls back
        // with either a result or an error.
        Map<String, String> map = new HashMap<>();
        map.put("param_current_page", "MainStartFragment");
        map.put("param_widgets_id", "" + widgetId);
        map.put("param_task_tag", "" + tag);
        map.put("param_task_action_type", "onParseStart");
        EventLogger.logEvent("action_video_play_state", map);

        VideoPageResolver.load(getActivity(), tag, new VideoPageResolver.LoadCallback() {

            @Override
            public void onProcessed(ProcessResult result) {
                // Both loading indicators are hidden, whichever player asked, before the resolved
                // address is started on the player chosen by widgetId.
                learnVideoPlayer.hideLoading();
                adVideoPlayer.hideLoading();
                String url = result.getProcessName();
                if (widgetId == 1) {
                    learnVideoPlayer.startVideo(url);
                } else {
                    adVideoPlayer.startVideo(url);
                }

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "" + widgetId);
                map.put("param_task_tag", "" + tag);
                map.put("param_task_action_type", "onParseSuccess");
                // adIndex is logged even when the tutorial player was the one that played.
                map.put("param_list_position", "" + adIndex);
                EventLogger.logEvent("action_video_play_state", map);
            }

            @Override
            public void onError(String tag, String msg) {
                // When an ad fails to resolve, the screen moves on to the next spread. A tutorial
                // failure only resets the players.
                if (widgetId != 1) {
                    switchSpread(true);
                }

                // 显示开始观看蒙层
                learnVideoPlayer.showStart();
                adVideoPlayer.showStart();

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "" + widgetId);
                map.put("param_task_tag", "" + tag);
                map.put("param_task_action_type", "onParseFail");
                EventLogger.logEvent("action_video_play_state", map);
            }
        });
    }

}
