/*
 * Drives StarterFragment inside a fresh BaseActivity against a local BoxServer, which each test
 * starts on the default port and stops afterwards. setUp runs the app-config prefetch, so the
 * script version and backup rule are in place before the first show(). show() attaches a new
 * fragment synchronously, so its view can be read at once. The waitFor helpers poll a condition
 * while draining the main looper, because the loaders post their results back to it. Tests shape
 * the server's replies by editing its JSON data, and AppPrefs values carry over between show()
 * calls within one test.
 */
package com.ixtatec.assistant;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.download.DownloadManager;
import com.download.view.DownloadButton;
import com.ixtatec.assistant.sandbox.common.LauncherActivity;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.download.DownloadManagerActivity;
import com.ixtatec.assistant.sdk.syncdata.SyncDataHelper;
import com.ixtatec.assistant.sdk.syncdata.SyncDataView;
import com.melvabex.library.video.view.YYVideoPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import boxserver.BoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StarterFragmentTest {
    /**
     * One package name serves as the installed package, the download task key and the sandbox key
     * throughout these tests.
     */
    private static final String GAME = GameConfigHolder.packageName;
    private BoxServer server;
    private BoxApplication app;

    @Before
    public void setUp() throws Exception {
        // Bound to the default port, so tearDown must stop it before the next test can start its
        // own.
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        app = BoxApplication.getInstance();
        // The welcome screen's prefetch of the app config, before the tabs show.
        new ConfigLoader(app).loadConfig();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * commitNow runs the add synchronously, so getView() is non-null on return. Each call builds a
     * new activity and fragment, while prefs and server data persist.
     */
    private View show() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        StarterFragment fragment = new StarterFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /**
     * The game info as it stands once the game config (whose reply redraws the title) and the app
     * config (the backup rule comes with it) have come.
     */
    private static void waitForGameInfo(final View view) throws Exception {
        // True once the saved script version matches the current one, a backup rule is stored and
        // the title shows the name from the game config. All three come from separate replies,
        // which can arrive in any order.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPrefs.getSaveScriptVerCode() == AppPrefs.getScriptVerCode() && AppPrefs.getBackupRule() != null
                        && text(view, R.id.txtId_game_title).equals("地牢射手 2.0");
            }
        });
    }

    static void waitForText(final View view, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view, id).equals(expected);
            }
        });
    }

    /**
     * Up to 100 rounds of looper idle plus a 50 ms sleep, about 5 s of real time, ending early
     * once the condition holds. The final idle delivers anything posted during the last sleep, and
     * the assertion fails the test if the condition is still false.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.call());
    }

    /**
     * Assumes the id is a TextView in the tree: a missing id gives a NullPointerException and
     * another view type a ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The game as the device has it: a package file and a launcher activity. */
    private void installGameOnDevice() throws Exception {
        // An empty file is enough, because only the existence of sourceDir's path matters here.
        File apk = new File(app.getFilesDir(), "device-game.apk");
        new FileOutputStream(apk).close();
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.versionName = "2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.sourceDir = apk.getPath();
        // After the package is registered, an activity with a MAIN/LAUNCHER filter is added, so a
        // launch query for the game resolves to its MainActivity.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(GAME, GAME + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void gameNotOnTheDeviceGetsDownloaded() throws Exception {
        View view = show();
        waitForGameInfo(view);
        assertEquals(View.VISIBLE, view.findViewById(R.id.txtId_downLoad).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.txtId_start).getVisibility());
        // A first start: the game config came from the script URL the prefetch stored.
        assertNull(ShadowToast.getTextOfLatestToast());
        // With the game not installed, the tests below expect download visible and start gone.
        assertEquals(2, AppPrefs.getSaveScriptVerCode());
        // The teaching video is open on the first visit, and its play button plays the course.
        assertEquals(View.VISIBLE, view.findViewById(R.id.layId_video_player).getVisibility());
        playsTheCourse((YYVideoPlayerView) view.findViewById(R.id.video_player));

        // Dropping the game's file from the server makes the download fail. The test then waits
        // for the task's status to reach 7 and for the button label to change to 重试.
        server.data("starter").getAsJsonObject("files").remove("game-2.apk");
        DownloadButton download = (DownloadButton) view.findViewById(R.id.txtId_downLoad);
        download.performClick();
        // The click both opens DownloadManagerActivity and registers a download task keyed by the
        // package name.
        assertEquals(DownloadManagerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(DownloadManager.getInstance().getTask(GAME));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadManager.getInstance().getTask(GAME).status == 7;
            }
        });
        assertEquals("重试", download.getText().toString());
    }

    @Test
    public void gameConfigIsFetchedOncePerVersion() throws Exception {
        waitForGameInfo(show());
        // The new game name and the removed game_list only reach the app when the config is
        // fetched again.
        server.data("starter").getAsJsonObject("gameConfig").getAsJsonArray("gameInfos").get(0).getAsJsonObject().addProperty("gameName", "新名字");
        server.data("starter").getAsJsonObject("games").getAsJsonObject(GAME).remove("game_list");
        // A new config version, as the app config brings it: the screen open then keeps what it loaded.
        server.data("config").getAsJsonObject("config").getAsJsonObject("configScript").addProperty("scriptCode", 3);
        // On this show the script version is already 3, yet the stored games config still lacks
        // the new name. Only the following show fetches the new config, puts the new title on
        // screen and records 3 as the saved version.
        final View view = show();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPrefs.getScriptVerCode() == 3 && text(view, R.id.txtId_ad_name).equals("推荐一");
            }
        });
        assertFalse(AppPrefs.getBoxGamesConfig().contains("新名字"));
        waitForText(show(), R.id.txtId_game_title, "新名字");
        assertEquals(3, AppPrefs.getSaveScriptVerCode());
    }

    @Test
    public void installedGameStartsInTheSandboxAndIsBackedUp() throws Exception {
        // Installed before show(), so the fragment finds the game at load time and shows its
        // version instead of the download button.
        installGameOnDevice();
        View view = show();
        waitForText(view, R.id.txtId_ad_name, "推荐一");
        assertEquals("2.0", text(view, R.id.txtId_version_code));
        assertEquals(View.GONE, view.findViewById(R.id.txtId_downLoad).getVisibility());

        // Start installs the game into the sandbox and launches LauncherActivity. Creating that
        // activity with its intent then starts the game's MainActivity.
        view.findViewById(R.id.txtId_start).performClick();
        assertTrue(SandboxPlugins.isInstalled(GAME));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(LauncherActivity.class, launch).create();
        assertEquals(GAME + ".MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The sandbox data directory comes from the plugin package info. One file is placed under
        // files and one under cache, to test the rule below.
        File data = new File(new PluginContext(app).getPackageInfo(GAME, 0).applicationInfo.dataDir);
        new File(data, "files").mkdirs();
        new File(data, "cache").mkdirs();
        new FileOutputStream(new File(data, "files/save.dat")).close();
        new FileOutputStream(new File(data, "cache/tmp")).close();
        // The rule includes both files and cache but excludes cache. The zip must therefore hold
        // data/files/save.dat and not data/cache/tmp.
        AppPrefs.setBackupRule("{\"files\":{\"data\":{\"include\":[\"files\",\"cache\"],\"exclude\":[\"cache\"]}}}");
        view.findViewById(R.id.txtId_action).performClick();
        // The action button opens a dialog whose list holds one row before any backup and two
        // after one is added. Deleting brings it back to one and removes the zip.
        RecyclerView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        click(list, 0, R.id.layId_add_backup_file);
        assertEquals(2, adapter.getItemCount());
        // Only one backup exists at this point, so backups[0] is that zip.
        File[] backups = new File(app.getFilesDir(), "backup/" + GAME).listFiles();
        ZipFile zip = new ZipFile(backups[0]);
        assertNotNull(zip.getEntry("data/files/save.dat"));
        assertNull(zip.getEntry("data/cache/tmp"));
        zip.close();
        click(list, 0, R.id.imgId_backup_delete);
        assertEquals(1, adapter.getItemCount());
        assertFalse(backups[0].exists());
    }

    @SuppressWarnings("unchecked")
    private static void click(RecyclerView list, int position, int id) {
        // Builds and binds a fresh holder of view type 0 instead of reading a laid-out child, so
        // the click works without a layout pass. The id must exist in that view type's layout.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        holder.itemView.findViewById(id).performClick();
    }

    /**
     * Depth-first search that returns the first RecyclerView found, or null. Views that are not
     * ViewGroups fail the loop test at once.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void teachingVideoPlaysThroughItsPageAndCollapses() throws Exception {
        // With this flag set to true, the video player starts hidden. Without it, as in the first
        // test, the player is open on show.
        AppPrefs.setFirstShowStartFragment(true);
        View view = show();
        waitForGameInfo(view);
        assertEquals(View.GONE, view.findViewById(R.id.layId_video_player).getVisibility());
        view.findViewById(R.id.txtId_open_learnVideo).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.layId_video_player).getVisibility());
        YYVideoPlayerView player = (YYVideoPlayerView) view.findViewById(R.id.video_player);
        playsTheCourse(player);
        // Simulating the end of playback brings up the ad layout over the player.
        player.onAutoCompletion();
        assertEquals(View.VISIBLE, view.findViewById(R.id.lay_video_player_ad).getVisibility());
        assertFalse(new StarterFragment().handleBackPressed());
    }

    private static void playsTheCourse(final YYVideoPlayerView player) throws Exception {
        player.startButton.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The play click only counts once the player's url has become the local server's
                // stream for video 1.
                return "http://127.0.0.1:8089/box/video/file/1.wav".equals(player.url);
            }
        });
    }

    @Test
    public void spreadsLeaveInstalledAppsOutAndRotate() throws Exception {
        // Registers the package of the second spread as installed. The rotation then goes from 推荐一
        // to 推荐三 after 7 s, and back to 推荐一 6 s later.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.spread.two";
        shadowOf(app.getPackageManager()).installPackage(installed);
        View view = show();
        waitForText(view, R.id.txtId_ad_name, "推荐一");
        // idleFor advances Robolectric's clock, so the timed rotation runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("推荐三", text(view, R.id.txtId_ad_name));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("推荐一", text(view, R.id.txtId_ad_name));
    }

    @Test
    public void serverDownKeepsTheDownloadButton() throws Exception {
        // Stopped before show(), so every load fails. The title stays empty, the download button
        // stays visible, and clicking it only shows a toast.
        server.stop();
        View view = show();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "游戏配置获取失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("", text(view, R.id.txtId_game_title));
        assertEquals(View.VISIBLE, view.findViewById(R.id.txtId_downLoad).getVisibility());
        view.findViewById(R.id.txtId_downLoad).performClick();
        assertEquals("暂无游戏下载地址", ShadowToast.getTextOfLatestToast());
        // Restarted, so that tearDown's stop acts on a running server.
        server = new BoxServer(BoxServer.DEFAULT_PORT).start();
    }

    @Test
    public void deviceSaveDataMovesIntoTheSandboxCopy() throws Exception {
        installGameOnDevice();
        // The game is put into the sandbox first, so the sync has a target data directory.
        SandboxPlugins.install(app, GAME);
        // A save file in external storage under Android/data for the game, the location that the
        // sdcardData rule's files entry covers.
        File save = new File(Environment.getExternalStorageDirectory(), "Android/data/" + GAME + "/files/save.dat");
        save.getParentFile().mkdirs();
        new FileOutputStream(save).close();
        AppPrefs.setBackupRule("{\"files\":{\"sdcardData\":{\"include\":[\"files\"]}}}");
        final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // One item is expected before the sync and none after it, once the file has moved into the
        // sandbox copy.
        List items = SyncDataHelper.querySyncData(activity, GAME, 0);
        assertEquals(1, items.size());
        SyncDataView view = new SyncDataView(activity, items);
        view.setActionCallback(new SyncDataView.ActionCallback() {
            @Override
            public void onConfirm(Bundle bundle) {
                // Confirm runs the sync with the auth value carried in the callback's bundle.
                SyncDataHelper.syncData(activity, bundle.getString("auth"));
            }

            @Override
            public void onCancel() {
            }
        });
        view.findViewById(R.id.sync_data_confirm).performClick();
        File data = new File(new PluginContext(app).getPackageInfo(GAME, 0).applicationInfo.dataDir);
        assertTrue(new File(data, "files/save.dat").exists());
        assertTrue(SyncDataHelper.querySyncData(activity, GAME, 0).isEmpty());
    }
}
