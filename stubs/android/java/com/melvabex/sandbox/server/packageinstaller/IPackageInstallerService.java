package com.melvabex.sandbox.server.packageinstaller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stands in for one of the sandbox engine's services; its services run in this process, so a
 * binder resolves to the service object itself.
 */
public interface IPackageInstallerService extends IInterface {

    abstract class Stub extends Binder implements IPackageInstallerService {
        private static final String DESCRIPTOR = "com.melvabex.sandbox.server.packageinstaller.IPackageInstallerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IPackageInstallerService asInterface(IBinder binder) {
            return binder == null ? null : (IPackageInstallerService) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
