package com.melvabex.sandbox.server.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stands in for one of the sandbox engine's services; its services run in this process, so a
 * binder resolves to the service object itself.
 */
public interface IPersistentService extends IInterface {

    abstract class Stub extends Binder implements IPersistentService {
        private static final String DESCRIPTOR = "com.melvabex.sandbox.server.service.IPersistentService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IPersistentService asInterface(IBinder binder) {
            return binder == null ? null : (IPersistentService) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
