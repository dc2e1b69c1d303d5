package com.melvabex.fusionads.loader;

import android.os.HandlerThread;

/**
 * The one thread that runs ad requests and their checks, one at a time.
 */
class LoaderThread extends HandlerThread {
    private static LoaderThread instance;

    private LoaderThread() {
        super("ad-loader");
    }

    static synchronized LoaderThread getInstance() {
        if (instance == null) {
            instance = new LoaderThread();
            instance.start();
        }
        return instance;
    }
}
