/*
 * Exercises VideoPageResolver and VideoListLoader against a local BoxServer started before each
 * test. resolve() loads one page and records its result in a two-slot array, then waits until
 * either slot is filled. The list test pages through the results by feeding each reply's next-page
 * path into a new loader, and checks that a stopped server yields null.
 */
package com.ixtatec.assistant;

import android.os.Bundle;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.video.bean.VideoListBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import boxserver.BoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoResolveTest {
    private BoxServer server;
    /**
     * Slot 0 takes the resolved stream from onProcessed and slot 1 the error code from onError.
     * JUnit makes a new instance for each test, so both start null.
     */
    private final String[] outcome = new String[2];

    @Before
    public void startServer() throws Exception {
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
    }

    @After
    public void stopServer() {
        // The list test stops the server itself and sets it to null, and this check keeps the stop
        // from running twice.
        if (server != null) {
            server.stop();
        }
    }

    private void resolve(String page) throws Exception {
        VideoPageResolver.load(BoxApplication.getAppContext(), page, new VideoPageResolver.LoadCallback() {
            @Override
            public void onProcessed(ProcessResult result) {
                outcome[0] = result.getProcessName();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                outcome[1] = errorCode;
            }
        });
        // The condition holds as soon as either callback has written its slot, whether success or
        // failure.
        AdManagerTest.waitFor(() -> outcome[0] != null || outcome[1] != null);
    }

    @Test
    public void videoPageResolvesToItsStream() throws Exception {
        resolve("/box/video/page/2");
        assertEquals(server.baseUrl() + "/box/video/file/2.wav", outcome[0]);
    }

    @Test
    public void pagesResolvedTogetherAllResolve() throws Exception {
        final List<String> streams = new ArrayList<>();
        // Four loads start before any result is awaited, for pages 3 to 6. Each callback adds one
        // entry, so the wait ends at four. Failures are added as "error ..." entries and caught by
        // the last assertion.
        for (int page = 3; page <= 6; page++) {
            VideoPageResolver.load(BoxApplication.getAppContext(), "/box/video/page/" + page, new VideoPageResolver.LoadCallback() {
                @Override
                public void onProcessed(ProcessResult result) {
                    streams.add(result.getProcessName());
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    streams.add("error " + errorCode);
                }
            });
        }
        AdManagerTest.waitFor(() -> streams.size() == 4);
        assertTrue(streams.toString(), streams.contains(server.baseUrl() + "/box/video/file/6.wav"));
        assertFalse(streams.toString(), streams.toString().contains("error"));
    }

    @Test
    public void unknownPageFails() throws Exception {
        resolve("/box/video/page/99");
        assertNull(outcome[0]);
        // For an unknown page the error code handed back is the page path itself.
        assertEquals("/box/video/page/99", outcome[1]);
    }

    @Test
    public void videoListPagesFollowNextPageUrl() {
        // The first page holds 4 videos, and the third one's id is compared as text by
        // concatenating it with "".
        VideoListBean first = new VideoListLoader(BoxApplication.getAppContext(), args("/box/video/get_list")).fetchVideoList();
        assertEquals(4, first.getData().getVideoList().size());
        assertEquals("3", first.getData().getVideoList().get(2).getVideoId() + "");
        VideoListBean second = new VideoListLoader(BoxApplication.getAppContext(), args(first.getData().getNextPageUrl())).fetchVideoList();
        assertEquals(2, second.getData().getVideoList().size());
        // An empty next-page URL marks the last page: here the second page, with 2 videos.
        assertTrue(second.getData().getNextPageUrl().isEmpty());
        server.stop();
        server = null;
        // With the server down the loader returns null instead of throwing.
        assertNull(new VideoListLoader(BoxApplication.getAppContext(), args("/box/video/get_list")).fetchVideoList());
    }

    private static Bundle args(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("PARAMS_VIDEO_API_KEY", path);
        return bundle;
    }
}
