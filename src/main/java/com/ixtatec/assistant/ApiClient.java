package com.ixtatec.assistant;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a JSON body to the backend at api_base_url + path, with the account token in the
 * "token" header. Returns the reply text, or null when the server can't be reached or fails.
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static String request(String path, String jsonBody) {
        String token = AccountManager.getInstance().getToken();
        try {
            Request request = new Request.Builder()
                    .url(BoxApplication.getAppContext().getString(R.string.api_base_url) + path)
                    .header("token", token == null ? "" : token)
                    .post(RequestBody.create(JSON, jsonBody == null ? "{}" : jsonBody))
                    .build();
            Response response = client.newCall(request).execute();
            try {
                return response.isSuccessful() ? response.body().string() : null;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            Logger.warn("ApiClient", path + " failed: " + e);
            return null;
        }
    }
}
