/*
 * Calls a game's content provider through ContentResolver.call. The URI authority is built from
 * the given action string, and each method sends a task id in a Bundle under named keys. Every
 * call catches and prints its exceptions, so a missing provider or a null result bundle yields
 * null, false or nothing instead of a crash.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class GameProviderUtils {
    public static Uri buildProviderUri(String action) {
        StringBuilder sb = new StringBuilder();
        sb.append("content://");
        sb.append(action);
        sb.append(".provider.UnionGameProvider");
        return Uri.parse(sb.toString());
    }

    public static String getSelectedGameStart(Context context, String action, String taskId) {
        String result = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("PARAMS_TASK_ID_KEY", taskId);
            Bundle bundleResult = context.getContentResolver().call(buildProviderUri(action), "SELECTED_GAME_START_METHOD", null, bundle);
            result = bundleResult.getString("RESULT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean startGame(Context context, String action, String taskId, int timeout, String enterTip, String packageName) {
        boolean success = false;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("PARAMS_TASK_ID_KEY", taskId);
            bundle.putInt("PARAMS_PLAY_GAME_DURATION_KEY", timeout);
            bundle.putString("PARAMS_ENTERY_GAME_TIPS_KEY", enterTip);
            bundle.putString("PARAMS_FINISH_TASK_TIPS_KEY", "");
            bundle.putString("PARAMS_EXTRA_KEY", packageName);
            Bundle callResult = context.getContentResolver().call(buildProviderUri(action), "START_GAME_METHOD", null, bundle);
            // Bundle.getInt returns 0 for an absent key, so a result bundle without RESULT_CODE
            // also counts as success.
            if (callResult.getInt("RESULT_CODE") == 0) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The app named by action is launched whether or not the provider call succeeded.
        SandboxPlugins.launchApp(action);
        return success;
    }

    public static void cleanTask(Context context, String action, String taskId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("PARAMS_TASK_ID_KEY", taskId);
            context.getContentResolver().call(buildProviderUri(action), "CLEAN_TASK_METHOD", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasSelectedGameStart(Context context, String packageName, String taskId) {
        // Returns false when the call fails or when RESULT is null or empty.
        return !TextUtils.isEmpty(getSelectedGameStart(context, packageName, taskId));
    }
}
