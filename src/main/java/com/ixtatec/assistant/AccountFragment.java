/*
 * Builds the account page. It wires the rows of the inflated layout to one click handler, shows
 * the user name and score, and shows or hides rows using flags stored in AppPrefs. Rows are
 * recomputed each time the page becomes visible once its view exists, while only the name and
 * score are refreshed on every resume. Sharing reads its text and link from AppPrefs. When they
 * are missing, it shows a loading view and runs a ConfigLoader, and applyConfig writes that result
 * into AppPrefs before opening the share. Other rows start activities, open a Facebook page, join
 * a chat group, or download or launch an app.
 */
package com.ixtatec.assistant;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.DownloadManager;
import com.ixtatec.assistant.sdk.BaseFragment;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.ixtatec.assistant.sdk.biz.other.ContributeActivity;
import com.ixtatec.assistant.sdk.biz.other.FeedBackActivity;
import com.ixtatec.assistant.sdk.biz.other.JoinTestGroupActivity;
import com.ixtatec.assistant.sdk.biz.other.NoAdServiceActivity;
import com.ixtatec.assistant.sdk.biz.other.SettingActivity;
import com.ixtatec.assistant.sdk.biz.other.WebViewActivity;
import com.ixtatec.assistant.sdk.download.DownloadManagerActivity;
import com.ixtatec.assistant.widgets.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout userInfoLayout, scoreLayout, contributeLayout, facebookLayout, settingLayout, shareLayout, joinGroupLayout, feedbackLayout, disclaimerLayout,
            downloadManagerLayout, noAdServiceLayout, joinTestGroupLayout;
    private ImageView downloadGgImage;
    private TextView userNameText, userScoreText, scoreTipsText;
    private TextView signText;
    private FrameLayout adContainer;
    private View facebookSeparator, qqGroupSeparator, contributeSeparator;
    /**
     * Set at the start of onCreateView. setUserVisibleHint checks it so that refreshViews never
     * touches view fields before they have been looked up.
     */
    private boolean viewCreated = false;

    /**
     * Arguments are attached only when a bundle is given, so a null bundle leaves the fragment
     * with no arguments.
     */
    public static AccountFragment newInstance(Bundle bundle) {
        AccountFragment accountFragment = new AccountFragment();
        if (bundle != null) {
            accountFragment.setArguments(bundle);
        }
        return accountFragment;
    }

    public AccountFragment() {
    }

    /**
     * Loads the remote config for share(). share() passes this object's hashCode as the loader id,
     * so each retry restarts the same loader slot.
     */
    private LoaderManager.LoaderCallbacks<ConfigBean> configLoaderCallbacks = new LoaderManager
            .LoaderCallbacks<ConfigBean>() {
        @Override
        public Loader<ConfigBean> onCreateLoader(int id, Bundle args) {
            ActionLogger.logRequestData("AccountFragment","ResourceConfig","");
            return new ConfigLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<ConfigBean> loader, ConfigBean data) {
            // Hides the loading view shown by share() whether or not the request worked.
            hideLoading();
            boolean requestState = false;
            // Only a non-null bean with response code 0 and a data part counts as success. The
            // logged result records which way it went, and on failure nothing is stored or shared.
            if(data != null && data.getResponseCode() == 0 && data.getData() != null) {
                requestState = true;
                applyConfig(data.getData());
            }
            ActionLogger.logRequestResultWithId("AccountFragment",requestState,"ResourceConfig");
        }

        @Override
        public void onLoaderReset(Loader<ConfigBean> loader) {

        }
    };

    /**
     * Copies each non-empty config field into AppPrefs, so an empty or missing value keeps the
     * previously stored one rather than clearing it. The backup rule is stored as JSON. The
     * Facebook page URL and id are stored only as a pair, matching refreshViews, which needs both
     * to show the Facebook row.
     */
    private void applyConfig(ConfigBean.ConfigData data) {
        ConfigBean.Tips tips = data.getTips();
        if (tips != null) {
            ConfigBean.OptionInfo optionInfo = tips.getOptionInfo();
            if (optionInfo != null) {
                if (!TextUtils.isEmpty(optionInfo.getTitle())) AppPrefs.setFloatWindowTitle(optionInfo.getTitle());
                if (!TextUtils.isEmpty(optionInfo.getDesc())) AppPrefs.setFloatWindowDesc(optionInfo.getDesc());
            }
        }
        ConfigBean.BackupRule backupRule = data.getSuitRule();
        if (backupRule != null) AppPrefs.setBackupRule(JsonParser.toJson(backupRule));
        ConfigBean.Config subConfig = data.getConfig();
        if (subConfig != null) {
            if (!TextUtils.isEmpty(subConfig.getAboutUsUrl())) AppPrefs.setAboutUsUrl(subConfig.getAboutUsUrl());
            ConfigBean.Share share = subConfig.getShare();
            if (share != null) {
                if(!TextUtils.isEmpty(share.getBannerUrl())) AppPrefs.setShareBannerUrl(share.getBannerUrl());
                if(!TextUtils.isEmpty(share.getDesc())) AppPrefs.setShareDesc(share.getDesc());
                if(!TextUtils.isEmpty(share.getTitle())) AppPrefs.setShareTitle(share.getTitle());
                if(!TextUtils.isEmpty(share.getIconUrl())) AppPrefs.setShareIcon(share.getIconUrl());
                if(!TextUtils.isEmpty(share.getUrl())) AppPrefs.setShareUrl(share.getUrl());
            }
            if(!TextUtils.isEmpty(subConfig.getLevelInstructionUrl())) AppPrefs.setLevelInstructionUrl(subConfig.getLevelInstructionUrl());
            //免责声明
            if(!TextUtils.isEmpty(subConfig.getDisclaimerUrl())) AppPrefs.setDisclaimer(subConfig.getDisclaimerUrl());
            if(!TextUtils.isEmpty(subConfig.getFbPageUrl()) && !TextUtils.isEmpty(subConfig.getFbPageId())) {
                //facebook主页
                AppPrefs.setFaceBookPage(subConfig.getFbPageUrl());
                //facebook主页id
                AppPrefs.setFbPageId(subConfig.getFbPageId());
            }
        }
        // Ends the share() path by opening the share with the stored values. The text is the
        // description followed directly by the link: a description of "Try it: " and a link of "u"
        // give the text "Try it: u".
        ShareHelper.share(getActivity(), AppPrefs.getShareTitle(), AppPrefs.getShareDesc() + AppPrefs.getShareUrl(),AppPrefs.getShareIcon(),AppPrefs.getShareUrl(), null);
    }

    /**
     * Shows the title only when the score parses to an int above zero, adding a colon if the title
     * lacks one. For score "5" and title "Score", the tip reads "Score:". A title that already has
     * a colon is left as it is, so repeated refreshes never add a second one. A score of "0" or
     * below leaves the text untouched, and a non-numeric string is caught and only printed.
     */
    private void showScoreTips(String score, String scoreTitle) {
        try {
            int value = Integer.valueOf(score);
            if (value > 0) {
                if (!scoreTitle.contains(":")) {
                    scoreTitle += ":";
                }
                scoreTipsText.setText(scoreTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新UI
     */
    private void refreshViews() {
        // When login is hidden, isLoggedIn reports true, so that case also takes the stored-score
        // path.
        if (AccountManager.getInstance().isLoggedIn()) {
            refreshScore();
        } else {
            showDefaultScore();
        }

        // Requires both the page URL and the page id, because openFacebook builds the app link
        // from the id and falls back to the URL.
        if (!TextUtils.isEmpty(AppPrefs.getFaceBookPage()) && !TextUtils.isEmpty(AppPrefs.getFbPageId())) {
            setFacebookVisibility(View.VISIBLE);
        } else {
            setFacebookVisibility(View.GONE);
        }

        // The join-test row is offered only to users not already flagged as beta.
        joinTestGroupLayout.setVisibility(AppPrefs.isBetaUser()?View.GONE:View.VISIBLE);

        shareLayout.setVisibility(AppPrefs.isShowShare() ? View.VISIBLE : View.GONE);

        // The group row and its separator share one flag, so both appear only when the group
        // number and its join key are both set.
        boolean showQq = (!TextUtils.isEmpty(AppPrefs.getQqGroup()) && !TextUtils.isEmpty(AppPrefs.getQqGroupKey()));
        qqGroupSeparator.setVisibility(showQq ? View.VISIBLE : View.GONE);
        joinGroupLayout.setVisibility(showQq ? View.VISIBLE : View.GONE);

        contributeSeparator.setVisibility(AppPrefs.isContribute() ? View.VISIBLE : View.GONE);
        contributeLayout.setVisibility(AppPrefs.isContribute() ? View.VISIBLE : View.GONE);
        signText.setVisibility(AppPrefs.isShowSign() ? View.VISIBLE : View.GONE);

        // The banner hides only when there is no download URL and login is hidden; either
        // condition alone keeps it visible.
        downloadGgImage.setVisibility((TextUtils.isEmpty(AppPrefs.getGgDownloadUrl()) && !AppPrefs.isShowLogin()) ? View.GONE : View.VISIBLE);
        ImageLoader.load(getActivity(), AppPrefs.getAppTopBanner(), downloadGgImage);
        userInfoLayout.setVisibility(AppPrefs.isShowLogin() ? View.VISIBLE : View.GONE);

        //设置免责声明的显示和隐藏
        if(TextUtils.isEmpty(AppPrefs.getDisclaimer())) {
            // This only hides the disclaimer row; a non-empty disclaimer URL leaves the row's
            // visibility as it is.
            disclaimerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the device id as the name, falling back to a locally stored UUID when no id is
     * available. refreshScore later replaces it with the account name when one is stored.
     */
    public void updateUserName() {
        String loginName = NetworkUtils.getDeviceId(getContext());
        if (TextUtils.isEmpty(loginName)) {
            loginName = AppPrefs.getOrCreateLocUUID();
        }
        userNameText.setText(loginName);
    }

    public void setFacebookVisibility(int v) {
        facebookLayout.setVisibility(v);
        facebookSeparator.setVisibility(v);
    }

    /**
     * On success the account is saved first, so that refreshScore reads the new name and score
     * back from AppPrefs.
     */
    protected void showLoginDialog() {
        LoginHelper.login(getActivity(), new LoginCallback() {
            @Override
            public void onLoginSuccess(String userName, int score, String token) {
                AccountManager.getInstance().saveLogin(userName,score,token);
                refreshScore();
                hideLoading();
            }
        });
    }

    /**
     * The score tip reuses the text already in scoreTipsText as its title. The default string set
     * by showDefaultScore therefore becomes the title, with a colon added, once the score is above
     * zero.
     */
    public void refreshScore() {
        if(!TextUtils.isEmpty(AccountManager.getInstance().getUserName())) {
            userNameText.setText(AccountManager.getInstance().getUserName());
        }

        String scoreTitle = scoreTipsText.getText().toString();
        showScoreTips(String.valueOf(AccountManager.getInstance().getScore()), scoreTitle);
        userScoreText.setText(String.valueOf(AccountManager.getInstance().getScore()));
    }

    /**
     * Used when not logged in: resets the tip to the default string and clears the score.
     */
    public void showDefaultScore() {
        scoreTipsText.setText(R.string.AccountFragment_str_score);
        userScoreText.setText("");
    }

    /**
     * Tries the Facebook app link built from the page id first. When no installed activity can
     * handle it, the intent is pointed at the web page URL instead. The new-task flag is set
     * because the activity is started from the application context rather than from an activity.
     */
    public void openFacebook() {
        String pageUrl = AppPrefs.getFaceBookPage();
        String urlToUse = "fb://page/" + AppPrefs.getFbPageId();
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        facebookIntent.setData(Uri.parse(urlToUse));
        List<ResolveInfo> list = BoxApplication.getInstance().getPackageManager().queryIntentActivities(facebookIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() == 0) {
            facebookIntent.setData(Uri.parse(pageUrl));
        }
        facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BoxApplication.getInstance().startActivity(facebookIntent);
    }

    /**
     * Shares at once when both description and link are stored. Otherwise it fetches the config
     * first, and the share happens from onLoadFinished through applyConfig.
     */
    public void share() {
        if(!TextUtils.isEmpty(AppPrefs.getShareDesc()) && !TextUtils.isEmpty(AppPrefs.getShareUrl())) {
            ShareHelper.share(getActivity(), AppPrefs.getShareTitle(), AppPrefs.getShareDesc() + AppPrefs.getShareUrl(),AppPrefs.getShareIcon(),AppPrefs.getShareUrl(), null);
        } else {
            showLoading();
            getActivity().getSupportLoaderManager().restartLoader(configLoaderCallbacks.hashCode(), null, configLoaderCallbacks);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the user row opens the login dialog only while isLoggedIn is false.
            case R.id.layId_userInfo: {
                //登录用户信息
                if(!AccountManager.getInstance().isLoggedIn()) {
                    showLoginDialog();
                }
            }break;
            case R.id.layId_contribute: {
                //贡献一下
                Intent intent = new Intent();
                intent.setClass(getActivity(), ContributeActivity.class);
                startActivity(intent);
            }break;
            case R.id.layId_facebook: {
                //facebook
                openFacebook();
            }break;
            case R.id.layId_setting: {
                //设置
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
            }break;
            case R.id.layId_share: {
                //分享
                share();
            }break;
            case R.id.layId_joinGroup: {
                //qq交流群
                if(!QqHelper.joinQqGroup(getActivity(),AppPrefs.getQqGroupKey())) {
                    ToastUtil.show(R.string.AccountFragment_str_no_install_qq);
                }
            }
            break;
            case R.id.layoutId_feedback: {
                //意见反馈
                Intent intent = new Intent();
                intent.setClass(getActivity(), FeedBackActivity.class);
                startActivity(intent);
            }break;
            case R.id.layoutId_disclaimer: {
                //免责声明
                WebViewActivity.start(getActivity(), AppPrefs.getDisclaimer(),getResources().getString(R.string.SettingActivity_str_disclaimer));
            }break;
            case R.id.layId_download_gg: {
                //app下载界面广告
                // event track
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "AccountFragment");
                map.put("param_widgets_id", "layId_download_gg");
                EventLogger.logEvent("action_click_btn", map);

                // Launches the package through SandboxPlugins when it reports the package
                // installed; otherwise it queues a download using the stored URL. The toast
                // appears only when enqueueDownload returns 1.
                if (SandboxPlugins.isAppInstalled("com.ixtatec.assistant")) {
                    SandboxPlugins.launchApp("com.ixtatec.assistant");
                } else {
                    int downloadId = DownloadManager.getInstance().enqueueDownload("com.ixtatec.assistant", 2,
                            getString(R.string.AccountFragment_str_gg_app), AppPrefs.getGgDownloadUrl(), "");
                    if (downloadId == 1) {
                        ToastUtil.show("正在下载...");
                    }
                }
            }
            break;
            case R.id.layId_download_manager: {
                //下载管理
                Intent intent = new Intent();
                intent.setClass(getActivity(), DownloadManagerActivity.class);
                startActivity(intent);
            }break;
            case R.id.layId_noad_service: {
                //去广告
                Intent intent = new Intent();
                intent.putExtra("PARAMS_FROM_PAGE", "AccountFragment");
                intent.setClass(getActivity(), NoAdServiceActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.layId_join_testgroup: {
                //加入内测
                Intent intent = new Intent();
                intent.putExtra("param_from_page","AccountFragment");
                intent.setClass(getActivity(), JoinTestGroupActivity.class);
                startActivity(intent);

                // event track
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "AccountFragment");
                map.put("param_widgets_id", "layId_join_testgroup");
                EventLogger.logEvent("action_click_btn", map);
            }
            break;
            default:
                break;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        // Inflated with a null parent, so the root's layout attributes have no container to be
        // applied against.
        View rootView = inflater.inflate(R.layout.mine_fragment_layout, null);
        userInfoLayout = (RelativeLayout) rootView.findViewById(R.id.layId_userInfo);
        scoreLayout = (RelativeLayout) rootView.findViewById(R.id.layId_score);
        contributeLayout = (RelativeLayout) rootView.findViewById(R.id.layId_contribute);
        facebookLayout = (RelativeLayout) rootView.findViewById(R.id.layId_facebook);
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.layId_setting);
        shareLayout = (RelativeLayout) rootView.findViewById(R.id.layId_share);
        userNameText = (TextView) rootView.findViewById(R.id.user_name);
        downloadGgImage = (ImageView) rootView.findViewById(R.id.layId_download_gg);
        signText = (TextView) rootView.findViewById(R.id.txtId_sign);
        disclaimerLayout = (RelativeLayout) rootView.findViewById(R.id.layoutId_disclaimer);
        downloadManagerLayout = (RelativeLayout) rootView.findViewById(R.id.layId_download_manager);
        feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.layoutId_feedback);
        adContainer = (FrameLayout) rootView.findViewById(R.id.layId_ad_container);
        noAdServiceLayout = (RelativeLayout) rootView.findViewById(R.id.layId_noad_service);
        joinTestGroupLayout = (RelativeLayout) rootView.findViewById(R.id.layId_join_testgroup);
        userScoreText = (TextView) rootView.findViewById(R.id.user_score);
        scoreTipsText = (TextView) rootView.findViewById(R.id.score_tips);
        // refreshViews hides or shows each of these separators together with its row.
        facebookSeparator = rootView.findViewById(R.id.inval4);
        qqGroupSeparator = rootView.findViewById(R.id.inval3);
        contributeSeparator = rootView.findViewById(R.id.inval2);
        joinGroupLayout = (RelativeLayout) rootView.findViewById(R.id.layId_joinGroup);

        // All clicks go to onClick, which picks the action from the view id.
        userInfoLayout.setOnClickListener(this);
        contributeLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        joinGroupLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        disclaimerLayout.setOnClickListener(this);
        downloadManagerLayout.setOnClickListener(this);
        noAdServiceLayout.setOnClickListener(this);
        joinTestGroupLayout.setOnClickListener(this);
        signText.setOnClickListener(this);
        downloadGgImage.setOnClickListener(this);

        ImageLoader.load(getActivity(), AppPrefs.getAppTopBanner(), downloadGgImage);
        // Replaces the ad container's params with ones adapted by NetworkUtils for this context.
        adContainer.setLayoutParams(NetworkUtils.adaptLayoutParams(getContext(), adContainer.getLayoutParams()));

        // Sets a fallback name now; onResume replaces it with the stored account name when
        // isLoggedIn holds and a name is stored.
        updateUserName();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the name and score refresh on resume; the other rows wait for setUserVisibleHint.
        if (AccountManager.getInstance().isLoggedIn()) {
            refreshScore();
        } else {
            showDefaultScore();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The page view is logged on every visible hint, even before the view exists, but rows
        // refresh only once viewCreated is set.
        if(isVisibleToUser) {
            ActionLogger.logPageShow("AccountFragment");
        }
        if (isVisibleToUser && viewCreated) {
            refreshViews();
        }
    }
}
