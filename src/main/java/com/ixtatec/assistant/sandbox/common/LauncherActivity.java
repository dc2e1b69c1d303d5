/*
 * Trampoline that starts another package inside the sandbox. launch() puts userId, pkg and from
 * into the intent extras and starts this activity. onCreate resolves pkg's launcher activities
 * through PluginInstaller, starts the first one for that user through SandboxManager, and finishes
 * in every case. The from extra is only used in the warning log.
 */
package com.ixtatec.assistant.sandbox.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.PluginInstaller;
import com.melvabex.sandbox.s.service.SandboxManager;

import java.util.List;

/**
 * Starts a package's launcher activity inside the sandbox for a user, then finishes.
 */
public class LauncherActivity extends Activity {

    public static void launch(Context context, int userId, String pkg, String from) {
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("pkg", pkg);
        intent.putExtra("from", from);
        // Starting an activity from a non-Activity context, such as the application or a service,
        // needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing userId extra defaults to user 0.
        int userId = getIntent().getIntExtra("userId", 0);
        String pkg = getIntent().getStringExtra("pkg");
        List<ResolveInfo> activities = PluginInstaller.queryLauncherActivities(this, pkg);
        if (activities.isEmpty()) {
            Logger.warn("LauncherActivity", "nothing to launch in " + pkg + " from " + getIntent().getStringExtra("from"));
        } else {
            // When pkg declares several launcher activities, only the first match is started.
            ActivityInfo activity = activities.get(0).activityInfo;
            // An explicit MAIN/LAUNCHER intent names the component, the way a home screen would
            // launch it.
            Intent main = new Intent(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            main.setClassName(activity.packageName, activity.name);
            SandboxManager.get(this).startActivity(userId, main);
        }
        // The activity finishes whether or not anything was launched, so it never shows a screen
        // of its own.
        finish();
    }
}
