/*
 * Loads one page of articles off the main thread. The constructor stores the paging arguments and
 * starts the load at once, and loadInBackground posts them as JSON to the article list endpoint
 * and parses the reply into a Content.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.Information.bean.Content;

import org.json.JSONObject;

public class ContentLoader extends AsyncTaskLoader {
    private int page;
    private String lastId;
    private int offset;

    public ContentLoader(Context context, int p, String id, int count) {
        super(context);
        page = p;
        lastId = id;
        offset = count;
        // Starting here means any code that creates the loader gets a request at once, with no
        // separate start call.
        forceLoad();
    }

    public Content fetchList() {
        Content contentList = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("offset", offset);
            jsonObject.put("lastId", lastId);
            String path = "/box/article/get_list";
            String json = ApiClient.request(path, jsonObject.toString());
            // Any failure in building, sending or parsing is printed and swallowed, so callers get
            // null and must treat it as an empty result.
            contentList = JsonParser.fromJson(json, Content.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentList;
    }

    @Override
    public Object loadInBackground() {
        return fetchList();
    }
}
