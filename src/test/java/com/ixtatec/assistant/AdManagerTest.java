/*
 * Robolectric tests of the ad layer: a native splash ad with its countdown, a preloaded list ad,
 * the exit dialog, where the ad policy comes from, and when a load is refused. Before each test,
 * reflection sets the static singletons of the policy manager, preferences and ad cache to null,
 * and a plain Activity is built, so nothing is held in memory at the start. Callbacks are written
 * as strings into calls and compared in order, and waitFor polls while idling the main looper.
 * Tests that edit the policy start a BoxServer, change its in-memory JSON and stop it in finally.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtatec.assistant.sdk.R;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.AdListener;
import com.melvabex.fusionads.AdLoadListener;
import com.melvabex.fusionads.NativeAdCallback;
import com.melvabex.fusionads.formats.FormatAd;
import com.melvabex.fusionads.formats.VNativeCommAdView;
import com.melvabex.fusionads.loader.AdCache;
import com.stats.agent.StatsAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import boxserver.BoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Activity activity;
    /**
     * Filled by the callbacks in arrival order; asserts compare its whole toString, so an extra,
     * missing or reordered callback fails.
     */
    private final List<String> calls = new ArrayList<>();

    /** A new process: no policy, prefs or ads held in memory. */
    @Before
    public void freshProcess() {
        // Field names are given as strings, so a rename in those classes breaks every test here.
        // Only memory is reset, and the policy-source test relies on a stored policy surviving
        // this reset.
        ReflectionHelpers.setStaticField(AdPolicyManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdPolicyManager.class, "cachedPolicy", null);
        ReflectionHelpers.setStaticField(AdPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(AdCache.class, "instance", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Checks the condition, then idles the main looper and sleeps 20 ms per round, for up to 500
     * rounds (about 10 s). It fails through the last assertTrue if the condition never held;
     * AccountFragmentTest uses it too.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Records errors as code and message, and loads as the first ad's title only.
     */
    private AdLoadListener recorder() {
        return new AdLoadListener() {
            @Override
            public void onError(AdException e) {
                calls.add("error " + e.errorCode + " " + e.getMessage());
            }

            @Override
            public void onAdLoaded(List<FormatAd> ads) {
                calls.add("loaded " + ads.get(0).getTitle());
            }
        };
    }

    /**
     * True once any callback has been recorded.
     */
    private Callable<Boolean> answered() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !calls.isEmpty();
            }
        };
    }

    /**
     * Loads the splash ad and shows it with its countdown. It checks that the listener calls come
     * as loaded, show, no-ad, close, click, and that a show event with the ad's title was logged.
     */
    @Test
    public void splashAdShowsWithCountdownAndReportsCloseNoAdAndClick() throws Exception {
        final List<FormatAd> loaded = new ArrayList<>();
        AdManager.loadNativeAd(activity, 1, 1, 4500L, new NativeAdCallback() {
            @Override
            public void onAdFailed(AdException e) {
                calls.add("failed");
            }

            @Override
            public void onAdLoaded(List<FormatAd> ads) {
                loaded.addAll(ads);
                calls.add("loaded");
            }
        }, new AdListener() {
            @Override
            public void onAdShow(FormatAd ad) {
                calls.add("show");
            }

            @Override
            public void onAdClick(FormatAd ad) {
                calls.add("click");
            }
        });
        waitFor(answered());
        FormatAd ad = loaded.get(0);
        assertEquals("bd-splash-local 1", ad.getTitle());
        assertEquals("", ad.getIconUrl());
        assertEquals(1, ad.getFormat());
        assertEquals(1, ad.getSource());

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The show call must be recorded between the load and the no-ad click below, so it comes
        // from building or laying out this view.
        VNativeCommAdView view = AdManager.createAdView(activity, container, ad);
        view.setOnNativeAdListener(new VNativeCommAdView.OnNativeAdListener() {
            @Override
            public void onCloseOrSkip(FormatAd ad) {
                calls.add("close");
            }

            @Override
            public void onNoAd(FormatAd ad) {
                calls.add("noAd");
            }
        });
        // Runs what the view posted to the main looper so the countdown label is set before it is
        // read.
        ShadowLooper.idleMainLooper();
        TextView close = (TextView) view.findViewById(R.id.ad_close);
        assertEquals("跳过 5", close.getText().toString());
        view.findViewById(R.id.ad_no_ad).performClick();
        // idleFor moves the looper's clock on by 10 s and runs every post due in that span, which
        // is when close gets reported.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The restarted countdown then runs for 6 s more, yet the expected list holds a single
        // close.
        view.restartCountdown();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ((ViewGroup) view.getChildAt(0)).performClick();
        assertEquals("[loaded, show, noAd, close, click]", calls.toString());
        String events = StatsAgent.getEvents().toString();
        assertTrue(events, events.contains("event_ad_show {"));
        assertTrue(events, events.contains("adTitle=bd-splash-local 1"));
    }

    /**
     * Preloads page 11's ads, binds the first one to a row, and checks that the cache for page 11
     * is then empty.
     */
    @Test
    public void preloadedVideoListAdIsBoundOnceAndLeavesTheCache() throws Exception {
        AdManager.preload(activity, 11);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdManager.getCachedAds(11) != null;
            }
        });
        FormatAd ad = AdManager.getCachedAds(11).get(0);
        assertEquals("bd-video-local 1", ad.getTitle());
        FrameLayout row = new FrameLayout(activity);
        activity.setContentView(row);
        VNativeCommAdView view = AdManager.bindAdView(activity, row, ad);
        assertEquals("bd-video-local 1", ((TextView) view.findViewById(R.id.ad_title)).getText().toString());
        assertTrue(AdManager.getCachedAds(11).isEmpty());
    }

    /**
     * Opens the exit dialog for page 14, checks the second of its two rows and presses both
     * buttons. It expects an ad-click event only for the checked row.
     */
    @Test
    public void exitDialogClicksOnlyTheCheckedAppAdsThenExits() throws Exception {
        AdManager.showAd(activity, 14, 2, new AdDialog.ActionListener() {
            @Override
            public void onButtonClick(int which) {
                calls.add("button " + which);
            }

            @Override
            public void onDismiss() {
                calls.add("dismiss");
            }
        });
        // showAd opens the dialog at once, but its rows arrive later, hence the wait below.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.ad_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() > 0;
            }
        });
        assertEquals(2, rows.getChildCount());
        assertEquals("gdt-exit-local 2", ((TextView) rows.getChildAt(1).findViewById(R.id.ad_title)).getText().toString());
        // Each row's tag holds its FormatAd.
        assertEquals("", ((FormatAd) rows.getChildAt(1).getTag()).getIconUrl());
        rows.getChildAt(1).performClick();
        assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.ad_check)).isChecked());
        TextView negative = (TextView) dialog.findViewById(R.id.ad_negative);
        assertEquals("去广告", negative.getText().toString());
        negative.performClick();
        dialog.findViewById(R.id.ad_positive).performClick();
        // After both buttons, the listener has heard dismiss first, then a button call with -1.
        assertEquals("[dismiss, button -1]", calls.toString());
        List<String> clicked = new ArrayList<>();
        for (String event : StatsAgent.getEvents()) {
            if (event.startsWith("event_ad_click") && event.contains("gdt-exit-local")) {
                // Keeps just the ad title from each matching event; the pattern takes exactly one
                // digit after the title prefix.
                clicked.add(event.replaceAll(".*adTitle=(gdt-exit-local \\d).*", "$1"));
            }
        }
        assertEquals("[gdt-exit-local 2]", clicked.toString());
    }

    /**
     * Expects policy 7 from the server, then 7 again from the store once memory is reset with no
     * server, then 1 once the store is cleared too.
     */
    @Test
    public void policyComesFromTheServerThenTheStoreThenTheAsset() throws Exception {
        BoxServer server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        try {
            assertEquals(7, AdPolicyManager.getInstance(activity).loadPolicy().getPolicyId());
        } finally {
            server.stop();
        }
        // With the server stopped and both statics cleared, the only source of policy 7 left is
        // the store.
        ReflectionHelpers.setStaticField(AdPolicyManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdPolicyManager.class, "cachedPolicy", null);
        AdPolicy stored = AdPolicyManager.getInstance(activity).loadPolicy();
        assertEquals(7, stored.getPolicyId());
        assertEquals(30, stored.getCacheTtl().getTtlForType2());

        new PolicyCacheStore(activity).clear();
        // instance is kept; clearing cachedPolicy alone makes it load again, and with the store
        // empty the result is policy 1.
        ReflectionHelpers.setStaticField(AdPolicyManager.class, "cachedPolicy", null);
        assertEquals(1, AdPolicyManager.getInstance(activity).loadPolicy().getPolicyId());
    }

    /**
     * A policy without cacheTTL is still taken, with TTLs of 0, while a reply with rc 1 and no
     * data parses to null.
     */
    @Test
    public void policyWithoutCacheTtlIsTakenAndOneWithoutDataIsRefused() throws Exception {
        BoxServer server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        try {
            server.data("ads").getAsJsonObject("adPolicy").remove("cacheTTL");
            AdPolicy policy = AdPolicyManager.getInstance(activity).loadPolicy();
            assertEquals(7, policy.getPolicyId());
            // A missing cacheTTL still gives a non-null getCacheTtl(), with 0 for type 1.
            assertEquals(0, policy.getCacheTtl().getTtlForType1());
        } finally {
            server.stop();
        }
        assertNull(AdPolicyJson.parsePolicy("{\"rc\":1,\"msg\":\"busy\"}"));
    }

    @Test
    public void laterPlacementsWaitTheirTurnAfterAFailure() throws Exception {
        // A device's clock counts from boot, far from zero.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(10));
        BoxServer server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        try {
            // Entry 3 of the policy list is the one page 19 uses, as the start-count test also
            // shows by changing it.
            JsonArray ads = server.data("ads").getAsJsonObject("adPolicy").getAsJsonArray("policy")
                    .get(3).getAsJsonObject().getAsJsonArray("ads");
            // The first placement fails: the second starts at once, the third keeps its 2 s wait.
            ads.get(0).getAsJsonObject().addProperty("placementId", "");
            // deepCopy makes the third entry independent, so its new id and 2000 ms delay leave
            // the second entry unchanged.
            JsonObject third = ads.get(1).getAsJsonObject().deepCopy();
            third.addProperty("placementId", "bd-third");
            third.addProperty("adGetDelay", 2000);
            ads.add(third);
            assertEquals("[loaded bd-article 1]", load(19));
            // No stats event names bd-third, so the third placement logged nothing before the load
            // answered.
            assertFalse(StatsAgent.getEvents().toString().contains("bd-third"));
        } finally {
            server.stop();
        }
    }

    /**
     * Clears calls, starts a load for the page, and returns the calls made by the time the first
     * one arrived.
     */
    private String load(int page) throws Exception {
        calls.clear();
        AdManager.loadAds(activity, page, recorder());
        waitFor(answered());
        return calls.toString();
    }

    @Test
    public void noNetworkDisabledPagesAndTheStartCountRefuse() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the connected network can be put back after the no-network load.
        NetworkInfo network = manager.getActiveNetworkInfo();
        BoxServer server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        try {
            JsonArray pages = server.data("ads").getAsJsonObject("adPolicy").getAsJsonArray("policy");
            // Entry 1 is disabled here, and page 11 is then refused with 20000.
            pages.get(1).getAsJsonObject().addProperty("enable", false);
            pages.get(3).getAsJsonObject().addProperty("startAppCountsOpenAd", 2);
            shadowOf(manager).setActiveNetworkInfo(null);
            assertEquals("[error 10000 network err]", load(14));
            shadowOf(manager).setActiveNetworkInfo(network);
            assertEquals("[error 20000 placement not shown on this start]", load(11));

            // Every 2nd start: this is the first.
            assertEquals("[error 20000 placement not shown on this start]", load(19));
            // Each recorded start moves the count on: the second start shows the ad, and the third
            // is refused again.
            AdTriggerManager.recordAppStart(activity);
            assertEquals("[loaded gdt-article 1]", load(19));
            AdTriggerManager.recordAppStart(activity);
            assertEquals("[error 20000 placement not shown on this start]", load(19));
        } finally {
            server.stop();
        }
    }
}
