/*
 * Holds a serializable list of game entries. Each entry gives download, icon, name and package
 * fields for a game and its plugin.
 */
package com.ixtatec.assistant.sdk.biz.basemainstart;

import java.io.Serializable;
import java.util.List;

/**
 * There are no setters or constructors with arguments, so values arrive only through something
 * that writes the fields directly, such as Java deserialization.
 */
public class GameConfig implements Serializable {

    private List<GameInfo> gameInfos;

    public List<GameInfo> getGameInfos() {
        return gameInfos;
    }

    public static class GameInfo implements Serializable {

        private String downloadUrl;
        private String gameIcon;
        private String gameName;
        private String pkgName;
        private String supportGames;
        private String pluginPkgName;
        private int pluginPkgVerCode;
        private String pluginDownloadUrl;

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getGameIcon() {
            return gameIcon;
        }

        public String getGameName() {
            return gameName;
        }

        public String getPkgName() {
            return pkgName;
        }

        public String getSupportGames() {
            return supportGames;
        }

        public String getPluginPkgName() {
            return pluginPkgName;
        }

        public int getPluginPkgVerCode() {
            return pluginPkgVerCode;
        }

        public String getPluginDownloadUrl() {
            return pluginDownloadUrl;
        }

        /**
         * Returns the same field as getPluginPkgVerCode, so both spellings give the same number.
         */
        public int getPluginPkgVercode() {
            return pluginPkgVerCode;
        }
    }
}
