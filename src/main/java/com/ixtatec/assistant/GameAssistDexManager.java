/*
 * Builds and caches one optimized dex archive for the host app and its plugin modules under a
 * private app_gameassist directory. The constructor does all the work in a fixed order. It loads
 * the record saved by the last run, reads dex checksums from the source APK and each module's dex,
 * and decides whether anything changed. If so, it extracts the source dex, runs the native
 * optimizer over it with the module dex paths, zips the result into ga_optimized.apk, trial-loads
 * it with DexFile, and saves the updated record. The class also hosts the ContentValues badge
 * updaters and publishBadge, which repeat the component-name normalization used for badge
 * broadcasts.
 */
package com.ixtatec.assistant;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.os.Parcel;

import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.core.client.SandboxClient;
import com.melvabex.sandbox.plugin.OptimizeRecord;
import com.melvabex.sandbox.plugin.PluginModule;

import dalvik.system.DexFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * GameAssist dex optimization and cache manager
 */
public final class GameAssistDexManager {

    /**
     * Set by scanSourceDex when the source APK contains ga_classes.dex; that entry is then used
     * instead of classes.dex.
     */
    private boolean gaDexPresent = false;
    private String[] dexPaths;
    private ApplicationInfo appInfo;
    private File cacheDir;
    private File optimizedApk;
    private File optimizedDex;
    private File optimizedOdex;
    /**
     * Record of the last optimization, persisted in ga_timestamp. It holds the optimized flag and
     * is what hasChanged compares the current checksums against.
     */
    private OptimizeRecord timestampInfo;
    /**
     * True only when the constructor decided to rebuild in this run.
     */
    private boolean optimizing = false;
    /**
     * Set when the trial load through DexFile of a freshly written archive throws.
     */
    private boolean loadFailed = false;

    /**
     * Leaves every field unset. Only the other constructor prepares the cache files and the
     * record.
     */
    public GameAssistDexManager() {}

