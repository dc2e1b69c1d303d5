/*
 * Tests the resource screen: a host fragment that loads tabs from a local BoxServer and adds one
 * child page per tab. The tests also cover the article page's ad row, load-more and refresh, the
 * video page's likes, login and play reports, and the error views with their reload. Server calls
 * run off the main thread, so waitUntil alternates real sleeps with main-looper time until a
 * condition holds. host() attaches a fresh ResourceFragment and keeps its activity in a field for
 * later checks. page() waits for the default two child pages. The server each test starts is
 * stopped after it.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtatec.assistant.biz.resource.ResourceFragmentFactory;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.other.WebViewActivity;
import com.melvabex.library.video.view.YYVideoPlayerView;
import com.stats.agent.StatsAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import boxserver.BoxServer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResourceFragmentTest {
    /**
     * Null until a test starts one; some tests start it only after the first load has failed.
     */
    private BoxServer server;
    /**
     * Set by host(); tests read started activities and the sensor service from it.
     */
    private FragmentActivity activity;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper (20 ms a round) while background work goes on, until the condition holds. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds, each sleeping 10 ms of real time and then advancing the main looper
        // 20 ms; the final assert fails the test if the condition never held.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }

    private ResourceFragment host() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ResourceFragment fragment = new ResourceFragment();
        // commitNow attaches the fragment and builds its view before this returns, so callers can
        // look up views at once.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static Fragment page(ResourceFragment host, int index) throws Exception {
        // The default server data gives two tabs, so two children means the pages exist; the tests
        // use index 0 for articles and 1 for videos.
        waitUntil(() -> host.getChildFragmentManager().getFragments().size() == 2);
        return host.getChildFragmentManager().getFragments().get(index);
    }

    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        // A down, five evenly spaced moves and an up, all at x 100 and one timestamp. From 400 to
        // 300 the moves land at 380, 360, 340, 320 and 300.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * step / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private JsonObject video(int id) {
        // Ids are 1-based, so id 1 is element 0 of the server's videos array. It is read live, so
        // counts the server updates show up here.
        return server.data("resource").getAsJsonArray("videos").get(id - 1).getAsJsonObject();
    }

    @Test
    public void tabsFromTheServerGiveOnePagePerTab() throws Exception {
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        JsonArray tabList = server.data("resource").getAsJsonArray("tabs");
        // Copies tab 1, a video tab, and appends a type 5 tab with a click URL. That gives four
        // pages, with two separate video page instances and a web page last.
        tabList.add(tabList.get(1));
        JsonObject webTab = new JsonObject();
        webTab.addProperty("type", 5);
        webTab.addProperty("clickUrl", server.baseUrl() + "/box/article/page/1001");
        tabList.add(webTab);
        ResourceFragment host = host();
        waitUntil(() -> host.getChildFragmentManager().getFragments().size() == 4);
        List<Fragment> pages = host.getChildFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof MainInformationFragment);
        assertTrue(pages.get(1) instanceof VideoListFragment && pages.get(2) instanceof VideoListFragment);
        assertTrue(pages.get(1) != pages.get(2));
        assertTrue(pages.get(3) instanceof ResourceFragmentFactory.WebPageFragment);
        // The strip's first child holds the tab title views; tab 1 must read as video in white
        // text.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) host.getView().findViewById(R.id.pagerslidingtabstrip)).getChildAt(0);
        assertEquals("视频", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(0xFFFFFFFF, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void failedTabLoadShowsTheErrorViewWhoseButtonLoadsAgain() throws Exception {
        ResourceFragment host = host();
        // No server is running yet, so the tab load fails and shows the error view. The button
        // then loads again against the newly started server.
        waitUntil(() -> host.getView().findViewById(R.id.progress_error_button) != null);
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        host.getView().findViewById(R.id.progress_error_button).performClick();
        assertNotNull(page(host, 1));
    }

    @Test
    public void articleListPagesRefreshesAndOpensAnArticle() throws Exception {
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        MainInformationFragment articles = (MainInformationFragment) page(host(), 0);
        List<com.ixtatec.assistant.sdk.biz.Information.bean.Content.ContentInfo> rows = articles.contentInfos;
        // The first load gives 11 rows, among them a native ad at index 2, with article 1001
        // first.
        waitUntil(() -> rows.size() == 11);
        assertNotNull(rows.get(2).getNativeAd());
        assertEquals("1001", rows.get(0).getContentId());
        ListView list = (ListView) articles.getView().findViewById(R.id.listId_view);
        View refresh = articles.getView().findViewById(R.id.XRefreshView_Id);
        // Scrolling to the last row before dragging upward makes the drag load more; 100 ms of
        // looper time lets the list settle first.
        list.setSelection(rows.size() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(refresh, 400, 300);
        // The first load-more adds two rows ending with 1012; the second finds nothing left and
        // says so in a toast.
        waitUntil(() -> rows.size() == 13);
        assertEquals("1012", rows.get(12).getContentId());
        list.setSelection(rows.size() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(refresh, 400, 300);
        waitUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        // Back at the top, a downward drag refreshes the list back to 11 rows.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(refresh, 100, 400);
        waitUntil(() -> rows.size() == 11);
        // Tapping the first article opens WebViewActivity with that article's page URL.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/box/article/page/1001", intent.getStringExtra("requestUrl"));
        // The ad row's no-ad button must be reported with this page's name.
        list.getChildAt(2).findViewById(R.id.ad_no_ad).performClick();
        assertTrue(noAdSent("MainInformationFragment"));
    }

    /** The ad row's "no ad" tap reached analytics with its page. */
    private static boolean noAdSent(String page) {
        // Matches any action_click_btn event carrying both an onNoAd value and a value equal to
        // the page.
        for (String event : StatsAgent.getEvents()) {
            if (event.startsWith("action_click_btn") && event.contains("=onNoAd") && event.contains("=" + page)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void emptyArticleListShowsTheErrorView() throws Exception {
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        // An empty article array counts as a failed load and shows the error view.
        server.data("resource").add("articles", new JsonArray());
        MainInformationFragment articles = (MainInformationFragment) page(host(), 0);
        waitUntil(() -> articles.getView().findViewById(R.id.progress_error_button) != null);
    }

    @Test
    public void videoRowsLikeAfterLoginAndReportTheirPlay() throws Exception {
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        // Login is shown and any saved login cleared, so the first like has to ask for it.
        AppPrefs.setShowLogin(true);
        AccountManager.getInstance().clearLogin();
        ResourceFragment host = host();
        VideoListFragment videos = (VideoListFragment) page(host, 1);
        ListView list = (ListView) videos.getView().findViewById(R.id.listId_Video);
        // Five items in total, with item 1 of view type 1, the ad row.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals(1, list.getAdapter().getItemViewType(1));
        list.getChildAt(1).findViewById(R.id.ad_no_ad).performClick();
        assertTrue(noAdSent(VideoListFragment.TAG));
        View row = list.getChildAt(0);
        assertEquals("开局教学", ((TextView) row.findViewById(R.id.txtId_Video_Name)).getText().toString());
        assertEquals("300", ((TextView) row.findViewById(R.id.txtId_browse)).getText().toString());

        // Keeps the first item so the reload after login can be spotted as a new object.
        Object before = list.getAdapter().getItem(0);
        row.findViewById(R.id.txtId_Thumb_up).performClick();
        // Without a login, the like shows the log-in-first toast and nothing is sent, so the
        // server still counts 30 once the login has gone through.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The login reloads the rows and their ad.
        waitUntil(() -> AccountManager.getInstance().getToken() != null
                && list.getAdapter().getItem(0) != before && list.getAdapter().getCount() == 5);
        assertEquals(30, video(1).get("likeCount").getAsInt());

        TextView like = (TextView) list.getChildAt(0).findViewById(R.id.txtId_Thumb_up);
        // Once logged in, the like raises the shown count to 31 at once and disables the button;
        // the server's count catches up later.
        like.performClick();
        assertEquals("31", like.getText().toString());
        assertFalse(like.isEnabled());
        waitUntil(() -> video(1).get("likeCount").getAsInt() == 31);

        YYVideoPlayerView player = (YYVideoPlayerView) list.getChildAt(0).findViewById(R.id.video_player);
        // Gives the shadow MediaPlayer a 2000 ms entry for this video's URL so it can prepare. The
        // wifi tip flag is set so no dialog holds up playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/box/video/file/1.wav"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
        player.findViewById(com.ixtatec.assistant.R.id.start).performClick();
        // Starting playback reports a play, so the server's count goes from 300 to 301.
        waitUntil(() -> video(1).get("playCount").getAsInt() == 301 && player.isPlaying());
        player.findViewById(com.ixtatec.assistant.R.id.fullscreen).performClick();
        // With the player fullscreen, the host reports one back step to take, and none once that
        // is used.
        assertTrue(host.canGoBack());
        assertFalse(host.canGoBack());
    }

    @Test
    public void badVideoListShowsTheErrorView() throws Exception {
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        // The list route answers with text that is not JSON, so the page shows its error view.
        server.route("/box/video/get_list", call -> "not json");
        VideoListFragment videos = (VideoListFragment) page(host(), 1);
        waitUntil(() -> videos.getView().findViewById(R.id.progress_error_button) != null);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The video page holds one sensor listener, and detaching the host fragment must remove
        // it.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        activity.getSupportFragmentManager().beginTransaction().detach(videos.getParentFragment()).commitNow();
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }
}
