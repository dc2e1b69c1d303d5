/*
 * Shows a short toast through the application context, so callers need no Activity; the resource
 * id form looks up the string first.
 */
package com.ixtatec.assistant.widgets;

import android.widget.Toast;

import com.ixtatec.assistant.sdk.BoxApplication;

public class ToastUtil {

    public static void show(int resId) {
        show(BoxApplication.getAppContext().getString(resId));
    }

    public static void show(String text) {
        Toast.makeText(BoxApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
