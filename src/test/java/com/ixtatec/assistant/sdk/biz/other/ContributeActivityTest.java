/*
 * Tests ContributeActivity's submit button: a filled message and contact reach BoxServer's account
 * data and close the screen, a blank message is refused, and a send with no server running fails
 * and keeps the screen open. Only the test that needs the server starts one, which is why
 * stopServer checks for null.
 */
package com.ixtatec.assistant.sdk.biz.other;

import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtatec.assistant.AdManagerTest;
import com.ixtatec.assistant.sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import boxserver.BoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContributeActivityTest {
    private BoxServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Builds a new activity per call, fills both fields, clicks submit and waits until a toast
     * appears, since every outcome tested ends in a toast.
     */
    private ContributeActivity submit(String message, String contact) throws Exception {
        ContributeActivity activity = Robolectric.buildActivity(ContributeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtId_message)).setText(message);
        ((EditText) activity.findViewById(R.id.edtId_contact)).setText(contact);
        // Needed because the second test submits twice: without it the first call's toast would
        // end the second wait at once.
        ShadowToast.reset();
        activity.findViewById(R.id.btnId_submit).performClick();
        AdManagerTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void sendsMessageAndContactToTheServer() throws Exception {
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        ContributeActivity activity = submit("第三关先打左边的塔", "qq 10000");
        assertTrue(activity.isFinishing());
        // The server keeps each submission under account.contributions, with the contact stored
        // under the key "contacts".
        JsonArray stored = server.data("account").getAsJsonArray("contributions");
        assertEquals(1, stored.size());
        JsonObject entry = stored.get(0).getAsJsonObject();
        assertEquals("第三关先打左边的塔", entry.get("message").getAsString());
        assertEquals("qq 10000", entry.get("contacts").getAsString());
    }

    @Test
    public void emptyMessageIsRefusedAndServerDownFails() throws Exception {
        // A message of only spaces gets the empty-message toast, not a send.
        ContributeActivity activity = submit("   ", "qq 10000");
        assertEquals(activity.getString(R.string.ContributeActivity_str_empty), ShadowToast.getTextOfLatestToast());

        // No server is started in this test, so this send fails; the empty contact does not block
        // it, since the failure toast, not the empty one, is expected.
        activity = submit("攻略", "");
        assertEquals(activity.getString(R.string.ContributeActivity_str_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
