package com.melvabex.sandbox.plugin;

/**
 * Stands in for the sandbox engine's record of a plugin module loaded into a game: its dex file.
 */
public class PluginModule {
    private final String dexPath;

    public PluginModule(String dexPath) {
        this.dexPath = dexPath;
    }

    public String getDexPath() {
        return dexPath;
    }
}
