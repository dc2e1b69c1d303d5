/*
 * Tests, one area per test, helpers that sit beside the sandbox. The areas are the Alipay pay
 * plugin's install and launch, badge intents turned into broadcasts, and the service proxy cache's
 * retry. Calls into another app's game provider, the filter for user packages, file helpers and a
 * few small utilities come after. Every test uses the BoxApplication instance as its context.
 * Robolectric shadows record the activities and broadcasts it starts, so the test can read them
 * back.
 */
package com.ixtatec.assistant;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixtatec.assistant.sandbox.common.LauncherActivity;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.melvabex.ggpay.domesticpay.PayObserveManager;
import com.melvabex.sandbox.server.download.IDownloadService;
import com.melvabex.sandbox.server.service.IServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SandboxHelpersTest {

    @Test
    public void payPluginFromAssetsIsInstalledAndLaunched() {
        BoxApplication app = BoxApplication.getInstance();
        assertFalse(SandboxPlugins.isInstalled("yyhd.com.iplayalipay"));
        // Not installed yet: the launch reports the channel missing (-4) and starts nothing.
        final List<Integer> results = new ArrayList<>();
        // Collects payPayResultCode from each bundle published to PayObserveManager; the observer
        // is removed right after the launch so later publishes are not caught.
        Observer observer = (o, bundle) -> results.add(((Bundle) bundle).getInt("payPayResultCode"));
        PayObserveManager.getInstance().addObserver(observer);
        PluginInstaller.launchPayPlugin(app, "{}", "alipay");
        PayObserveManager.getInstance().deleteObserver(observer);
        assertEquals(Arrays.asList(-4), results);
        assertNull(shadowOf(app).getNextStartedActivity());
        // After install the plugin counts as installed, and installIfNewer then has nothing to do
        // and returns false.
        PluginInstaller.install(app, 0);
        assertTrue(SandboxPlugins.isInstalled("yyhd.com.iplayalipay"));
        assertFalse(PluginInstaller.installIfNewer(app));
        // The JSON is handed on unchanged as jsonordercontents, with pay_type alipay, to the
        // plugin's PayActivity.
        PluginInstaller.launchPayPlugin(app, "{\"orderId\":\"1\"}", "alipay");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("yyhd.com.iplayalipay.PayActivity", started.getComponent().getClassName());
        assertEquals("alipay", started.getStringExtra("pay_type"));
        assertEquals("{\"orderId\":\"1\"}", started.getStringExtra("jsonordercontents"));
    }

    @Test
    public void badgeBroadcastsReachTheLauncher() {
        BoxApplication app = BoxApplication.getInstance();
        // The component string "com.a/.Main" is split into package com.a and class com.a.Main,
        // with the leading dot expanded; the count 4 is passed through.
        Intent badge = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        badge.putExtra("com.htc.launcher.extra.COMPONENT", "com.a/.Main");
        badge.putExtra("com.htc.launcher.extra.COUNT", 4);
        assertTrue(BadgeIntentHandler.handleBadgeIntent(badge));
        Intent sent = last(shadowOf(app).getBroadcastIntents());
        assertEquals("com.a", sent.getStringExtra("badge_count_package_name"));
        assertEquals("com.a.Main", sent.getStringExtra("badge_count_class_name"));
        assertEquals(4, sent.getIntExtra("badge_count", 0));

        ContentValues values = new ContentValues();
        values.put("package", "com.b");
        values.put("class", "");
        values.put("badgecount", 2);
        // The ContentValues path with an empty class still broadcasts a badge for package com.b.
        new GameAssistDexManager.PackageBadgeUpdater().apply(values);
        assertEquals("com.b", last(shadowOf(app).getBroadcastIntents()).getStringExtra("badge_count_package_name"));
        assertFalse(BadgeIntentHandler.handleBadgeIntent(new Intent("some.other.ACTION")));
    }

    @Test
    public void serviceProxiesAreCachedAndFailuresRetried() throws Exception {
        // A one-element array so the anonymous manager can count the lookups.
        final int[] calls = {0};
        final IDownloadService service = new IDownloadService.Stub() {
        };
        ServiceCache.getInstance().setServiceManager(new IServiceManager() {
            @Override
            public IBinder getService(String name) throws RemoteException {
                // The first lookup throws and later ones return the stub's binder.
                if (calls[0]++ == 0) {
                    throw new RemoteException();
                }
                return service.asBinder();
            }
        });
        // The failed lookup yields null and is not cached, so the next call asks again. The third
        // call is served from the cache, which makes two lookups in all.
        assertNull(ServiceCache.getInstance().getDownloadService());
        assertSame(service, ServiceCache.getInstance().getDownloadService());
        assertSame(service, ServiceCache.getInstance().getDownloadService());
        assertEquals(2, calls[0]);
    }

    /** Another app's provider: answers every method and keeps the calls. */
    public static class UnionProvider extends ContentProvider {
        /**
         * Static so the test can read the calls after the provider instance has handled them.
         */
        static final List<String> calls = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records each call as method name and task id, in order.
            calls.add(method + ":" + extras.getString("PARAMS_TASK_ID_KEY"));
            Bundle result = new Bundle();
            result.putString("RESULT", "selected");
            result.putInt("RESULT_CODE", 0);
            return result;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void gameProviderOfAnotherAppIsCalled() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.union.provider.UnionGameProvider";
        // Registered under the authority the helpers reach when given package com.union.
        Robolectric.buildContentProvider(UnionProvider.class).create(info);
        BoxApplication app = BoxApplication.getInstance();
        assertTrue(GameProviderUtils.hasSelectedGameStart(app, "com.union", "t1"));
        // Besides calling the provider, startGame starts LauncherActivity.
        assertTrue(GameProviderUtils.startGame(app, "com.union", "t2", 60, "tip", "com.game"));
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        GameProviderUtils.cleanTask(app, "com.union", "t3");
        assertEquals(Arrays.asList("SELECTED_GAME_START_METHOD:t1", "START_GAME_METHOD:t2", "CLEAN_TASK_METHOD:t3"), UnionProvider.calls);
        // A package with no such provider gives false.
        assertFalse(GameProviderUtils.hasSelectedGameStart(app, "com.nobody", "t4"));
    }

    @Test
    public void userPackagesLeaveSystemOnesOut() {
        PackageInfo system = new PackageInfo();
        system.packageName = "com.system.app";
        system.applicationInfo = new ApplicationInfo();
        // Marked as a system app; the user package keeps flags 0 and must be the only one listed.
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        PackageInfo user = new PackageInfo();
        user.packageName = "com.user.app";
        user.applicationInfo = new ApplicationInfo();
        BoxApplication app = BoxApplication.getInstance();
        shadowOf(app.getPackageManager()).installPackage(system);
        shadowOf(app.getPackageManager()).installPackage(user);
        List<String> names = new ArrayList<>();
        for (PackageInfo info : InstalledPackages.getUserPackages(app, 0)) {
            names.add(info.packageName);
        }
        assertTrue(names.contains("com.user.app"));
        assertFalse(names.contains("com.system.app"));
    }

    @Test
    public void fileHelpers() throws Exception {
        BoxApplication app = BoxApplication.getInstance();
        // Saves three bytes under the cache directory and returns the path; a name inside a
        // missing directory gives null.
        String path = FileUtil.saveToCache(app, "saved.bin", new ByteArrayInputStream(new byte[]{1, 2, 3}));
        assertEquals(3, new File(path).length());
        assertNull(FileUtil.saveToCache(app, "no/such/dir.bin", new ByteArrayInputStream(new byte[1])));
        // The permission change is waited for rather than checked at once; the end mode is read,
        // write and execute for the owner only.
        FileUtil.grantFullPermission(path);
        AdManagerTest.waitFor(() -> new File(path).canExecute());
        assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(path).toPath())));
        File tree = new File(app.getCacheDir(), "tree/a/b");
        tree.mkdirs();
        new File(tree, "c").createNewFile();
        // Removes a non-empty nested tree, root included.
        FileUtil.deleteRecursively(new File(app.getCacheDir(), "tree"));
        assertFalse(new File(app.getCacheDir(), "tree").exists());
    }

    @Test
    public void smallUtilities() throws Exception {
        String hex = AesUtils.encrypt("key", "plain text");
        assertEquals("plain text", AesUtils.decrypt("key", hex));
        // "00" does not decrypt, and the result is null instead of an exception.
        assertNull(AesUtils.decrypt("key", "00"));
        // 3723000 ms is 1 h 2 min 3 s, giving 01h02m03s; 5000 ms has no hours or minutes and gives
        // just 05s.
        assertEquals("01h02m03s", DurationFormatter.formatDuration(3723000L));
        assertEquals("05s", DurationFormatter.formatDuration(5000L));
        // The trailing newline in the input is tolerated.
        assertEquals("ABCD", new String(Base64Utils.decode("QUJDRA==\n".getBytes())));
        assertEquals("ran", ThreadPools.getThreadPool().submit(new Callable<String>() {
            @Override
            public String call() {
                return "ran";
            }
        }).get());
        // A load that fails gives null.
        assertNull(new BitmapLoader(BoxApplication.getInstance(), "http://127.0.0.1:8089/nothing.png").loadBitmap());
    }

    private static Intent last(List<Intent> intents) {
        return intents.get(intents.size() - 1);
    }
}
