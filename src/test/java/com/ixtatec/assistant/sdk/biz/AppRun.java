/*
 * Resolves the app's launcher activity the way a device would, by querying the package manager for
 * a MAIN/LAUNCHER intent limited to this package. It builds that activity and clicks agree, then
 * follows the intent it started into MainTabActivity, where it clicks each of the three tabs in
 * turn. After every step, show() lets background loads settle, draws the window, prints its
 * visible texts and writes a PNG. Native graphics mode makes Robolectric render real pixels, which
 * the screenshots need.
 */
package com.ixtatec.assistant.sdk.biz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import boxserver.BoxServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host: starts the local server and the launcher activity as Android would, then
 * prints what each screen shows (and saves target/screen-*.png): the disclaimer, agree, the main
 * tab and each tab. Run it with: mvn -B test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        BoxServer server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Takes the first resolved launcher activity; an empty result throws.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
            launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            // asSubclass throws if the declared launcher class is not an Activity.
            Activity welcome = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
            show("splash and disclaimer", welcome);
            welcome.findViewById(com.ixtatec.assistant.sdk.R.id.btnId_agree_disclaimer).performClick();
            Intent next = shadowOf(welcome).getNextStartedActivity();
            System.out.println("agree -> " + next.getComponent().getShortClassName());
            Activity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
            int[] tabs = {com.ixtatec.assistant.sdk.R.id.main_tab_res_rb, com.ixtatec.assistant.sdk.R.id.main_tab_starter_rb,
                    com.ixtatec.assistant.sdk.R.id.main_tab_account_rb};
            for (int i = 0; i < tabs.length; i++) {
                main.findViewById(tabs[i]).performClick();
                // The label combines the tab index and the button's own text, and it also names
                // the screenshot file.
                show("tab " + i + " " + ((TextView) main.findViewById(tabs[i])).getText(), main);
            }
        } finally {
            // In finally, so the port is freed even when a step throws.
            server.stop();
        }
    }

    /** Lets the loaders reach the local server and their results come back. */
    private static void settle() throws InterruptedException {
        // 15 rounds of 200 ms on the looper clock and 100 ms of real sleep: about 3 s of simulated
        // time and 1.5 s of real waiting.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        settle();
        View root = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view. A zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A first draw lets a pager finish its scroll to the chosen page.
        root.draw(new Canvas(bitmap));
        root.draw(new Canvas(bitmap));
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " ==" + texts);
        // Each run of characters outside A-Z, a-z and 0-9 becomes one dash, and a trailing dash is
        // dropped. For example, "tab 0 " followed by non-ASCII text becomes "tab-0-" and then
        // screen-tab-0.png. The target directory is not created here.
        File png = new File("target", "screen-" + name.replaceAll("[^A-Za-z0-9]+", "-").replaceAll("-$", "") + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible on screen is skipped together with all its children, so
        // off-screen pager pages add no text.
        if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
