/*
 * Fetches version information for one game package on a background thread and parses it into a
 * GameMsgBean. The constructor builds the JSON body and starts loading; loadInBackground posts
 * that body to the versions endpoint through ApiClient.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.laucher.bean.GameMsgBean;

import org.json.JSONException;
import org.json.JSONObject;

public class GameVersionLoader extends AsyncTaskLoader<GameMsgBean> {
    private final String json;

    public GameVersionLoader(Context context, String gamePkg) {
        super(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gamePkgName", gamePkg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json = jsonObject.toString();
        // forceLoad here starts the request as soon as the loader is constructed.
        forceLoad();
    }

    @Override
    public GameMsgBean loadInBackground() {
        return fetchGameVersions();
    }

    /**
     * Any failure in the request or the parsing is printed and yields null, so callers must handle
     * a null result.
     */
    public GameMsgBean fetchGameVersions() {
        GameMsgBean gameMsgBean = null;
        try {
            String content = com.ixtatec.assistant.ApiClient.request("/box/game/get_versions", json);
            gameMsgBean = JsonParser.fromJson(content, GameMsgBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameMsgBean;
    }
}
