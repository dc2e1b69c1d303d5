package com.ixtatec.assistant.widgets;

import android.app.Activity;
import android.content.Intent;

import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.sdk.biz.other.NoAdServiceActivity;

/**
 * What the ad controls lead to. "No ad" opens the no-ad screen for request 1000; it answers 1003
 * once the no-ad service is paid (the ad goes) and 1005 when the user comes back without it.
 */
public class AdActionHelper {

    public static void handleNoAd(Activity activity, int page) {
        Intent intent = new Intent(activity, NoAdServiceActivity.class);
        intent.putExtra("PARAMS_FROM_PAGE", activity.getClass().getSimpleName());
        intent.putExtra("param_task_tag", String.valueOf(page));
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * The exit dialog's ads were turned down with its "no ad" button.
     */
    public static void onAdDismissed(Activity activity, int page) {
        handleNoAd(activity, page);
    }

    /**
     * The splash ad was closed, skipped or paid away; the caller goes on to the main screen.
     */
    public static void handleAdClosed(Activity activity) {
        Logger.info("AdActionHelper", "ad closed on " + activity.getClass().getSimpleName());
    }
}
