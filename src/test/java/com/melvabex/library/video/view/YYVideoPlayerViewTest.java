/*
 * Tests YYVideoPlayerView inside a plain activity: a start click reports to its own listener, and
 * a later play report goes to the player that startVideo was called on. Fullscreen moves the
 * player into the activity's content view, and back returns it to its parent. Each test gets a
 * fresh activity and FrameLayout, and player(name) adds a view there whose callbacks append "start
 * name" or "play name" to calls.
 */
package com.melvabex.library.video.view;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ixtatec.assistant.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YYVideoPlayerViewTest {
    /**
     * A local address; backLeavesFullScreen registers media info for it so the shadow media player
     * can prepare it.
     */
    private static final String STREAM = "http://127.0.0.1:8089/box/video/file/1.wav";
    /**
     * Collects callback reports in order, tagged with the player's name.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private FrameLayout parent;

    @Before
    public void showParent() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
    }

    private YYVideoPlayerView player(final String name) {
        YYVideoPlayerView player = new YYVideoPlayerView(activity);
        parent.addView(player);
        player.setUpList("/box/video/page/" + name, "");
        player.setOnStartClickListener(new YYVideoPlayerView.OnStartClickListener() {
            @Override
            public void onStartClick() {
                calls.add("start " + name);
            }
        });
        player.setOnPlayerListener(new YYVideoPlayerView.OnPlayerListener() {
            // Only onStartThumbClick is recorded; the other callbacks are left empty.
            public void onError2(int what, int extra) {}
            public void onPrepared2() {}
            public void onResume() {}
            public void onPause() {}
            public void onComplete() {}
            public void onWifiDialog() {}

            @Override
            public void onStartThumbClick() {
                calls.add("play " + name);
            }
        });
        return player;
    }

    @Test
    public void startClickAsksForTheStreamAndPlayReportsGoToThatPlayer() {
        YYVideoPlayerView first = player("1");
        first.findViewById(R.id.start).performClick();
        // A second player is made after the first one's start click, so the expected "play 1"
        // shows the report follows the player startVideo runs on, not the newest one.
        player("2");
        // JCVideoPlayer's static Wi-Fi tip flag; both tests set it before startVideo so the tip
        // does not stand in the way of playback.
        JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
        first.startVideo(STREAM);
        // The exact order matters: the start click report comes before the play report.
        assertEquals("[start 1, play 1]", calls.toString());
    }

    @Test
    public void backLeavesFullScreen() {
        YYVideoPlayerView player = player("1");
        // MediaInfo(2000, 0) gives the stream a 2000 ms duration and no preparation delay in the
        // shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(2000, 0));
        JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
        player.startVideo(STREAM);
        // Runs the queued preparation so the player is playing before fullscreen is tried.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        player.findViewById(R.id.fullscreen).performClick();
        // In fullscreen the player's parent is the activity's content view.
        assertSame(activity.findViewById(android.R.id.content), player.getParent());
        // The first back press leaves fullscreen and returns true; the second finds nothing to
        // leave and returns false.
        assertTrue(YYVideoPlayerView.backPress());
        assertSame(parent, player.getParent());
        assertFalse(YYVideoPlayerView.backPress());
        player.pause();
        // The test expects the raw state value 5 after pause and 0 after releaseAllVideos.
        assertEquals(5, player.currentState);
        YYVideoPlayerView.releaseAllVideos();
        assertEquals(0, player.currentState);
    }
}
