package com.ixtatec.assistant;

import android.text.TextUtils;
import android.view.View;

import com.ixtatec.assistant.sdk.biz.basemainstart.BaseMainStartFragment;
import com.ixtatec.assistant.sdk.biz.basemainstart.GameConfig;

/**
 * The starter tab for the box's game, GameConfigHolder.packageName: title, icon and download
 * URL come from that game's entry in the game config; the newest version's URL from the game
 * info wins over the config's.
 */
public class StarterFragment extends BaseMainStartFragment {
    private GameConfig.GameInfo gameInfo;

    @Override
    public void prepare() {
    }

    @Override
    public void bindViews(View rootView) {
    }

    @Override
    public void applyGameConfig(GameConfig config) {
        if (config == null || config.getGameInfos() == null) {
            return;
        }
        for (GameConfig.GameInfo info : config.getGameInfos()) {
            if (getGamePkgName().equals(info.getPkgName())) {
                gameInfo = info;
            }
        }
    }

    @Override
    public void beforeLaunch() {
    }

    @Override
    public void afterLaunch() {
    }

    @Override
    public void onVisible() {
    }

    @Override
    public String getGamePkgName() {
        return GameConfigHolder.packageName;
    }

    @Override
    public String getGameIconUrl() {
        return gameInfo == null ? null : gameInfo.getGameIcon();
    }

    @Override
    public String getGameTitle() {
        return gameInfo == null ? null : gameInfo.getGameName();
    }

    @Override
    public String getDownloadUrl() {
        String latest = AppPrefs.getBoxGameDownloadUrl();
        return !TextUtils.isEmpty(latest) || gameInfo == null ? latest : gameInfo.getDownloadUrl();
    }
}
