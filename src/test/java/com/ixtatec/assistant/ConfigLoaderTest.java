/*
 * Checks ConfigLoader against a local BoxServer: a reply is parsed into a ConfigBean with code 0
 * and fields matching the server's JSON. With no server running, loadConfig returns null.
 */
package com.ixtatec.assistant;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.bean.ConfigBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import boxserver.BoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    @Test
    public void loadsTheServersConfig() throws Exception {
        BoxServer server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        try {
            ConfigBean bean = new ConfigLoader(BoxApplication.getAppContext()).loadConfig();
            assertEquals(0, bean.getResponseCode());
            // Compared with the server's own data, so the test follows whatever value it serves.
            assertEquals(server.data("config").getAsJsonObject("config").get("disclaimerUrl").getAsString(),
                    bean.getData().getConfig().getDisclaimerUrl());
            assertEquals(2, bean.getData().getConfig().getConfigScript().getScriptCode());
            assertEquals("shared_prefs", bean.getData().getSuitRule().getFiles().getData().getInclude().get(0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDownGivesNull() {
        // No server is started, so the request cannot connect; the failure comes back as null
        // rather than an exception.
        assertNull(new ConfigLoader(BoxApplication.getAppContext()).loadConfig());
    }
}
