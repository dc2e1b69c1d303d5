package com.melvabex.ggpay.domesticpay;

import android.os.Bundle;

import com.ixtatec.assistant.ListenerRegistry;
import com.ixtatec.assistant.PayState;

import java.util.Observable;

/**
 * Where a pay channel's outcome goes: observers get a Bundle with payPayResultCode (0 paid, -1
 * failed or cancelled, -2 bad pay info, -3 no order, -4 channel missing) and the order id; the
 * listeners added through PayStarter.register get the same Bundle as the pay's stop.
 */
public class PayObserveManager extends Observable {
    private static final PayObserveManager instance = new PayObserveManager();

    public static PayObserveManager getInstance() {
        return instance;
    }

    public void notifyPayResult(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("payPayResultCode", code);
        bundle.putString("orderId", PayState.orderId);
        setChanged();
        notifyObservers(bundle);
        ListenerRegistry.dispatchStop(bundle);
    }
}
