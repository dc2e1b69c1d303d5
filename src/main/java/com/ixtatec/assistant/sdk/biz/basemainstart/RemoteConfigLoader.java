/*
 * Downloads the text at the script URL stored in AppPrefs on a background loader thread and
 * returns it as one string, or null when the request fails. Loading starts as soon as the loader
 * is built.
 */
package com.ixtatec.assistant.sdk.biz.basemainstart;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RemoteConfigLoader extends AsyncTaskLoader {

    public RemoteConfigLoader(Context context) {
        super(context);
        // forceLoad in the constructor starts the background load right away, without waiting for
        // the usual onStartLoading.
        forceLoad();
    }

    /**
     * Lines are joined without separators, so "a\nb" comes back as "ab". If an IOException happens
     * partway through, the text read up to that point is returned.
     */
    private String readAll(Reader reader) {
        StringBuffer buf = new StringBuffer();
        BufferedReader bre = new BufferedReader(reader);
        String line = null;
        try {
            while ((line = bre.readLine()) != null) {
                buf.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * A new OkHttpClient is built for each call and executed synchronously, so this must run off
     * the main thread, as loadInBackground does. It returns null for a non-2xx response or any
     * exception, including one from reading the URL.
     */
    public String fetchConfigText() {
        String data = null;
        try {
            final OkHttpClient client = new OkHttpClient
                    .Builder()
                    .build();

            final Response response = client.newCall(new Request
                    .Builder()
                    .url(AppPrefs.getScriptUrl())
                    .build())
                    .execute();

            if (response.isSuccessful()) {
                data = readAll(response.body().charStream());
                Logger.debug("code:%s----data:%s", response.code(), data);
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public Object loadInBackground() {
        return fetchConfigText();
    }
}
