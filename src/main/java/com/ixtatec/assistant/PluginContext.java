package com.ixtatec.assistant;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.melvabex.sandbox.s.service.SandboxManager;

/**
 * A context that sees the packages installed inside the sandbox instead of the device's.
 */
public class PluginContext extends ContextWrapper {

    public PluginContext(Context base) {
        super(base);
    }

    /**
     * Throws NameNotFoundException when the package is not in the sandbox.
     */
    public PackageInfo getPackageInfo(String pkg, int flags) throws PackageManager.NameNotFoundException {
        return SandboxManager.get(this).getPackageManager().getPackageInfo(BoxApplication.getInstance().getUserId(), pkg, flags);
    }
}
