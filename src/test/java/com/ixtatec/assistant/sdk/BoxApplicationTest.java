/*
 * Checks application-level plumbing in Robolectric's app: account data written through
 * AccountManager reads back through AppPrefs but is not stored as plain text, logged events are
 * recorded by StatsAgent in a readable form, and JsonParser turns malformed or null input into
 * null.
 */
package com.ixtatec.assistant.sdk;

import com.ixtatec.assistant.AccountManager;
import com.ixtatec.assistant.AdEventReporter;
import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.EventLogger;
import com.ixtatec.assistant.JsonParser;
import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.stats.agent.StatsAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BoxApplicationTest {

    @Test
    public void startInitialisesPrefsThatReadBackThroughDes() {
        assertSame(BoxApplication.getInstance(), BoxApplication.getAppContext());
        AccountManager.getInstance().saveLogin("player", 12, "tok-1");
        assertEquals("player", AppPrefs.getAccountName());
        assertEquals("tok-1", AccountManager.getInstance().getToken());
        // The raw SharedPreferences value differs from the name read back, so values are encoded
        // at rest and decoded by the getters.
        String stored = BoxApplication.getAppContext().getSharedPreferences("boxsp", 0).getString("accountName", null);
        assertNotEquals("player", stored);
        AccountManager.getInstance().clearLogin();
        assertNull(AppPrefs.getToken());
    }

    @Test
    public void eventsReachTheAnalyticsStandIn() {
        EventLogger.logEvent("action_test", Collections.singletonMap("k", "v"));
        EventLogger.logEvent("action_without_params", null);
        EventLogger.onPageStart("WelcomeActivity", "");
        AdEventReporter.reportPolicyLoaded(7, 0);
        String events = StatsAgent.getEvents().toString();
        assertTrue(events, events.contains("action_test {k=v}"));
        // An event without params is recorded with the text null.
        assertTrue(events, events.contains("action_without_params null"));
        assertTrue(events, events.contains("page_start {extra=, page=WelcomeActivity}"));
        // matches() needs the whole string to match, hence the leading and trailing .*. Only
        // policy_id=7 is pinned inside the braces, so other params may come in any order.
        assertTrue(events, events.matches(".*event_policy_loaded \\{[^}]*policy_id=7.*"));
    }

    @Test
    public void badJsonParsesToNull() {
        // Truncated JSON and null input both give null instead of an exception. The rc field maps
        // to getResponseCode.
        assertNull(JsonParser.fromJson("{rc:", ConfigBean.class));
        assertNull(JsonParser.fromJson(null, ConfigBean.class));
        assertEquals(7, JsonParser.fromJson("{\"rc\":7}", ConfigBean.class).getResponseCode());
    }
}
