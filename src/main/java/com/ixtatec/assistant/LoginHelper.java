/*
 * QQ's login listener hands the raw response to an AsyncTask. In the background it posts openid
 * and access_token to /box/account/login and keeps the reply's data object only when rc is 0.
 * onPostExecute then either toasts the failure or calls the callback.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.widgets.ToastUtil;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

/**
 * Signs in with QQ connect, then has the server open the account and issue its token. The
 * callback gets the account's name, score and token on the main thread; a failed server call
 * shows a toast instead.
 */
public class LoginHelper {

    public static void login(final Activity activity, final LoginCallback callback) {
        ThirdPartyApis.tencent.login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(final Object response) {
                new AsyncTask<Void, Void, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(Void... params) {
                        try {
                            // Any response that is not a JSONObject throws here and is caught, so
                            // it ends as a failed login.
                            JSONObject qq = (JSONObject) response;
                            JSONObject body = new JSONObject();
                            body.put("openid", qq.optString("openid"));
                            body.put("access_token", qq.optString("access_token"));
                            JSONObject reply = new JSONObject(ApiClient.request("/box/account/login", body.toString()));
                            // A missing rc counts as -1, a failure. A success reply without data
                            // also gives null.
                            return reply.optInt("rc", -1) == 0 ? reply.optJSONObject("data") : null;
                        } catch (Exception e) {
                            // Network and JSON errors end as null and show the same toast as a
                            // refused login.
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(JSONObject account) {
                        if (account == null) {
                            ToastUtil.show(R.string.LoginHelper_str_login_failed);
                        } else {
                            // Missing fields arrive as empty strings and 0 through optString and
                            // optInt.
                            callback.onLoginSuccess(account.optString("userName"), account.optInt("score"),
                                    account.optString("token"));
                        }
                    }
                }.execute();
            }
        });
    }
}
