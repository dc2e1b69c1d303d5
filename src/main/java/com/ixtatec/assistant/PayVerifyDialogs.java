/*
 * Builds two modal result dialogs over an activity, both of which can end the process through
 * exitApp. The first waits for its OK button, then counts five seconds down on the button label,
 * starts DialogMsgConfigloader and exits when the count ends. The second shows the result, copies
 * a message with the result, MAC address and device ID to the clipboard, and offers a chat-link
 * button and a relaunch button that exits after half a second.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.other.loader.DialogMsgConfigloader;

import java.lang.ref.WeakReference;

public class PayVerifyDialogs {
    /**
     * System.exit does not return on success; any exception it throws is swallowed, so the caller
     * just continues.
     */
    public static void exitApp() {
        try {
            System.exit(0);
        } catch (Exception e) {
        }
    }

    /**
     * The timer holds the activity only weakly: once it has been collected, each tick does nothing
     * and no exit follows.
     */
    public static void showVerifyResultDialog(Activity context, String result) {
        final WeakReference<Activity> activityRef = new WeakReference<>(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pay_verify_result, null);
        Button btnId_ok = (Button) view.findViewById(R.id.btnId_ok);
        // 5010 ms with 1000 ms ticks: the first tick sees 5010/1000 = 5 and the next about 4010,
        // giving 4, so the whole seconds read 5 down to 1 even when ticks arrive a few
        // milliseconds late.
        final CountDownTimer timer = new CountDownTimer(5 * 1000 + 10, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (activityRef.get() != null) {
                    btnId_ok.setText(
                            activityRef.get().getString(R.string.pay_ok_countdown, millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                if (activityRef.get() != null) {
                    exitApp();
                }
            }

        };
        btnId_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabling the button makes the countdown start only once; a second start would
                // restart it.
                btnId_ok.setEnabled(false);
                timer.start();
                new DialogMsgConfigloader(v.getContext()).startLoading();
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .create();
        dialog.setView(view,
                0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Dismissal cancels the timer, so no further ticks or exit follow.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                timer.cancel();
            }
        });
        dialog.show();
    }

    public static void showVerifyResultOnLauncher(final Activity context, String result) {
        final WeakReference<Activity> activityRef = new WeakReference<>(context);
        final View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.pay_verify_result_on_app_launcher, null);
        TextView txtId_msg = (TextView) view.findViewById(R.id.txtId_msg);

        txtId_msg.setText(activityRef.get().getString(R.string.pay_result_show_on_app_launcher, result));
        // The clipboard text combines the result with the MAC address and device ID from the
        // helper classes.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(activityRef.get().getString(R.string.pay_clip_content, result, NetworkUtils.getMacAddress(activityRef.get()), DeviceUtils.getDeviceId(activityRef.get())));
        final AlertDialog dialog = new AlertDialog.Builder(activityRef.get())
                .create();
        View btnId_connect_qq = view.findViewById(R.id.btnId_connect_qq);
        btnId_connect_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the link opens; if no app handles the link, the
                // exception is swallowed and nothing else happens.
                dialog.dismiss();
                try {
                    if (activityRef.get() != null) {
                        activityRef.get().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
                    }
                } catch (Exception e) {

                }

            }
        });
        View.OnClickListener relauncher = new View.OnClickListener() {
            public void onClick(View v) {
                // The exit waits 500 ms on the view's message queue and is skipped if the activity
                // has been collected.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            exitApp();
                        }
                    }
                }, 500);

            }
        };
        view.findViewById(R.id.btnId_relauncher).setOnClickListener(relauncher);
        dialog.setView(view);
        dialog.show();
    }

}
