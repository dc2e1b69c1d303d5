/*
 * Runs the download manager under Robolectric against a local BoxServer and checks each task's end
 * state, saved bytes, installer intent and toasts. setUp clears FileProvider's cached roots and
 * starts a server on the default port, and tearDown stops it, so each test gets its own server.
 * Tests either enqueue through the DownloadManager singleton or seed a row with DownloadDatabase.
 * They then call await, which polls the task and drains the main looper before any assertion.
 * Status values 4, 5 and 7 and error code 14 are compared as the manager reports them, and await
 * and forgetFileProviderRoots are also called from other test classes.
 */
package com.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.DownloadDatabase;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.download.DownloadManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import boxserver.BoxServer;
import boxserver.StarterRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Base of the starter files the test server serves; host and port are written out, so requests
     * reach the server only while BoxServer.DEFAULT_PORT is 8089.
     */
    private static final String URL = "http://127.0.0.1:8089/files/starter/";
    private BoxServer server;

    @Before
    public void setUp() throws Exception {
        // Cleared before anything resolves a FileProvider URI, so the roots are rebuilt from this
        // test's files folder rather than an earlier test's.
        forgetFileProviderRoots();
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
    }

    /** FileProvider keeps its roots per process; each test has its own files folder. */
    public static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map inside the support FileProvider, read by reflection with
        // a null receiver; if the library renames it, getDeclaredField throws and every test fails
        // in setUp.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Frees the port for the next test's setUp; the server-down test starts a new server at
        // its end so there is always one to stop here.
        server.stop();
    }

    /**
     * Polls the manager's task for the id while it is running or below status 4, for at most 200
     * rounds of 50 ms (about 10 s). It then idles the main looper so toasts and activity starts
     * posted there happen before the caller asserts. It returns the task even when time runs out,
     * leaving the status assert to fail, and throws NullPointerException if no task exists for the
     * id.
     */
    public static DownloadTask await(String resourceId) throws InterruptedException {
        DownloadTask task = DownloadManager.getInstance().getTask(resourceId);
        for (int i = 0; i < 200 && (task.isRunning() || task.status < 4); i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return task;
    }

    @Test
    public void downloadedApkGoesToTheInstaller() throws Exception {
        // An accepted enqueue returns 1 here; the refused one in the wifi-only test returns 0 and
        // leaves no task.
        assertEquals(1, DownloadManager.getInstance().enqueueDownload("game.one", 2, "game", URL + "game-2.apk", ""));
        DownloadTask task = await("game.one");
        assertEquals(5, task.status);
        // The saved file must equal StarterRoutes.fileBytes for the same name and a length of
        // 200000, byte for byte.
        assertArrayEquals(StarterRoutes.fileBytes("game-2.apk", 200000), Files.readAllBytes(new File(task.syncTaskInfo().getFilePath()).toPath()));
        Intent install = shadowOf(BoxApplication.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("正在安装…", ShadowToast.getTextOfLatestToast());
        // Exactly one toast, so any further toast during the download fails here.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Seeds a task with 50000 of its 150000 bytes on disk and in the database, then resumes it
     * from the download manager screen's row button.
     */
    @Test
    public void resumedDownloadKeepsTheStoredPart() throws Exception {
        byte[] whole = StarterRoutes.fileBytes("game-1.apk", 150000);
        File file = new File(BoxApplication.getInstance().getFilesDir(), "part.apk");
        FileOutputStream out = new FileOutputStream(file);
        out.write(Arrays.copyOf(whole, 50000));
        out.close();
        // insertTask takes no size or status, so those columns are set by a second update keyed on
        // the same id.
        DownloadDatabase.insertTask(BoxApplication.getInstance(), "game.part", 0, "game", URL + "game-1.apk", file.getPath(), "");
        ContentValues values = new ContentValues();
        values.put("type", 3);
        values.put("size", 150000);
        values.put("download_size", 50000);
        values.put("status", 4);
        DownloadDatabase.update(BoxApplication.getInstance(), "game.part", values);

        // setup() drives the activity through create, start and resume so the list adapter is
        // filled; getView(0, null, list) then builds the first row directly, without a layout
        // pass.
        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.download_list);
        View row = list.getAdapter().getView(0, null, list);
        // Progress is the saved share in percent: 50000 * 100 / 150000 = 33.33, shown as 33.
        assertEquals(33, ((ProgressBar) row.findViewById(R.id.download_progress)).getProgress());
        TextView button = (TextView) row.findViewById(R.id.download_action);
        assertEquals("继续", button.getText().toString());
        // The click resumes the seeded task; the same TextView then shows the new label, so the
        // row is updated in place, and the file ends as all 150000 bytes.
        button.performClick();
        assertEquals(5, await("game.part").status);
        assertEquals("安装", button.getText().toString());
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        assertEquals("应用成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taskWithEveryByteSavedCompletesWithoutAnotherRequest() throws Exception {
        String missing = "http://127.0.0.1:8089/nothing/here.apk";
        DownloadDatabase.insertTask(BoxApplication.getInstance(), "saved", 0, "saved", missing, new File(BoxApplication.getInstance().getFilesDir(), "saved.apk").getPath(), "");
        ContentValues values = new ContentValues();
        values.put("size", 100);
        values.put("download_size", 100);
        values.put("status", 4);
        DownloadDatabase.update(BoxApplication.getInstance(), "saved", values);
        DownloadManager.getInstance().enqueueDownload("saved", 0, "saved", missing, "");
        assertEquals(5, await("saved").status);
    }

    @Test
    public void httpErrorAndServerDownFailTheTask() throws Exception {
        DownloadManager.getInstance().enqueueDownload("missing", 2, "missing", "http://127.0.0.1:8089/nothing/here.apk", "");
        assertEquals(7, await("missing").status);
        server.stop();
        DownloadManager.getInstance().enqueueDownload("down", 2, "down", URL + "game-1.apk", "");
        DownloadTask task = await("down");
        assertEquals(7, task.status);
        assertEquals(14, task.errorCode);
        assertNull(shadowOf(BoxApplication.getInstance()).getNextStartedActivity());
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
    }

    @Test
    public void wifiOnlySettingHoldsDownloadsBackOnMobile() {
        ConnectivityManager connectivity = (ConnectivityManager) BoxApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AppPrefs.setDownloadOnlyWifi(true);
        try {
            assertEquals(0, DownloadManager.getInstance().enqueueDownload("mobile", 2, "game", URL + "game-1.apk", ""));
            assertNull(DownloadManager.getInstance().getTask("mobile"));
        } finally {
            // Reset in finally so the pref cannot hold back downloads in later tests when an
            // assert fails.
            AppPrefs.setDownloadOnlyWifi(false);
        }
    }
}
