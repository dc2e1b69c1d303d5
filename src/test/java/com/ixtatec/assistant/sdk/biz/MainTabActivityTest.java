/*
 * Starts MainTabActivity against a local BoxServer that each test starts and stops, and polls with
 * WelcomeActivityTest's waitFor. settle() gives background loads a fixed span of looper and real
 * time. dialogSays builds a polling condition on the text in the latest dialog. The tests cover
 * tab switching by buttons and broadcasts, the exit dialog, config landing in prefs, the relogin
 * prompt, upgrade download, and pending-order verification through PayActivity, with most of them
 * reshaping the server's JSON data first.
 */
package com.ixtatec.assistant.sdk.biz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.download.DownloadManagerTest;
import com.google.gson.JsonObject;
import com.ixtatec.assistant.AccountManager;
import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.other.AdState;
import com.melvabex.ggpay.domesticpay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import boxserver.BoxServer;
import boxserver.PayRoutes;

import static com.ixtatec.assistant.sdk.biz.WelcomeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    private BoxServer server;

    @Before
    public void setUp() throws Exception {
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MainTabActivity start() {
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /**
     * 10 rounds of 100 ms on the looper clock and 50 ms of real sleep, used where the test checks
     * that something did not happen.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void waitForDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
    }

    /**
     * The condition holds only when a latest dialog exists, has a TextView with that id, and that
     * view's text contains the given text.
     */
    private static Callable<Boolean> dialogSays(final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                TextView view = dialog == null ? null : (TextView) dialog.findViewById(id);
                return view != null && view.getText().toString().contains(text);
            }
        };
    }

    @Test
    public void tabsSwitchByButtonAndBroadcastAndBackEndsWithTheExitDialog() throws Exception {
        MainTabActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_tab_viewpager);
        // Page indexes as these assertions fix them: 0 for resources, 1 for the starter, 2 for the
        // account tab.
        assertEquals(0, pager.getCurrentItem());
        activity.findViewById(R.id.main_tab_account_rb).performClick();
        assertEquals(2, pager.getCurrentItem());
        activity.sendBroadcast(new Intent("changeTabMainStart"));
        // Broadcasts are delivered through the main looper, so it must be idled before the pager
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        activity.sendBroadcast(new Intent("changeTabResource"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        // Back opens the exit dialog instead of finishing; only its positive button finishes the
        // activity.
        activity.onBackPressed();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.ad_positive).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverConfigLandsInPrefsAndAForeignTokenAsksToLogInAgain() throws Exception {
        final JsonObject config = server.data("config");
        AppPrefs.setShowLogin(true);
        // A token the server did not issue makes the start show the relogin dialog. The wait also
        // covers the config prefs, which arrive separately.
        AccountManager.getInstance().saveLogin("player", 5, "not-from-this-server");
        start();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && AppPrefs.getShareDesc() != null
                        && AppPrefs.getDialogByPageId(6) != null;
            }
        });
        assertEquals(config.getAsJsonObject("config").getAsJsonObject("share").get("desc").getAsString(), AppPrefs.getShareDesc());
        assertEquals(config.getAsJsonObject("config").get("feedbackUrl").getAsString(), AppPrefs.getFeedbackUrl());
        // The dialog message config: a page's own entry, else the default (-100).
        assertEquals(6, AppPrefs.getDialogByPageId(6).getPageId());
        assertEquals(-100, AppPrefs.getDialogByPageId(14).getPageId());
        AlertDialog relogin = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已失效，请重新登录", shadowOf(relogin).getMessage().toString());
        // The negative button clears the login, which shows up after the looper runs.
        relogin.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AccountManager.getInstance().getToken());

        // 重新登录 signs in again, and the account tab shows the new name at once.
        AccountManager.getInstance().saveLogin("player", 5, "not-from-this-server");
        // Reset so that waitForDialog waits for this start's dialog and not the earlier one.
        ShadowAlertDialog.reset();
        final MainTabActivity activity = start();
        waitForDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) activity.findViewById(R.id.user_name)).getText().toString().startsWith("QQ用户");
            }
        });

        // After signing in again the token is valid, so a third start shows no dialog, even after
        // settling.
        ShadowAlertDialog.reset();
        start();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void serverDownOrABadConfigLeavesThePrefsAsTheyWere() throws Exception {
        // The route answers with truncated JSON. A start under that reply, and a second one with
        // the server down, must both leave the feedback URL unset.
        server.route("/box/app/get_config", new BoxServer.Route() {
            @Override
            public Object handle(BoxServer.Call call) {
                return "{\"rc\":0,\"data\":";
            }
        });
        start();
        settle();
        server.stop();
        start();
        settle();
        assertNull(AppPrefs.getFeedbackUrl());
    }

    @Test
    public void onlyANewerVersionBringsTheUpgradeDialog() throws Exception {
        // With the server's default upgrade data no dialog appears; the fields below raise the
        // latest version code to 2.
        start();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        server.data("upgrade").addProperty("latestVerCode", 2);
        server.data("upgrade").addProperty("latestDes", "2.0 新版本");
        server.data("upgrade").addProperty("latestVerName", "2.0");
        server.data("upgrade").addProperty("latestUrl", server.baseUrl() + "/files/box-2.0.apk");
        // The files entry makes the server serve box-2.0.apk, and 52000 is the exact length the
        // saved Upgrade2.0.apk must reach.
        server.data("files").addProperty("box-2.0.apk", 52000);
        final MainTabActivity activity = start();
        waitForDialog();
        assertEquals("2.0 新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The newer version's file is downloaded whole, then handed to the installer.
        DownloadManagerTest.forgetFileProviderRoots();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // The started intent carries the APK MIME type, which hands the file to the installer.
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
        assertEquals(52000, new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Upgrade2.0.apk").length());
    }

    @Test
    public void anUpgradeFileTheServerLacksIsNotInstalled() throws Exception {
        // The upgrade data points at box-2.0.apk without a files entry, so the download fails.
        // Success is checked as the failure log line, no started activity and no file left behind.
        server.data("upgrade").addProperty("latestVerCode", 2);
        server.data("upgrade").addProperty("latestVerName", "2.0");
        server.data("upgrade").addProperty("latestUrl", server.baseUrl() + "/files/box-2.0.apk");
        final MainTabActivity activity = start();
        waitForDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowLog.getLogsForTag("Assistant").stream().anyMatch(item -> item.msg.equals("<onFail> upgrade fail"));
            }
        });
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Upgrade2.0.apk").exists());
    }

    @Test
    public void pendingOrderIsVerifiedAtStart() throws Exception {
        // First the order exists on the server but is unpaid. The start keeps the order id, shows
        // a dialog naming it and leaves ad state 1 open. After markPaid, a second start clears the
        // id and closes that ad state.
        JsonObject order = new JsonObject();
        order.addProperty("paid", false);
        server.data("pay").getAsJsonObject("orders").add("order-7", order);
        AppPrefs.setOrderId("order-7");
        verifyAtStart();
        waitFor(dialogSays(R.id.txtId_msg, "order-7"));
        assertEquals("order-7", AppPrefs.getOrderId());
        assertFalse(AdState.isClosed(1));

        PayRoutes.markPaid(server, "order-7");
        verifyAtStart();
        assertNull(AppPrefs.getOrderId());
        assertTrue(AdState.isClosed(1));
    }

    /** Starts the main tab, runs the pay screen it asks to verify, and hands its result back. */
    private static void verifyAtStart() throws Exception {
        // The start must ask PayActivity for a result with request code 1002. That activity is
        // built from the same intent and left to finish on its own, and its result code and intent
        // are then delivered back to the main tab.
        MainTabActivity activity = start();
        ShadowActivity.IntentForResult verify = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, verify.requestCode);
        assertEquals(PayActivity.class.getName(), verify.intent.getComponent().getClassName());
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, verify.intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.isFinishing();
            }
        });
        shadowOf(activity).receiveResult(verify.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }
}
