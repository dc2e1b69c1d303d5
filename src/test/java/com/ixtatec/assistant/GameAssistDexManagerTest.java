/*
 * Checks that the manager keeps a cached, optimized build of the game's dex code and rebuilds it
 * only when an input dex changes. The test writes a one-entry apk with a dex of checksum 11 and a
 * module dex of checksum 7, then builds a first manager to create the cache and the timestamp
 * file. Two more constructions over the same inputs follow: the first with nothing changed, the
 * second after the module's checksum is rewritten. Comparing the optimized file's modification
 * time after each shows whether the manager rewrote it.
 */
package com.ixtatec.assistant;

import android.content.pm.ApplicationInfo;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.melvabex.sandbox.plugin.PluginModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameAssistDexManagerTest {

    /** A dex header: the magic and the checksum the manager reads. */
    private static byte[] dex(int checksum) {
        // Sixteen bytes in native byte order: two ints of magic, then the checksum at offset 8,
        // with the last four bytes left zero.
        return ByteBuffer.allocate(16).order(ByteOrder.nativeOrder()).putInt(0x0a786564).putInt(0x00353330).putInt(checksum).array();
    }

    @Test
    public void cacheIsRebuiltOnlyWhenADexChanges() throws Exception {
        File dir = BoxApplication.getInstance().getFilesDir();
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = "com.game";
        info.dataDir = dir.getPath();
        info.sourceDir = new File(dir, "game.apk").getPath();
        ZipOutputStream apk = new ZipOutputStream(new FileOutputStream(info.sourceDir));
        apk.putNextEntry(new ZipEntry("classes.dex"));
        apk.write(dex(11));
        apk.close();
        File moduleDex = new File(dir, "module.dex");
        FileOutputStream out = new FileOutputStream(moduleDex);
        out.write(dex(7));
        out.close();
        Map<String, PluginModule> modules = new HashMap<>();
        modules.put("com.mod.one", new PluginModule(moduleDex.getPath()));
        // This module's path points at a file that is never written, so the manager sees no such
        // dex and isGaDexPresent below is false.
        modules.put("com.gameassist.dataminer", new PluginModule(new File(dir, "absent.dex").getPath()));

        GameAssistDexManager manager = new GameAssistDexManager(info, modules);
        File optimized = manager.getOptimizedApk();
        assertTrue(optimized.exists());
        assertTrue(manager.isUpToDate());
        assertFalse(manager.isGaDexPresent());
        assertTrue(new File(dir, "app_gameassist/ga_timestamp").exists());

        // Stamps a known time so the later constructions show whether the cached file was written
        // again.
        optimized.setLastModified(1000000L);
        // Same files and same checksums, so the manager must keep the cache and the stamp
        // survives.
        new GameAssistDexManager(info, modules);
        assertEquals(1000000L, optimized.lastModified());

        // Only the module's checksum moves from 7 to 8, and that alone is enough for a rebuild and
        // a new modification time.
        out = new FileOutputStream(moduleDex);
        out.write(dex(8));
        out.close();
        new GameAssistDexManager(info, modules);
        assertNotEquals(1000000L, optimized.lastModified());
    }
}
