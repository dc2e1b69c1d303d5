/*
 * Robolectric tests of the account tab, hosted in a bare BaseActivity and pointed at a local
 * BoxServer where a test needs one. Most tests first edit the server's in-memory data or AppPrefs
 * and load the config with ConfigLoader. They then show the tab so its rows read the result;
 * showing it again refreshes the same fragment. Clicks are checked through the intents the shadow
 * application records, the toasts and dialogs Robolectric captures, and the StatsAgent event log.
 * Apps the tab looks for are added with the shadow package manager, and waits for background work
 * go through AdManagerTest.waitFor.
 */
package com.ixtatec.assistant;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.download.DownloadManagerTest;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.other.ContributeActivity;
import com.ixtatec.assistant.sdk.biz.other.FeedBackActivity;
import com.ixtatec.assistant.sdk.biz.other.JoinTestGroupActivity;
import com.ixtatec.assistant.sdk.biz.other.NoAdServiceActivity;
import com.ixtatec.assistant.sdk.biz.other.SettingActivity;
import com.ixtatec.assistant.sdk.biz.other.WebViewActivity;
import com.ixtatec.assistant.sdk.download.DownloadManagerActivity;
import com.stats.agent.StatsAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import boxserver.BoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    private Application app;
    private BoxServer server;
    /**
     * Built on the first showTab of a test and reused by later calls, so view() always reads the
     * same fragment.
     */
    private AccountFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Null when the test never started a server, as in the login-failure and row tests.
        if (server != null) {
            server.stop();
        }
    }

    /** Hosts the tab as the main screen's pager does once the tab is chosen. */
    private void showTab() {
        // The first call builds the host activity and adds the fragment with commitNow, so
        // getView() is ready at once. Every call then sets the visible hint, and the share row
        // changing after a reload shows this is what makes the existing fragment redraw from the
        // current config.
        if (fragment == null) {
            BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
            fragment = AccountFragment.newInstance(null);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
        fragment.setUserVisibleHint(true);
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Registers an app with only its package name set, which is enough for package-name lookups
     * through the package manager to find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Loads the config with sharing off and then on, checking the rows, the unchanged local name
     * across refreshes and the about-page URL. It then logs in and checks the account name, score
     * and token.
     */
    @Test
    public void showsConfiguredRowsAndTheAccountAfterLogin() throws Exception {
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        // Edits the server's JSON in memory; the next loadConfig request gets the changed value.
        server.data("config").getAsJsonObject("config").addProperty("showShare", false);
        new ConfigLoader(app).loadConfig();
        showTab();
        assertEquals(View.GONE, view(R.id.layId_share).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layId_contribute).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layId_joinGroup).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.txtId_sign).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layId_userInfo).getVisibility());
        // No device id here: the stored local id, the same on every refresh.
        String deviceName = text(R.id.user_name);
        assertEquals(AppPrefs.getOrCreateLocUUID(), deviceName);
        // The config's pages, without the welcome screen's disclaimer link.
        assertEquals(View.VISIBLE, view(R.id.layId_facebook).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layoutId_disclaimer).getVisibility());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layId_about_us).performClick();
        // The about-page address is the test server's base URL plus the path, so it has to come
        // from the loaded config.
        assertEquals(server.baseUrl() + "/pages/about.html", shadowOf(settings).getNextStartedActivity().getStringExtra("requestUrl"));
        // Empty before login, which lets the later wait use the score turning non-empty as its
        // sign.
        assertEquals("", text(R.id.user_score));

        server.data("config").getAsJsonObject("config").addProperty("showShare", true);
        new ConfigLoader(app).loadConfig();
        showTab();
        assertEquals(View.VISIBLE, view(R.id.layId_share).getVisibility());
        assertEquals(deviceName, text(R.id.user_name));

        view(R.id.layId_userInfo).performClick();
        // Repeats until the score text is filled, taken as the sign that the login result reached
        // the view.
        AdManagerTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !text(R.id.user_score).isEmpty();
            }
        });
        assertTrue(AccountManager.getInstance().isLoggedIn());
        // The shown name is passed as the message, so a failure reports what was displayed.
        assertTrue(text(R.id.user_name), text(R.id.user_name).startsWith("QQ用户"));
        assertNotEquals(deviceName, text(R.id.user_name));
        assertEquals("100", text(R.id.user_score));
        assertEquals("积分:", text(R.id.score_tips));
        // The next start's token check accepts the login's token.
        assertEquals(0, new JSONObject(ApiClient.request("/box/account/token_verificate", null)).getInt("rc"));
    }

    /**
     * No server is started, so the login request cannot connect; the tab must show the
     * login-failed toast, stay logged out and keep the score empty.
     */
    @Test
    public void loginWithTheServerDownSavesNothing() throws Exception {
        AppPrefs.setShowLogin(true);
        showTab();
        view(R.id.layId_userInfo).performClick();
        AdManagerTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(app.getString(R.string.LoginHelper_str_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("", text(R.id.user_score));
    }

    /**
     * Clicks share, waits for the chooser, picks the item at the given index and returns the
     * activity it started, or null when only a toast appeared. In this test index 2 leads to the
     * QQ package, and 0 and 1 lead to the WeChat package, with 1 sending scene 1.
     */
    private Intent shareTo(int target) throws Exception {
        view(R.id.layId_share).performClick();
        AdManagerTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // ProgressDialog extends AlertDialog, so it is excluded; a progress dialog can be
                // the latest one while the config is loaded first.
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            }
        });
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Both shadows are reset after the chooser is taken, so the next wait sees only what this
        // choice produces and not an earlier toast.
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        shadowOf(chooser).clickOnItem(target);
        AdManagerTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null || shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity takes the intent off the queue, so each later shareTo or click
        // sees only its own.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Shares first with neither app installed and expects the not-available toasts, then installs
     * both apps and checks the extras on each share intent.
     */
    @Test
    public void shareSendsToTheChosenAppOrSaysItIsMissing() throws Exception {
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        showTab();
        // Nothing stored yet: the tab loads the config first, then opens the chooser.
        assertEquals(null, shareTo(2));
        assertEquals(app.getString(R.string.App_qq_share_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shareTo(0));
        assertEquals(app.getString(R.string.App_wechat_share_not_available), ShadowToast.getTextOfLatestToast());

        install("com.tencent.mobileqq");
        install("com.tencent.mm");
        Intent qq = shareTo(2);
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        // The handles made at app start, before the config gave the ids, were made again.
        assertEquals(AppPrefs.getQqAppId(), qq.getStringExtra("appId"));
        assertEquals(AppPrefs.getShareTitle(), qq.getStringExtra("title"));
        assertEquals(AppPrefs.getShareUrl(), qq.getStringExtra("targetUrl"));
        Intent moments = shareTo(1);
        assertEquals("com.tencent.mm", moments.getPackage());
        // Item 1 must set scene to 1; the default of -1 would mean the extra is missing.
        assertEquals(1, moments.getIntExtra("scene", -1));
        assertEquals(AppPrefs.getShareUrl(), moments.getStringExtra("webpageUrl"));
        // thumbData must be a non-empty byte array.
        assertTrue(moments.getByteArrayExtra("thumbData").length > 0);
    }

    @Test
    public void ggBannerDownloadsTheAppForTheInstaller() throws Exception {
        // Cleared as in DownloadManagerTest's setUp, since this test also ends with a finished
        // download sent to the installer.
        DownloadManagerTest.forgetFileProviderRoots();
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        new ConfigLoader(app).loadConfig();
        showTab();
        view(R.id.layId_download_gg).performClick();
        // The banner's task is keyed by the app's package name; status 5 and the APK MIME type
        // match the finished download in DownloadManagerTest.
        assertEquals(5, DownloadManagerTest.await("com.ixtatec.assistant").status);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    /**
     * Clicks a row and returns the activity it started, or null if it started none.
     */
    private Intent click(int id) {
        view(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks where each row goes, that joining the QQ group needs the QQ package, that joining the
     * test group hides its row, and that the wifi-only checkbox toggles the pref.
     */
    @Test
    public void rowsOpenTheirScreens() throws Exception {
        // Set in prefs directly because no server is started; the disclaimer row must open this
        // URL.
        AppPrefs.setDisclaimer("http://127.0.0.1:8089/pages/disclaimer.html");
        AppPrefs.setQqGroupKey("group-key-1");
        showTab();
        assertEquals(SettingActivity.class.getName(), click(R.id.layId_setting).getComponent().getClassName());
        assertEquals(FeedBackActivity.class.getName(), click(R.id.layoutId_feedback).getComponent().getClassName());
        assertEquals(ContributeActivity.class.getName(), click(R.id.layId_contribute).getComponent().getClassName());
        assertEquals(DownloadManagerActivity.class.getName(), click(R.id.layId_download_manager).getComponent().getClassName());
        // Only the source-page extra is checked for this row.
        assertEquals("AccountFragment", click(R.id.layId_noad_service).getStringExtra("PARAMS_FROM_PAGE"));
        Intent disclaimer = click(R.id.layoutId_disclaimer);
        assertEquals(WebViewActivity.class.getName(), disclaimer.getComponent().getClassName());
        assertEquals(AppPrefs.getDisclaimer(), disclaimer.getStringExtra("requestUrl"));

        // Reset so the toast read next is the one this click shows.
        ShadowToast.reset();
        assertEquals(null, click(R.id.layId_joinGroup));
        assertEquals(app.getString(R.string.AccountFragment_str_no_install_qq), ShadowToast.getTextOfLatestToast());
        install("com.tencent.mobileqq");
        // Once the QQ package is installed, the click starts an intent whose data carries the
        // stored group key.
        assertTrue(click(R.id.layId_joinGroup).getData().toString().contains("group-key-1"));

        Intent join = click(R.id.layId_join_testgroup);
        // Built from the row's intent, so the screen gets the same from-page extra, which the
        // logged event must echo.
        JoinTestGroupActivity joinScreen = Robolectric.buildActivity(JoinTestGroupActivity.class, join).setup().get();
        joinScreen.findViewById(R.id.btnId_join_testgroup).performClick();
        assertTrue(StatsAgent.getEvents().toString().contains("action_join_testgroup {param_from_page=AccountFragment}"));
        // Shown again so the fragment refreshes; after the join, the test-group row is gone.
        showTab();
        assertEquals(View.GONE, view(R.id.layId_join_testgroup).getVisibility());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox onlyWifi = (CheckBox) settings.findViewById(R.id.cbId_download_only_wifi);
        onlyWifi.performClick();
        assertTrue(AppPrefs.isDownloadOnlyWifi());
        // The download policy is process-wide: leave it as the other tests expect it.
        onlyWifi.performClick();
        assertFalse(AppPrefs.isDownloadOnlyWifi());
    }
}
