/*
 * Runs one payment step chosen by the intent's "action" extra and reports back through setResult.
 * "action_pay_with_params" sends ready order info straight to PayDispatcher, and
 * "action_verify_orderinfo" only verifies an order. Any other action creates an order on the
 * server with a CreateOrderLoader, then either pays or, for "action_create_orderinfo", just
 * returns RESULT_OK. The activity observes PayObserveManager: a result code of 0 starts
 * verification of PayState.orderId, and any other code is returned to the caller. One modal
 * ProgressDialog serves every step and is dismissed in finish, which also unregisters the
 * observer.
 */
package com.melvabex.ggpay.domesticpay;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.CacheStore;
import com.ixtatec.assistant.JsonParser;
import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.PayDispatcher;
import com.ixtatec.assistant.PayState;
import com.melvabex.ggpay.bean.VerifyOrderBean;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements Observer {
    private ProgressDialog progressDialog;
    private Bundle extras;
    private String action;

    /**
     * The verification result becomes the activity result: payPayResultCode 0 when the server's rc
     * is 0, otherwise -5 (also for a null or unparseable reply). It always goes out with RESULT_OK
     * and PayState.orderId.
     */
    private final LoaderManager.LoaderCallbacks<VerifyOrderBean> verifyOrderCallbacks = new LoaderManager.LoaderCallbacks<VerifyOrderBean>() {
        @Override
        public void onLoadFinished(Loader<VerifyOrderBean> loader, VerifyOrderBean data) {
            handleVerifyOrderResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<VerifyOrderBean> loader) {

        }

        @Override
        public Loader<VerifyOrderBean> onCreateLoader(int id, Bundle args) {
            // The dialog is shown again here because verification can follow an earlier dismiss,
            // for example after update receives code 0.
            progressDialog.setMessage(getString(PayResources.string.verifyingOrder));
            progressDialog.show();
            return new VerifyOrderLoader(PayActivity.this, args.getString("orderId"));
        }

        private void handleVerifyOrderResult(Loader<VerifyOrderBean> loader, VerifyOrderBean result) {
            progressDialog.dismiss();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("orderId", PayState.orderId );
            if (result != null&&result.getRc()==0) {
                bundle.putInt("payPayResultCode", 0);
            } else {
                bundle.putInt("payPayResultCode", -5);
            }
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            PayActivity.this.finish();
        }
    };

    /**
     * Order creation. An rc of 0 leads to startPay or, for action_create_orderinfo, to RESULT_OK
     * and the end of the activity. Anything else reports -3.
     */
    private final LoaderManager.LoaderCallbacks<String> createOrderCallbacks = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            handleCreateOrderResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {

        }

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            // Unlike verification, this does not show the dialog; onCreate has already shown it.
            progressDialog.setMessage(getString(PayResources.string.creatingOrder));
            return new CreateOrderLoader(PayActivity.this, args.getString("params"));
        }

        private void handleCreateOrderResult(Loader<String> loader, String result) {
            progressDialog.dismiss();
            try {
                // A null result from a failed request cannot be parsed; the exception is caught
                // below and reported as -3, the same as a non-zero rc.
                JSONObject object = new JSONObject(result);
                if (object.optInt("rc") == 0) {
                    if (TextUtils.equals("action_create_orderinfo", action)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // The whole server reply, not a single field of it, goes to the dispatcher
                        // together with the platform extra.
                        startPay(PayActivity.this, result, extras.getString("platform"));
                    }
                } else {
                    PayObserveManager.getInstance().notifyPayResult( -3);
                }
            } catch (Exception e) {
                PayObserveManager.getInstance().notifyPayResult(-3);
            }
        }
    };

    /**
     * Builds {"orderId": ...} once in the constructor; a JSONException there is only logged, which
     * leaves an empty object as the body.
     */
    private static final class VerifyOrderLoader extends AsyncTaskLoader<VerifyOrderBean> {

        private String requestBody;

        public VerifyOrderLoader(Context context, String orderId) {
            super(context);
            JSONObject object = new JSONObject();
            try {
                object.put("orderId", orderId);
            } catch (JSONException e) {
                Logger.debug("<VerifyOrder> %s ", e.getMessage());
            }
            requestBody = object.toString();
            // Calling forceLoad in the constructor starts the background request as soon as the
            // loader is created.
            forceLoad();
        }

        @Override
        public VerifyOrderBean loadInBackground() {
            return requestVerifyOrder();
        }

        public VerifyOrderBean requestVerifyOrder() {
            String result = ApiClient.request("/box/charge/verify", requestBody);
            Logger.debug("<VerifyOrder> result %s ", result);
            // Returns whatever JsonParser makes of the reply; handleVerifyOrderResult treats null
            // as failure.
            return JsonParser.fromJson(result, VerifyOrderBean.class);
        }
    }

    public static final class CreateOrderLoader extends AsyncTaskLoader<String> {

        private String requestBody;

        public CreateOrderLoader(Context context, String body) {
            super(context);
            requestBody = body;
            forceLoad();
        }

        @Override
        public String loadInBackground() {
            return requestCreateOrder();
        }

        /**
         * Re-parses the body as JSON before sending it, so a malformed body or a failed request
         * yields null, which handleCreateOrderResult reports as -3.
         */
        public String requestCreateOrder() {
            String result = null;
            try {
                JSONObject object = new JSONObject(requestBody);
                result = ApiClient.request("/box/charge/create_order", object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }


    /**
     * A dispatch failure shows a toast and reports -2; dispatcher exceptions are handled here, not
     * by the catch around the startPay call in onCreate.
     */
    private void startPay(Activity activity, String result, String platform) {
        try {
            PayDispatcher.handlePayResponse(activity, platform, result, null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, PayResources.string.payFailed, Toast.LENGTH_LONG).show();
            PayObserveManager.getInstance().notifyPayResult( -2);
        }
    }

    /**
     * finish is overridden so the dialog is dismissed and the observer removed before the activity
     * ends; onDestroy also removes the observer in case the activity is destroyed without finish.
     */
    @Override
    public void finish() {
        progressDialog.dismiss();
        PayObserveManager.getInstance().deleteObserver(this);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setFinishOnTouchOutside(false);

        progressDialog = new ProgressDialog(this);
        // Back-cancel and outside touches are disabled, so the user cannot dismiss the dialog
        // while a request runs.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The observer is registered before any request starts, so a result notified synchronously
        // inside startPay below already reaches update.
        PayObserveManager.getInstance().addObserver(this);

        // The launching intent must carry extras; if the bundle is missing, the next line fails.
        extras = getIntent().getExtras();
        action = extras.getString("action");

        if (TextUtils.equals("action_pay_with_params", action)) {
            try {
                startPay(PayActivity.this, extras.getString("payOrderInfo"), extras.getString("platform"));
                // The dialog is dismissed only after startPay returns.
                progressDialog.dismiss();
            } catch (Exception e) {
                Toast.makeText(this, PayResources.string.payFailed, Toast.LENGTH_LONG).show();
                Logger.debug("<paramsJson> %s ", e.getMessage());
                PayObserveManager.getInstance().notifyPayResult(-1);
            }
        } else if (TextUtils.equals("action_verify_orderinfo", action)) {
            String orderId = extras.getString("orderId");
            // The order id is stored in PayState because handleVerifyOrderResult reads it from
            // there, not from the loader.
            PayState.setOrderId(orderId);
            Bundle bundle = new Bundle();
            bundle.putString("orderId", orderId);
            // restartLoader, keyed by the callbacks' hashCode, drops any earlier verify loader
            // with that id and starts a new one.
            getLoaderManager().restartLoader(verifyOrderCallbacks.hashCode(), bundle, verifyOrderCallbacks);
        } else {
            String caller = extras.getString("callInfo");
            String device = extras.getString("deviceInfo");

            // Caller and device info are cached only when both are present. A parse error is
            // logged and skipped, and order creation still goes ahead.
            if (!TextUtils.isEmpty(caller) && !TextUtils.isEmpty(device)) {
                try {
                    CacheStore.save(PayState.getStorageDir(false), new JSONObject(caller), new JSONObject(device));
                } catch (JSONException e) {
                    Logger.debug("caller and device %s ", e.getMessage());
                }
            }

            // JSON errors while the parameters are filled in are ignored, so the request carries
            // whatever keys were added; a missing "amount" reads as 0.0 from getDouble.
            JSONObject paramsJson = new JSONObject();
            try {
                paramsJson.put("amount", extras.getDouble("amount"));
                paramsJson.put("body", extras.getString("body"));
                paramsJson.put("detail", extras.getString("detail"));
                paramsJson.put("outOrderId", extras.getString("outOrderId"));
                paramsJson.put("platform", extras.getString("platform"));
                paramsJson.put("commodityId", extras.getString("commodityId"));
                paramsJson.put("chargeType", 1);
                paramsJson.put("proxyPkgName", getPackageName());
            } catch (JSONException e) {
            }
            Bundle bundle = new Bundle();
            bundle.putString("params", paramsJson.toString());
            getLoaderManager().restartLoader(createOrderCallbacks.hashCode(), bundle, createOrderCallbacks);
        }
    }

    @Override
    protected void onDestroy() {
        PayObserveManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be a Bundle; a missing payPayResultCode counts as -1, that is, failure.
        final Bundle bundle = (Bundle) data;
        int resultCode = bundle.getInt("payPayResultCode", -1);
        if (resultCode == 0) {
            // The verify loader is restarted on the UI thread because update runs on the notifying
            // thread, and onCreateLoader touches the dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", PayState.orderId);
                    getLoaderManager().restartLoader(verifyOrderCallbacks.hashCode(), bundle, verifyOrderCallbacks);
                }
            });
        } else {
            Intent intent = new Intent();
            // Non-zero codes pass the observer's bundle back unchanged as the RESULT_OK data.
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
