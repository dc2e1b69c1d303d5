/*
 * Receives the QQ wallet payment callback and turns it into a pay result for PayObserveManager: 0
 * when the PayResponse reports success, and -1 when it fails or the response is null. The IOpenApi
 * built in onCreate with PayState.qqAppId also handles later intents that arrive through
 * onNewIntent, and the activity closes after each handled response.
 */
package com.melvabex.ggpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixtatec.assistant.PayState;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;
import com.melvabex.ggpay.domesticpay.PayObserveManager;

public class QQPayCallbackActivity extends Activity implements IOpenApiListener {

	private IOpenApi api;

	private void finishSafely() {
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = OpenApiFactory.getInstance(this, PayState.qqAppId );
		api.handleIntent( getIntent(), this );
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onOpenResponse( BaseResponse response ) {
		// A non-null response of another type reports nothing, but the activity still closes.
		if ( response != null ) {
			if ( response instanceof PayResponse ) {
				PayObserveManager.getInstance().notifyPayResult( response.isSuccess() ? 0 : -1 );
			}
		} else {
			PayObserveManager.getInstance().notifyPayResult( -1 );
		}
		finishSafely();
	}
}
