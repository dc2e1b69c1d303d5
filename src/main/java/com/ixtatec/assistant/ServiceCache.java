/*
 * Lazily fetches and caches remote service interfaces from an IServiceManager behind one
 * process-wide instance. On a miss, each getter asks the service manager for the binder by name,
 * wraps it with the matching Stub.asInterface and stores the result, so later calls skip the
 * remote lookup. setServiceManager has to be called before the first getter that misses the cache.
 */
package com.ixtatec.assistant;

import android.os.RemoteException;

import com.melvabex.sandbox.server.download.IDownloadService;
import com.melvabex.sandbox.server.packageinstaller.IPackageInstallerService;
import com.melvabex.sandbox.server.service.IPersistentService;
import com.melvabex.sandbox.server.service.IServiceManager;

import java.util.HashMap;

/**
 * 系统服务缓存管理器
 * 单例
 */

public class ServiceCache {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private volatile static ServiceCache instance = null;
    /**
     * Keyed by service name. A null value counts as a miss, so a lookup that produced null is
     * repeated on the next call.
     */
    private static HashMap<String, Object> serviceCache = new HashMap<String, Object>();
    private IServiceManager serviceManager;

    public static ServiceCache getInstance() {
        if (instance == null) {
            synchronized (ServiceCache.class) {
                if (instance == null) {
                    instance = new ServiceCache();
                }
            }
        }
        return instance;
    }

    private ServiceCache() {} // to avoid instantiation.


    public final void setServiceManager(IServiceManager m) {
        this.serviceManager = m;
    }

    public final IDownloadService getDownloadService() {
        IDownloadService downloadService = null;
        Object service = serviceCache.get("download");
        if (service != null) {
            downloadService = (IDownloadService) service;
        } else {
            try {
                // On RemoteException nothing is cached and null is returned, so the next call
                // tries again.
                downloadService = IDownloadService.Stub.asInterface(serviceManager.getService("download"));
                serviceCache.put("download", downloadService);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return downloadService;
    }

    public final IPackageInstallerService getPackageInstallerService() {
        IPackageInstallerService packageInstallerService = null;
        Object service  = serviceCache.get("packageinstaller");
        if (service != null) {
            packageInstallerService = (IPackageInstallerService) service;
        } else {
            try {
                // The same key, "packageinstaller", is used for the remote lookup and for the
                // cache entry.
                packageInstallerService = IPackageInstallerService.Stub.asInterface(serviceManager.getService("packageinstaller"));
                serviceCache.put("packageinstaller", packageInstallerService);
            } catch(RemoteException e) {
                e.printStackTrace();
            }
        }
        return packageInstallerService;
    }

    public final IPersistentService getPersistentService() {
        IPersistentService persistentService = null;
        Object service = serviceCache.get("persistent");
        if (service != null) {
            persistentService = (IPersistentService)service;
        } else {
            try {
                // Follows the same pattern: a failed or null lookup leaves no usable entry and is
                // retried later.
                persistentService = IPersistentService.Stub.asInterface(serviceManager.getService("persistent"));
                serviceCache.put("persistent", persistentService);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return persistentService;
    }
}
