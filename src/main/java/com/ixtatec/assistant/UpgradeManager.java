/*
 * Checks a server for a newer version of an installed package and walks the user through
 * installing it. checkUpgrade fetches and parses the upgrade info on a worker thread, then posts
 * it to UpgradeHandler on the main looper. The handler compares version codes and either installs
 * an APK already downloaded for that version or shows a dialog. Confirming the dialog downloads
 * the APK with OkHttp off the main thread and hands it to ApkInstaller. A timestamp entry under
 * the cache directory limits optional upgrade prompts to one per 24 hours unless version messages
 * were requested.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixtatec.assistant.sdk.biz.install.ApkInstaller;
import com.melvabex.sandbox.util.FileUtils;
import com.melvabex.sdk.business.upgrade.bean.UpgradeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpgradeManager {

    /**
     * The handler is bound to the main looper, so dialogs and toasts run on the UI thread whatever
     * thread calls this. When showVersionMsg is true, the once-a-day limit is skipped for optional
     * upgrades and a toast reports an up-to-date install.
     */
    public static void checkUpgrade(Context context, final String packageName, final boolean showVersionMsg) {
        final UpgradeHandler handler = new UpgradeHandler(context, packageName, Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.request("/box/app/get_upgrade_info", null);
                if (!TextUtils.isEmpty(result)) {
                    Logger.info("<Upgrade> result %s ", result);
                }
                // When the parser yields null no message is posted, so a failed request ends
                // silently.
                UpgradeInfo response = JsonParser.fromJson(result, UpgradeInfo.class);
                if(response != null) {
                    response.setShowVersionMsg(showVersionMsg);
                    // The what code 1 matches the only case UpgradeHandler handles.
                    handler.obtainMessage(1, response).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Returns 0 when the package is missing or the lookup throws, so any positive latest version
     * code then counts as newer.
     */
    private static int getVersionCode(Context mContext, String pkg) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(pkg, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {

        }
        return versionCode;
    }

    /**
     * For an optional upgrade the dialog gets a cancel button and its shown time is recorded for
     * hasRecentCheck; a forced upgrade offers only the confirm button.
     */
    private static void showUpgradeDialog(final Context context, String message, final String url, final File file, final int enforce) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message);

        builder.setPositiveButton(AppResources.StringResources.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(enforce == UpgradeInfo.UNFORCE)
                    dialog.dismiss();

                // These callbacks run on OkHttp's worker thread, not the main thread; progress and
                // failure are only logged.
                downloadApk(url, file, new DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        ApkInstaller.install(context, file.getAbsolutePath(), null);
                    }

                    @Override
                    public void onProgress(long total, long current) {
                        Logger.debug("<onProgress> current size %d total size %d ", current, total);
                    }

                    @Override
                    public void onFail() {
                        Logger.debug("<onFail> upgrade fail");
                    }
                });
            }
        });

        if (UpgradeInfo.UNFORCE == enforce) {
            builder.setNegativeButton(AppResources.StringResources.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().setCanceledOnTouchOutside(true);
            builder.setCancelable(false);
        } else {
            builder.setCancelable(false);
            builder.create().setCanceledOnTouchOutside(false);
        }

        // Nothing is shown, and no timestamp is written, unless the context is an Activity that is
        // not finishing.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            builder.create().show();
            if(UpgradeInfo.UNFORCE == enforce) {
                resetCheckCache(context);
            }
        }
    }

    /**
     * Returns at once: the request is enqueued from a new thread and the callback fires later from
     * OkHttp's dispatcher thread. An empty url fails immediately.
     */
    private static void downloadApk(final String url, final File file, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    callback.onFail();
                    return;
                }
                // Each timeout is 3 seconds; the read timeout applies per read, so a slow but
                // steady download can still finish.
                OkHttpClient okhttpClient = new OkHttpClient.Builder()
                        .connectTimeout(3000, TimeUnit.MILLISECONDS)
                        .readTimeout(3000, TimeUnit.MILLISECONDS)
                        .writeTimeout(3000, TimeUnit.MILLISECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                okhttpClient.newCall(request).enqueue(new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onFail();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            response.close();
                            callback.onFail();
                            return;
                        }
                        InputStream input = null;
                        FileOutputStream output = null;
                        // contentLength is -1 when the server sends no length, so onProgress may
                        // report a total of -1.
                        long length = response.body().contentLength();
                        long sum = 0L;
                        try {
                            input = response.body().byteStream();
                            // FileOutputStream truncates any earlier file at this path, so each
                            // attempt starts from an empty file.
                            output = new FileOutputStream(file);
                            byte[] data = new byte[1024];
                            int len = 0;
                            while ((len = input.read(data)) != -1) {
                                sum += len;
                                output.write(data, 0, len);
                                callback.onProgress(length, sum);
                            }
                            output.flush();
                            callback.onSuccess();
                        } catch (IOException e) {
                            callback.onFail();
                        } finally {
                            try {
                                if (input != null)
                                    input.close();
                                if (output != null)
                                    output.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Holds the context only weakly so a queued message does not keep an Activity alive; if the
     * context has been collected, the message is dropped.
     */
    private static class UpgradeHandler extends Handler {
        String packageName;
        WeakReference<Context> contextRef;


        public UpgradeHandler(Context context, String packageName, Looper mainLooper) {
            super(mainLooper);
            this.packageName = packageName;
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context mContext = contextRef.get();
            if(mContext == null) return;
            switch (msg.what) {
                case 1:
                    UpgradeInfo response = (UpgradeInfo) msg.obj;
                    // Missing data is ignored without telling the user, even when showVersionMsg
                    // is set.
                    if (response == null || response.getData() == null)
                        return;
                    // An optional upgrade is offered at most once a day unless the version message was asked for
                    if(!response.isShowVersionMsg() && response.getData().getEnforce() == UpgradeInfo.UNFORCE && hasRecentCheck(mContext)) {
                        return;
                    }
                    // Only a strictly greater latest version code triggers an upgrade; equal or
                    // lower codes fall through to the optional toast.
                    if (response.getData().getLatestVerCode() > getVersionCode(mContext, packageName)) {
                        // Only an Activity context continues, because showUpgradeDialog shows
                        // nothing for any other context.
                        if(mContext instanceof Activity) {
                            // The file name follows the version name, so a latestVerName of "2.1"
                            // maps to Upgrade2.1.apk in the app's external Downloads directory.
                            File apk = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"Upgrade" + response.getData().getLatestVerName() +".apk");
                            String downUrl = response.getData().getLatestUrl();
                            // An earlier download that parses as the same package and version code
                            // is installed directly, skipping both the dialog and the download.
                            if(isApkMatching(mContext, apk.getAbsolutePath(), packageName, response.getData().getLatestVerCode())) {
                                ApkInstaller.install(mContext, apk.getAbsolutePath(), packageName);
                                return;
                            }
                            showUpgradeDialog(mContext, response.getData().getLatestDes(), downUrl,
                                    apk, response.getData().getEnforce());
                        }
                    } else {
                        if(response.isShowVersionMsg())
                            Toast.makeText(mContext, AppResources.StringResources.alreadyLatest, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    // The cache entry is named after the time the upgrade dialog was last shown
    private static boolean hasRecentCheck(Context context) {
        boolean hasCheck = false;
        File upgradeLog = new File(context.getCacheDir(), UpgradeManager.class.getSimpleName() );
        if (upgradeLog.exists()) {
            File[] array = upgradeLog.listFiles();
            if (array != null && array.length > 0) {
                File log = array[0];
                if (log != null) {
                    String name = log.getName();
                    if (!TextUtils.isEmpty(name)) {
                        try {
                            Long time = Long.valueOf(name);
                            long diff = System.currentTimeMillis() - time;
                            // 24 hours in milliseconds is 86400000, which fits in an int.
                            if (diff <= (24 * 1000 * 60 * 60)) {
                                hasCheck = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return hasCheck;
    }

    /**
     * True only when the file parses as an archive whose package name and version code both equal
     * the expected ones; any exception counts as no match.
     */
    private static boolean isApkMatching(Context context, String filePath, String packageName, int version) {
        boolean matching = false;
        try {
            final PackageManager mPackageManager = context.getPackageManager();
            PackageInfo packageInfo = mPackageManager.getPackageArchiveInfo(filePath, 0);
            if (packageInfo != null &&
                    TextUtils.equals(packageInfo.packageName, packageName)
                    && packageInfo.versionCode == version) {
                matching = true;
            }
        } catch (Exception e) {
        }
        return matching;
    }

    /**
     * The timestamp is stored as the name of a directory made by mkdirs, which also recreates the
     * parent. hasRecentCheck looks only at the first listed child, so this relies on the parent
     * holding a single entry.
     */
    private static void resetCheckCache(Context context) {
        File upgradeLog = new File(context.getCacheDir(), UpgradeManager.class.getSimpleName() );
        FileUtils.rm(upgradeLog);
        File log = new File(upgradeLog, String.valueOf(System.currentTimeMillis()));
        log.mkdirs();
    }

    /**
     * These methods are invoked on a background thread, so any UI work inside them must be posted
     * to the main thread.
     */
    public interface DownloadCallback {
        void onSuccess();

        void onProgress(long total, long progress);

        void onFail();
    }
}
