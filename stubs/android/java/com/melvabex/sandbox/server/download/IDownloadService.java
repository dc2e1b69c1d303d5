package com.melvabex.sandbox.server.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stands in for one of the sandbox engine's services; its services run in this process, so a
 * binder resolves to the service object itself.
 */
public interface IDownloadService extends IInterface {

    abstract class Stub extends Binder implements IDownloadService {
        private static final String DESCRIPTOR = "com.melvabex.sandbox.server.download.IDownloadService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IDownloadService asInterface(IBinder binder) {
            return binder == null ? null : (IDownloadService) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
