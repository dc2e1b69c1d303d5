package com.melvabex.sandbox.server.service;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stands in for the sandbox engine's service registry: a service's binder by name.
 */
public interface IServiceManager {

    IBinder getService(String name) throws RemoteException;
}