    public GameAssistDexManager(ApplicationInfo info, Map<String, PluginModule> modules) {
        appInfo = info;
        cacheDir = new File(info.dataDir, "/app_gameassist");
        cacheDir.mkdirs();
        optimizedApk = new File(cacheDir, "ga_optimized.apk");
        optimizedDex = new File(cacheDir, "ga_optimized.dex");
        optimizedOdex = new File(cacheDir, "ga_optimized.odex");
        // Load timestamp info
        OptimizeRecord timestamp = loadTimestamp();
        // Check and scan apk dex files(ga_classes.dex and other modules)
        Map<String, Integer> checksums = new HashMap<String, Integer>();
        // Must run before collectDexPaths: both fill the same checksum map, keyed by the host
        // package name and by module key.
        gaDexPresent = scanSourceDex(checksums);
        dexPaths = collectDexPaths(modules, checksums);
        boolean reOptimize = false;
        // A missing archive forces a rebuild, even if no checksum changed, when the last run
        // produced one or the source APK has ga_classes.dex.
        if ((timestamp.isOptimized() || gaDexPresent) && !optimizedApk.exists()) {
            reOptimize = true;
        }
        // With no modules nothing is rebuilt, whatever the checksums say or whether the archive
        // exists.
        if (modules.size() > 0 && (timestamp.hasChanged(checksums) || reOptimize)) {
            this.optimizing = true;
            // Extracts ga_classes.dex when present, else classes.dex. The boolean result is not
            // checked, so a failed extraction surfaces later when the dex is read.
            extractDex(appInfo.sourceDir, gaDexPresent, optimizedDex);
        } else {
            this.optimizing = false;
        }
        // Assigned before the branch so isUpToDate answers from the loaded record when nothing is
        // rebuilt.
        timestampInfo = timestamp;
        if (this.optimizing) {
            // Old outputs are removed first, so a rebuild that fails cannot leave the previous
            // archive or odex next to the new record.
            optimizedApk.delete();
            optimizedOdex.delete();
            if (dexPaths.length > 0) {
                int optimizeResult = NativeUtils.nativeDexOptimize(optimizedDex.getAbsolutePath(), dexPaths);
                // A native result of 1 with no ga_classes.dex marks the record not optimized and
                // writes no archive. Any other result, or any result when ga_classes.dex exists,
                // is zipped and marked optimized.
                if (optimizeResult == 1 && !gaDexPresent) {
                    timestampInfo.setOptimized(false);
                } else {
                    InputStream optimizedInput;
                    try {
                        optimizedInput = new FileInputStream(optimizedDex);
                        writeZipDex(optimizedInput, optimizedApk);
                        optimizedInput.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timestampInfo.setOptimized(true);
                    try {
                        // Loading once makes DexFile produce ga_optimized.odex now. A failure only
                        // sets loadFailed, and the record stays marked optimized.
                        DexFile test = DexFile.loadDex(optimizedApk.getAbsolutePath(), optimizedOdex.getAbsolutePath(), 0);
                        test.close();
                    } catch (Exception e) {
                        loadFailed = true;
                    }
                }
            } else if (gaDexPresent) {
                InputStream optimizedInput;
                try {
                    optimizedInput = new FileInputStream(optimizedDex);
                    writeZipDex(optimizedInput, optimizedApk);
                    optimizedInput.close();
                    DexFile test = DexFile.loadDex(optimizedApk.getAbsolutePath(), optimizedOdex.getAbsolutePath(), 0);
                    test.close();
                } catch (Exception e) {
                    loadFailed = true;
                }
                timestampInfo.setOptimized(false);
            } else {
                timestampInfo.setOptimized(false);
            }
            // The raw dex is only an intermediate; the zipped archive and odex are what is kept.
            optimizedDex.delete();
            timestamp = timestampInfo;
            final File timestampFile = new File(cacheDir, "ga_timestamp");
            final Parcel parcel = Parcel.obtain();
            try {
                // Format version 3 must match the check in loadTimestamp, otherwise the next run
                // discards the saved record.
                parcel.writeInt(3);
                timestamp.writeTo(parcel);
                final FileOutputStream fos = new FileOutputStream(timestampFile);
                fos.write(parcel.marshall());
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                parcel.recycle();
            }
        } else {
            try {
                // Reuses the existing archive. Load errors, including a missing file, are ignored
                // here and loadFailed stays false.
                DexFile test = DexFile.loadDex(optimizedApk.getAbsolutePath(), optimizedOdex.getAbsolutePath(), 0);
                test.close();
            } catch (Exception e) {}
        }
    }
    
    /**
     * Takes the class name from "tag" and sets no package, so publishBadge can split a flattened
     * "package/class" tag.
     */
    public final static class TagCountBadgeUpdater implements BadgerUpdater {

        @Override
        public final void apply(ContentValues contentValues) {
            if (contentValues == null) return;
            final BadgerModel model = new BadgerModel();
            model.setClassName(contentValues.getAsString("tag"));
            model.setBadgeCount(contentValues.getAsInteger("count"));
            publishBadge(model);
        }        
    }
    
    /**
     * Reads the package, class and count from the "package", "class" and "badgecount" keys.
     */
    public final static class PackageBadgeUpdater implements BadgerUpdater {

        @Override
        public final void apply(ContentValues contentValues) {
            if (contentValues == null) return;
            final BadgerModel model = new BadgerModel();
            model.setPackageName(contentValues.getAsString("package"));
            model.setClassName(contentValues.getAsString("class"));
            model.setBadgeCount(contentValues.getAsInteger("badgecount"));
            publishBadge(model);
        }        
    }
    
    /**
     * Reads the same keys as PackageBadgeUpdater and publishes the same way.
     */
    public final static class SecondaryPackageBadgeUpdater implements BadgerUpdater {

        @Override
        public final void apply(ContentValues contentValues) {
            if (contentValues == null) return;
            final BadgerModel model = new BadgerModel();
            model.setPackageName(contentValues.getAsString("package"));
            model.setClassName(contentValues.getAsString("class"));
            model.setBadgeCount(contentValues.getAsInteger("badgecount"));
            publishBadge(model);
        }        
    }

    /**
     * Applies the same class-name rules as BadgeIntentSpec.parseIntent, then hands the model to
     * BadgeManager. For example, package "com.a" with ".Main" gives "com.a.Main", and
     * "com.a/.Main" with no package gives package "com.a" and class "com.a.Main".
     */
    static void publishBadge(BadgerModel badge) {
        String packageName = badge.getPackageName();
        String cmp = badge.getClassName();
        if (packageName != null && cmp != null && cmp.startsWith(".")) {
            badge.setClassName(packageName + cmp);
        } else if ((packageName == null || packageName.length() <= 0) && cmp != null) {
            // Flattened component name: "package/class"
            final int slashIndex = cmp.indexOf('/');
            if (slashIndex >= 0 && slashIndex + 1 < cmp.length()) {
                final String finalPackage = cmp.substring(0, slashIndex);
                String finalClassName = cmp.substring(slashIndex + 1);
                if (finalClassName.length() > 0 && finalClassName.charAt(0) == '.') {
                    finalClassName = finalPackage + finalClassName;
                }
                badge.setPackageName(finalPackage);
                badge.setClassName(finalClassName);
            }
        }
        BadgeManager.getInstance().updateBadge(SandboxClient.getContext(), badge.getPackageName(), badge.getClassName(), badge.getBadgeCount());
    }

    // Reads the checksum field (third int) of a dex header; 0 if the header is incomplete
    private static int readDexChecksum(InputStream inputStream) throws IOException {
        // Loops because a single read may return fewer bytes than requested. End of stream before
        // 12 bytes returns 0.
        int remaining = 12;
        int checksum = 0;
        int offset = 0;
        byte[] data = new byte[12];
        while (remaining > 0) {
            final int count = inputStream.read(data, offset, remaining);
            if (count < 0) {
                return checksum;
            }
            offset += count;
            remaining -= count;
        }
        final ByteBuffer dataBuffer = ByteBuffer.wrap(data);
        // Interpreted in the device's native byte order, the same way for the source APK and for
        // every module dex.
        dataBuffer.order(ByteOrder.nativeOrder());
        dataBuffer.getInt();
        dataBuffer.getInt();
        checksum = dataBuffer.getInt();
        return checksum;
    }

    public final File getOptimizedApk() {
        return optimizedApk;
    }

    public final boolean isUpToDate() {
        return timestampInfo.isOptimized();
    }

    public final boolean isLoadFailed() {
        return loadFailed;
    }

    public final boolean isGaDexPresent() {
        return gaDexPresent;
    }

    /**
     * Stores the dex as the single entry classes.dex so DexFile.loadDex can open the archive. dst
     * is deleted first, and the caller closes dexInput.
     */
    private static void writeZipDex(InputStream dexInput, File dst) throws IOException {
        dst.delete();
        final ZipOutputStream dexOutput = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dst)));
        dexOutput.putNextEntry(new ZipEntry("classes.dex"));
        final byte[] dexBuffer = new byte[4096];
        int dexCount = 0;
        while ((dexCount = dexInput.read(dexBuffer)) > 0) {
            dexOutput.write(dexBuffer, 0, dexCount);
        }
        dexOutput.close();
    }

    /**
     * Copies the chosen entry to dstFile, which is deleted first so a failure leaves no stale
     * file. Any exception is printed and reported as false.
     */
    private static boolean extractDex(String zip, boolean isLoaderDex, File dstFile) {
        boolean result = false;

        dstFile.delete();

        try (ZipFile zipFile = new ZipFile(zip);
             InputStream dexInput = zipFile.getInputStream(zipFile.getEntry(isLoaderDex ? "ga_classes.dex" : "classes.dex"));
             OutputStream dexOutput = new FileOutputStream(dstFile)) {
            byte[] buffer = new byte[4096];
            int num = 0;
            while ((num = dexInput.read(buffer)) > 0) {
                dexOutput.write(buffer, 0, num);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stores the checksum of the dex that will be extracted under the host package name. On any
     * failure it stores 0 and keeps whatever gaDexPresent value was set so far.
     */
    private boolean scanSourceDex(Map<String, Integer> checksums) {
        try (ZipFile zipFile = new ZipFile(appInfo.sourceDir)) {
            // Check if include ga dex
            ZipEntry dexEntry = zipFile.getEntry("ga_classes.dex");
            if (dexEntry != null) {
                this.gaDexPresent = true;
            } else {
                this.gaDexPresent = false;
                dexEntry = zipFile.getEntry("classes.dex");
            }
            // Scan source apk dex checksum
            final InputStream dexInput = zipFile.getInputStream(dexEntry);
            final int sourceChecksum = readDexChecksum(dexInput);
            dexInput.close();
            checksums.put(appInfo.packageName, sourceChecksum);
        } catch (Exception e) {
            e.printStackTrace();
            checksums.put(appInfo.packageName, 0);
        }
        return gaDexPresent;
    }

    private static String[] collectDexPaths(Map<String, PluginModule> modules, Map<String, Integer> checksums) {
        final ArrayList<String> dexPaths = new ArrayList<String>();
        for (final Map.Entry<String, PluginModule> entry : modules.entrySet()) {
            final PluginModule m = entry.getValue();
            // This module is never merged and gets no checksum entry.
            if (entry.getKey().equals("com.gameassist.dataminer")) {
                continue;
            }
            final File f = new File(m.getDexPath());
            // Modules whose dex file is missing are skipped. If reading a checksum fails, the path
            // is still used but no checksum is stored for it.
            if (f.exists()) {
                dexPaths.add(m.getDexPath());
                try {
                    final InputStream dexInput = new FileInputStream(f);
                    final int moduleChecksum = readDexChecksum(dexInput);
                    dexInput.close();
                    checksums.put(entry.getKey(), moduleChecksum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return dexPaths.toArray(new String[0]);
    }

    /**
     * Returns the saved record only when ga_timestamp exists and starts with version 3. A missing
     * file, another version or any error yields a fresh record.
     */
    private OptimizeRecord loadTimestamp() {
        try {
            File timestampFile = new File(cacheDir, "ga_timestamp");
            if (timestampFile.exists()) {
                final byte[] fileData = new byte[(int) timestampFile.length()];
                final FileInputStream fis = new FileInputStream(timestampFile);
                fis.read(fileData);
                fis.close();
                final Parcel parcel = Parcel.obtain();
                try {
                    parcel.unmarshall(fileData, 0, fileData.length);
                    parcel.setDataPosition(0);
                    final int version = parcel.readInt();
                    if (version == 3) {
                        return OptimizeRecord.readFrom(parcel);
                    }
                } finally {
                    parcel.recycle();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return new OptimizeRecord();
    }
}
