/*
 * Shows a pull-to-refresh list of videos with at most one native ad row. onCreateView finds the
 * views, and setupList wires the pull handlers, starts the ad timer and requests the first page;
 * each page arrives through VideoListLoader in handleResult, which appends to or replaces
 * videoList, the list the adapter reads directly. An ad comes from the cache polled by adTimer or
 * from loadAds and is inserted by the adapter at row 1. Like taps and play starts send
 * ThumbUpLoader and PlayReportLoader requests whose results are not used. onResume registers the
 * accelerometer listener; onPause releases all players and unregisters it.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.BaseFragment;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.other.AdState;
import com.ixtatec.assistant.sdk.biz.video.bean.ThumbUpBean;
import com.ixtatec.assistant.sdk.biz.video.bean.VideoListBean;
import com.ixtatec.assistant.widgets.AdActionHelper;
import com.ixtatec.assistant.widgets.ToastUtil;
import com.ixtatec.assistant.widgets.progresslayout.ProgressRelativeLayout;
import com.ixtatec.assistant.widgets.refreshview.XRefreshView;
import com.ixtatec.assistant.widgets.refreshview.smileyloadingview.SmileyHeaderView;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.AdLoadListener;
import com.melvabex.fusionads.formats.FormatAd;
import com.melvabex.fusionads.formats.VNativeCommAdView;
import com.melvabex.library.video.view.YYVideoPlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListFragment extends BaseFragment {
    /**
     * Page name written to the ad-load, page-show and ad event logs.
     */
    public static String TAG = "VideoFragment";
    private VideoAdapter adapter;
    private XRefreshView refreshView;
    private ListView listView;
    /**
     * Request path of the next page from the last successful response; null or empty makes
     * load-more report that there is nothing more.
     */
    private String nextPageUrl;
    private View rootView;
    /**
     * Rows shared by handleResult and the adapter, which reads this list directly; each change is
     * followed by notifyDataSetChanged.
     */
    private List<VideoListBean.DataBean.VideoList> videoList = new ArrayList<>();
    /**
     * Set before a pull-to-refresh or post-login reload so the next result replaces the rows
     * instead of appending; it also blocks load-more until that result arrives, and handleResult
     * resets it.
     */
    private boolean isRefreshing;
    private ProgressRelativeLayout progressLayout;
    private SensorManager sensorManager;
    /**
     * Created in onCreate and registered on the accelerometer only between onResume and onPause.
     */
    private YYVideoPlayerView.AutoFullscreenListener sensorListener;
    private VideoCallback callback;
    /**
     * Notified after the error view's retry button has requested the first page again.
     */
    private OnRetryListener retryCallback;
    // Checks the ad cache every second; requests new ads if none turned up before it finishes
    private CountDownTimer adTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The argument 11 matches the one passed to loadAds, the ad-load log and AdState in
            // this fragment.
            List<FormatAd> cachedAds = AdManager.getCachedAds(11);
            if (cachedAds != null && cachedAds.size() > 0) {
                adapter.setAd(cachedAds.get(0));
                // Cancelling stops the remaining ticks and onFinish, so no network ad request
                // follows once a cached ad is shown.
                adTimer.cancel();
            }
        }

        @Override
        public void onFinish() {
            List<FormatAd> cachedAds = AdManager.getCachedAds(11);
            if (cachedAds != null && cachedAds.size() > 0) {
                adapter.setAd(cachedAds.get(0));
            } else {
                // After five seconds with nothing cached, ads are requested directly; adapter is
                // already set because setupList creates it before starting this timer.
                loadAds();
            }

        }
    };

    /**
     * Factory that stores args as the fragment arguments.
     */
    public static VideoListFragment newInstance(Bundle args) {
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * isFirst shows the full loading view, while refresh and login reloads keep the rows visible
     * until data arrives. Every call asks for the first-page path.
     */
    private void loadVideos(boolean isFirst) {
        if (isFirst) {
            progressLayout.showLoading();
        }
        Bundle bundle = new Bundle();
        bundle.putString("PARAMS_VIDEO_API_KEY", "/box/video/get_list");
        // The id is the callbacks object's hash, shared with load-more, so restartLoader drops any
        // unfinished page request and only the latest result is delivered.
        getActivity().getSupportLoaderManager().restartLoader(videoLoaderCallbacks.hashCode(), bundle, videoLoaderCallbacks);
    }

    private void setupList() {
        refreshView.setPullLoadEnable(true);
        refreshView.setPullRefreshEnable(true);
        refreshView.setCustomHeaderView(new SmileyHeaderView(getActivity()));
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {

            @Override
            public void onRefresh(boolean flag) {
                // The flag is raised before the request so handleResult clears the rows when this
                // page arrives.
                isRefreshing = true;
                loadVideos(false);
            }

            @Override
            public void onLoadMore(boolean flag) {
                // Refused while a refresh is pending, since both use the same loader id and this
                // restart would replace the refresh, and also when no next page is known.
                if (isRefreshing || TextUtils.isEmpty(nextPageUrl)) {
                    refreshView.stopLoadMore(false);
                    ToastUtil.show(R.string.app_str_no_more);
                } else {
                    Bundle bundle = new Bundle();
                    // The stored next-page URL is sent as the request path itself; isRefreshing is
                    // false here, so the rows are appended.
                    bundle.putString("PARAMS_VIDEO_API_KEY", nextPageUrl);
                    getActivity().getSupportLoaderManager().restartLoader(videoLoaderCallbacks.hashCode(), bundle, videoLoaderCallbacks);
                }
            }
        });
        // The adapter must exist before adTimer starts and before any load, because their
        // callbacks call setAd and notifyDataSetChanged on it.
        adapter = new VideoAdapter();
        listView.setAdapter(adapter);
        ActionLogger.logBeforeAdLoad(11, TAG);
        adTimer.start();
        loadVideos(true);
    }

    /**
     * Requires rootView to be inflated; the three views are looked up once and reused.
     */
    private void findViews() {
        progressLayout = (ProgressRelativeLayout) rootView.findViewById(R.id.progressLayId);
        listView = (ListView) rootView.findViewById(R.id.listId_Video);
        refreshView = (XRefreshView) rootView.findViewById(R.id.XRefreshView_Id);
    }

    /**
     * Errors are only logged, with no retry; on success only the first ad is shown.
     */
    private void loadAds() {
        ActionLogger.logBeforeAdLoad(11, TAG);
        AdManager.loadAds(getActivity(), 11, new AdLoadListener() {
            @Override
            public void onError(AdException e) {
                Logger.debug("<ADException> %s ", e.getMessage());
            }

            @Override
            public void onAdLoaded(List<FormatAd> ads) {
                if (ads != null && ads.size() > 0) {
                    adapter.setAd(ads.get(0));
                }
            }
        });
    }

    /**
     * On success this saves the account, calls onLoggedIn, then requests the first page again
     * without the loading screen, as a refresh: it replaces the rows.
     */
    protected void login() {
        LoginHelper.login(getActivity(), new LoginCallback() {
            @Override
            public void onLoginSuccess(String userName, int score, String token) {
                AccountManager.getInstance().saveLogin(userName, score, token);
                onLoggedIn();
                isRefreshing = true;
                loadVideos(false);
            }
        });
    }

    public void setCallback(VideoCallback callback) {
        this.callback = callback;
    }

    public void setRetryCallback(OnRetryListener retryCallback) {
        this.retryCallback = retryCallback;
    }

    /**
     * Returns the player class's static backPress result unchanged.
     */
    public boolean handleBackPress() {
        return YYVideoPlayerView.backPress();
    }

    /**
     * Only rows currently attached to the list are visited; scrapped rows are not. The null check
     * skips holders whose layout has no player view.
     */
    public void pauseVideos() {
        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View view = listView.getChildAt(i);
                Object tag = view.getTag();
                if (tag != null && tag instanceof VideoViewHolder) {
                    VideoViewHolder holder = (VideoViewHolder) tag;
                    if (holder.videoPlayer != null) {
                        holder.videoPlayer.pause();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request and result code pair the ad row is dropped at once and a new ad
        // requested.
        if (requestCode == 1000 && resultCode == 1003) {
            adapter.setAd(null);
            loadAds();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sensor manager and listener are created here because onResume and onPause use them;
        // VideoModule is initialised with the application context.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new YYVideoPlayerView.AutoFullscreenListener();
        VideoModule.init(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // findViews must run before setupList, which uses the views it finds; setupList then
        // starts the ad timer and first page load each time the view is created.
        rootView = inflater.inflate(R.layout.video_list_fragment_layout, container, false);
        findViews();
        setupList();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops pending ad-timer ticks so no setAd call reaches the adapter after detach.
        adTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every player is released on pause, so playback does not continue while the fragment is
        // not in front; the sensor listener registered in onResume is dropped with them.
        YYVideoPlayerView.releaseAllVideos();
        sensorManager.unregisterListener(sensorListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Accelerometer readings feed the player's automatic full-screen listener. It is
        // registered on every resume and unregistered on pause.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        // adapter is non-null here since onCreateView runs before onResume. When AdState reports
        // the slot closed, the ad row is removed.
        if (AdState.isClosed(11)) {
            adapter.setAd(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs a page show each time the fragment becomes visible to the user, not when it is
        // hidden.
        if (isVisibleToUser) {
            ActionLogger.logPageShow(TAG);
        }
    }

    private final LoaderManager.LoaderCallbacks<VideoListBean> videoLoaderCallbacks = new LoaderManager.LoaderCallbacks<VideoListBean>() {

        @Override
        public Loader<VideoListBean> onCreateLoader(int id, Bundle args) {
            // The loader starts its request in its own constructor, reading the path from args.
            return new VideoListLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<VideoListBean> loader, VideoListBean data) {
            handleResult(loader, data);
        }

        public void handleResult(Loader<VideoListBean> loader, VideoListBean data) {
            try {
                // The loading view is hidden first, so it goes away whatever the outcome.
                progressLayout.showContent();
                // rc 0 with a video list marks success. Anything else keeps the current rows. The
                // error view appears only when nothing is listed.
                if (data != null && data.getRc() == 0 && data.getData() != null && data.getData().getVideoList() != null) {
                    VideoListBean.DataBean result = data.getData();
                    // Taken before the refresh branch; a response without a next page disables
                    // later load-more.
                    nextPageUrl = result.getNextPageUrl();
                    if (isRefreshing) {
                        // A refresh also swaps the ad: the row is removed and a new ad requested
                        // before the rows are replaced.
                        adapter.setAd(null);
                        loadAds();
                        videoList.clear();
                    }

                    // Example: 20 rows and a refresh returning 10 leave 10; a load-more returning
                    // 10 then makes 30.
                    videoList.addAll(data.getData().getVideoList());
                    adapter.notifyDataSetChanged();
                } else if (videoList.size() == 0) {
                    progressLayout.showError(R.drawable.progress_error_icon,
                            getResources().getString(R.string.progressActivityErrorButton),
                            getResources().getString(R.string.progressActivityErrorContentPlaceholder),
                            getResources().getString(R.string.progressActivityErrorButton),
                            new RetryClickListener()
                    );
                }
                // Reset, and both indicators stopped, on every outcome, so the next pull can run.
                isRefreshing = false;
                refreshView.stopRefresh();
                refreshView.stopLoadMore(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Nothing is released on reset; the rows stay in videoList.
        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    /**
     * The like result is not used: the row is updated in the click handler before the request
     * finishes, and ThumbUpLoader returns null.
     */
    private final LoaderManager.LoaderCallbacks<ThumbUpBean> thumbUpLoaderCallbacks = new LoaderManager.LoaderCallbacks<ThumbUpBean>() {

        @Override
        public Loader<ThumbUpBean> onCreateLoader(int id, Bundle args) {
            return new ThumbUpLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ThumbUpBean> loader, ThumbUpBean data) {
            handleThumbUp(loader, data);
        }

        public void handleThumbUp(Loader<ThumbUpBean> loader, ThumbUpBean data) {
        }


        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    /**
     * Play reports are fire-and-forget; unlike the other two, this loader runs on the fragment's
     * own LoaderManager (see onStartThumbClick).
     */
    private final LoaderManager.LoaderCallbacks<String> playLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new PlayReportLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            handlePlay(loader, data);
        }

        public void handlePlay(Loader<String> loader, String data) {

        }


        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    /**
     * Has no methods; setCallback only stores an instance.
     */
    public interface VideoCallback {
    }

    /**
     * Adapter over videoList that, when an ad is set, inserts it as row 1, between the first and
     * second videos.
     */
    private class VideoAdapter extends BaseAdapter {

        private final int TYPE_AD_ITEM = 1;
        private final int TYPE_VIDEO_ITEM = 0;
        private final int TYPE_AD_VIEW = 1;
        /**
         * Null means no ad row; set by setAd and cleared when the ad is closed or skipped.
         */
        private FormatAd currentAd;

        private VideoAdapter() {
        }

        /**
         * Maps a list row to a videoList index. With an ad, rows 0, 2 and 3 map to 0, 1 and 2,
         * since row 1 is the ad; without one the row is returned as is.
         */
        private int positionOffset(int position) {
            if (currentAd != null && position >= 1) {
                return position - 1;
            }
            return position;
        }

        public void setAd(FormatAd data) {
            currentAd = data;
            // Notifying makes the list recount rows and view types, so a null argument removes the
            // ad row immediately.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // An empty list has no rows at all, so an ad is never shown alone. Example: 10 videos
            // plus an ad give 11 rows.
            if (videoList.size() == 0) {
                return 0;
            }
            if (currentAd == null) {
                return videoList.size();
            } else {
                return videoList.size() + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            if (currentAd != null && position >= 1) {
                return videoList.get(position - 1);
            }
            return videoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two types, 0 for videos and 1 for the ad, so ListView keeps separate recycle pools
            // and never hands an ad view to a video row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (currentAd == null) {
                // BaseAdapter's default type is 0, the video type.
                return super.getItemViewType(position);
            } else {
                // With an ad, only row 1 has the ad type.
                if (position != 1) {
                    return TYPE_VIDEO_ITEM;
                }
                return TYPE_AD_VIEW;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoViewHolder vh;
            // A recycled view comes from the pool of the same type, so its stored holder matches
            // its layout. Both layouts share VideoViewHolder; views a layout lacks come back null.
            if (convertView == null) {
                switch (getItemViewType(position)) {
                    case TYPE_VIDEO_ITEM:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.video_fragment_item, parent, false);
                        break;
                    case TYPE_AD_VIEW:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.video_ad_list_item, parent, false);
                        break;
                }
                vh = new VideoViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (VideoViewHolder) convertView.getTag();
            }

            Logger.info("VideoFragment", vh.hashCode() + "");
            switch (getItemViewType(position)) {
                case TYPE_VIDEO_ITEM: {
                    // positionOffset skips the ad row, so row 2 shows videoList index 1 when an ad
                    // is present.
                    final VideoListBean.DataBean.VideoList video = videoList.get(positionOffset(position));
                    vh.playCountView.setText(video.getPlayCount());
                    vh.titleView.setText(video.getVideoTitle());
                    vh.likeCountView.setText(video.getLikeCount());
                    // The new icon takes the bounds of the current left drawable, because
                    // setCompoundDrawables draws with the bounds it is given; the layout must
                    // supply a left drawable.
                    Drawable drawableHome = vh.likeCountView.getCompoundDrawables()[0];
                    Drawable newDraw = null;
                    if (video.isLike()) {
                        newDraw = getResources().getDrawable(R.drawable.video_list_thumbed);
                    } else {
                        newDraw = getResources().getDrawable(R.drawable.video_list_thumb);
                    }
                    newDraw.setBounds(drawableHome.getBounds());
                    vh.likeCountView.setCompoundDrawables(newDraw, null, null, null);
                    // A liked row's button is disabled, so a row can be liked only once from this
                    // screen.
                    vh.likeCountView.setEnabled(!video.isLike());
                    final VideoViewHolder finalViewHolder = vh;
                    vh.likeCountView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When not logged in the like is not sent; a successful login then
                            // reloads the list.
                            if (!AccountManager.getInstance().isLoggedIn()) {
                                ToastUtil.show(R.string.AccountFragment_str_please_login);
                                login();
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putInt("videoId", video.getVideoId());
                            getActivity()
                                    .getSupportLoaderManager()
                                    .restartLoader(thumbUpLoaderCallbacks.hashCode(),
                                            bundle, thumbUpLoaderCallbacks);
                            try {
                                // The count is stored as text: "12" becomes "13". Text that is not
                                // a number leaves the count unchanged, though the row is still
                                // marked liked.
                                int like = Integer.valueOf(video.getLikeCount());
                                ++like;
                                video.setLikeCount(like + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            video.setLike(true);
                            videoList.remove(positionOffset(position));
                            videoList.add(positionOffset(position), video);
                            // The holder captured at bind time is updated directly instead of
                            // rebinding the row.
                            Drawable drawableHome = finalViewHolder.likeCountView.getCompoundDrawables()[0];
                            Drawable newDraw = getResources().getDrawable(R.drawable.video_list_thumbed);
                            newDraw.setBounds(drawableHome.getBounds());
                            finalViewHolder.likeCountView.setCompoundDrawables(newDraw, null, null, null);
                            finalViewHolder.likeCountView.setText(video.getLikeCount());
                            finalViewHolder.likeCountView.setEnabled(false);
                        }
                    });
                    vh.videoPlayer.setUpList(video.getVideoUrl(), "");
                    // The player tag holds the URL of the last started video; a recycled player
                    // cancels that pending resolution before showing a new row.
                    VideoPageResolver.cancel(vh.videoPlayer.getTag() == null ? null : (String) vh.videoPlayer.getTag());
                    vh.videoPlayer.showStart();
                    vh.videoPlayer.setOnStartClickListener(new YYVideoPlayerView.OnStartClickListener() {
                        @Override
                        public void onStartClick() {
                            // Recording the URL lets a later rebind of this player cancel the
                            // resolution started here.
                            finalViewHolder.videoPlayer.setTag(video.getVideoUrl());
                            finalViewHolder.videoPlayer.showLoading();
                            VideoPageResolver.load(
                                    getActivity(),
                                    video.getVideoUrl(),
                                    new VideoPageResolver.LoadCallback() {
                                        @Override
                                        public void onProcessed(ProcessResult result) {
                                            // All pending resolutions are cancelled once one
                                            // finishes, and the player starts with the processed
                                            // name from the result.
                                            VideoPageResolver.cancelAll();
                                            Logger.info("VideoFragment", "finalViewHolder:" + finalViewHolder.hashCode());
                                            finalViewHolder.videoPlayer.hideLoading();
                                            finalViewHolder.videoPlayer.startVideo(result.getProcessName());
                                        }

                                        @Override
                                        public void onError(String errCode, String msg) {
                                            Logger.info("VideoFragment", "onFail:");
                                            VideoPageResolver.cancelAll();
                                            // On failure the start button returns, so the user can
                                            // try again.
                                            finalViewHolder.videoPlayer.showStart();
                                        }
                                    }
                            );
                        }
                    });
                    vh.videoPlayer.setOnPlayerListener(new YYVideoPlayerView.OnPlayerListener() {
                        @Override
                        public void onStartThumbClick() {
                            // Called by the player on a start-thumbnail click; sends one play
                            // report for this row's video.
                            Bundle bundle = new Bundle();
                            bundle.putInt("PARAMS_VIDEO_ID", video.getVideoId());
                            getLoaderManager().restartLoader(playLoaderCallbacks.hashCode(), bundle, playLoaderCallbacks);
                        }

                        @Override
                        public void onWifiDialog() {

                        }

                        @Override
                        public void onPrepared2() {

                        }

                        @Override
                        public void onError2(int what, int extra) {

                        }

                        @Override
                        public void onResume() {

                        }

                        @Override
                        public void onPause() {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                    ImageLoader.load(getActivity(), video.getVideoImage(), vh.videoPlayer.thumbImageView);
                }
                break;
                case TYPE_AD_VIEW: {
                    // The current ad is bound into the row's ad container; closing or skipping
                    // removes the row and logs a click event with the ad source.
                    AdManager.bindAdView(VideoListFragment.this.getContext(),
                            vh.adContainer,
                            currentAd
                    ).setOnNativeAdListener(new VNativeCommAdView.OnNativeAdListener() {
                        @Override
                        public void onCloseOrSkip(FormatAd data) {
                            currentAd = null;
                            notifyDataSetChanged();
                            Map<String, String> params = new HashMap<>();
                            params.put("param_current_page", TAG);
                            params.put("param_widgets_desc", "onCloseOrSkipBtn");
                            params.put("param_task_tag", String.valueOf(data.getSource()));
                            EventLogger.logEvent("action_click_btn", params);
                        }

                        @Override
                        public void onNoAd(FormatAd data) {
                            Map<String, String> params = new HashMap<>();
                            params.put("param_current_page", TAG);
                            params.put("param_widgets_desc", "onNoAd");
                            params.put("param_task_tag", String.valueOf(data.getSource()));
                            EventLogger.logEvent("action_click_btn", params);
                            // A no-ad report is logged the same way, then passed to AdActionHelper
                            // with the ad source.
                            AdActionHelper.handleNoAd(getActivity(), data.getSource());
                        }
                    });
                }
                break;
            }
            return convertView;
        }
    }

    public interface OnRetryListener {
        void onRetry();
    }

    /**
     * One holder type for both layouts, looked up once per inflated view and stored as its tag.
     */
    private class VideoViewHolder {
        private FrameLayout adContainer;
        private YYVideoPlayerView videoPlayer;
        private TextView descView;
        private TextView likeCountView;
        private TextView playCountView;
        private TextView titleView;

        VideoViewHolder(View itemView) {
            adContainer = (FrameLayout) itemView.findViewById(R.id.layId_video_container);
            videoPlayer = (YYVideoPlayerView) itemView.findViewById(R.id.video_player);
            descView = (TextView) itemView.findViewById(R.id.txtId_desc);
            likeCountView = (TextView) itemView.findViewById(R.id.txtId_Thumb_up);
            playCountView = (TextView) itemView.findViewById(R.id.txtId_browse);
            titleView = (TextView) itemView.findViewById(R.id.txtId_Video_Name);
        }
    }

    private class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The error view appears only while videoList is empty, so this first-page request
            // appends to nothing, the same as a replace.
            loadVideos(true);
            if (retryCallback != null) {
                retryCallback.onRetry();
            }
        }
    }

}
