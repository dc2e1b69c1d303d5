/*
 * Robolectric tests of WelcomeActivity's start paths: the first-start disclaimer, the splash ad on
 * later starts and its no-ad screen, the offline fallback, and the disclaimer link. Each test runs
 * against a local BoxServer that setUp starts and tearDown stops, after the AdPreferences
 * singleton is cleared. Tests drive time through the main looper: fixed idleFor spans where a
 * countdown must pass, and waitFor where background work must finish.
 */
package com.ixtatec.assistant.sdk.biz;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixtatec.assistant.AdPreferences;
import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.other.NoAdServiceActivity;
import com.ixtatec.assistant.sdk.biz.other.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import boxserver.BoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Started fresh for each test; tests read what the app stored on it through data(...).
     */
    private BoxServer server;

    @Before
    public void setUp() throws Exception {
        // A new process: the ad prefs (and a no-ad purchase) of an earlier test are gone.
        ReflectionHelpers.setStaticField(AdPreferences.class, "instance", null);
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 100 rounds, each moving the main looper 100 ms ahead and sleeping 30 ms of
     * real time so off-main-thread work can land. That gives at most 10 s of looper time and about
     * 3 s of real time. The last call fails the test if the condition still does not hold.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so one that already holds returns with no
        // idling; one that turns true after 3 rounds costs 300 ms of looper time.
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue(done.call());
    }

    /**
     * Peeks without consuming, so repeated polls inside waitFor keep seeing the same started
     * intent; null when nothing was started.
     */
    private static String nextActivity(WelcomeActivity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** A later start, once its splash ad shows. */
    private static WelcomeActivity splash() throws Exception {
        // The marker has to exist before the activity is built, or the start is taken as a first
        // start and shows the disclaimer instead of an ad.
        AppPrefs.createDisclaimerMarker(BoxApplication.getAppContext());
        final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Done once the ad container holds a child view, meaning an ad was attached.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) activity.findViewById(R.id.layId_ad)).getChildCount() > 0;
            }
        });
        return activity;
    }

    @Test
    public void firstStartWaitsOnTheDisclaimerUntilAgreed() {
        // No disclaimer marker is created here, so this is a first start.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layId_disclaimer).getVisibility());
        // Six seconds of looper time pass with no activity started, so the first start does not
        // move on by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(nextActivity(activity));

        activity.findViewById(R.id.btnId_agree_disclaimer).performClick();
        assertEquals(MainTabActivity.class.getName(), nextActivity(activity));
        assertTrue(AppPrefs.isDisclaimerShown(activity));
    }

    @Test
    public void laterStartShowsTheSplashAdThenTheMainTabOnSkip() throws Exception {
        WelcomeActivity activity = splash();
        assertEquals(View.GONE, activity.findViewById(R.id.layId_disclaimer).getVisibility());
        // "No ad" opens the no-ad screen and holds the countdown; coming back unpaid (1005)
        // resumes it, and at its end the skip leads on.
        activity.findViewById(R.id.ad_no_ad).performClick();
        // This call takes the intent off the queue; the clear below also drops anything else, so
        // later checks only see starts made after returning.
        Intent noAd = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NoAdServiceActivity.class.getName(), noAd.getComponent().getClassName());
        shadowOf(activity).clearNextStartedActivities();
        // Ten seconds on the no-ad screen with nothing started shows the countdown stays held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(nextActivity(activity));
        // receiveResult looks up the request code from the started intent and delivers 1005 back
        // to the activity.
        shadowOf(activity).receiveResult(noAd, 1005, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(MainTabActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void paidNoAdServiceCountsAsClosingTheAd() throws Exception {
        WelcomeActivity activity = splash();
        activity.findViewById(R.id.ad_no_ad).performClick();
        Intent noAd = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        // With 1003 the test only runs pending tasks without moving the clock, so MainTabActivity
        // must start at once, with no countdown left to run.
        shadowOf(activity).receiveResult(noAd, 1003, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainTabActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void splashAdFailingWithoutNetworkGoesStraightOn() throws Exception {
        AppPrefs.createDisclaimerMarker(BoxApplication.getAppContext());
        ConnectivityManager manager = (ConnectivityManager) BoxApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline for the splash ad request.
        shadowOf(manager).setActiveNetworkInfo(null);
        final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainTabActivity.class.getName().equals(nextActivity(activity));
            }
        });
        // The ad container stays empty, so no ad view was added before moving on.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layId_ad)).getChildCount());
    }

    @Test
    public void disclaimerLinkFetchesTheConfigOnceThenOpensTheStoredPage() throws Exception {
        final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Read from the server before the click, to compare with what the app stores and opens.
        String url = server.data("config").getAsJsonObject("config").get("disclaimerUrl").getAsString();
        // Clicked right after setup, while the start's own config fetch may still be running.
        activity.findViewById(R.id.txtId_disclaimer_link).performClick();
        // The start's own config fetch stores the disclaimer URL before the script code, so a
        // click in between opens the stored page while that fetch is still storing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both, so the fetch has finished storing before the prefs are checked.
                return WebViewActivity.class.getName().equals(nextActivity(activity)) && AppPrefs.getScriptVerCode() == 2;
            }
        });
        // The script code goes to its own pref and leaves the disclaimer URL alone.
        assertEquals(url, AppPrefs.getDisclaimer());
        assertEquals(2, AppPrefs.getScriptVerCode());

        // With the server down the second click cannot fetch, so the page it opens has to come
        // from the stored URL.
        server.stop();
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.txtId_disclaimer_link).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The opened page gets its address in the "requestUrl" extra.
        assertEquals(url, page.getStringExtra("requestUrl"));
    }
}
