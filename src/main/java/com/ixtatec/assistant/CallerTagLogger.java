/*
 * Logs debug and warn messages under a tag built from the calling class's simple name, method and
 * line, taken from the current thread's stack. Each level logs only while its public flag is on,
 * and all flags start off. When callback is set it receives the tag and message instead of
 * android.util.Log.
 */
package com.ixtatec.assistant;

import android.text.TextUtils;
import android.util.Log;

public class CallerTagLogger {


    public static LogCallback callback;

    public static String tagPrefix = "";

    public static boolean debugEnabled = false;

    public static boolean errorEnabled = false;

    public static boolean infoEnabled = false;

    public static boolean verboseEnabled = false;

    public static boolean warnEnabled = false;

    public static boolean traceEnabled = false;

    public static StackTraceElement getCallerElement() {
        // The fixed depth 4 is counted for calls that come through logDebug or logWarn; a call
        // from any other depth names a different frame.
        return Thread.currentThread().getStackTrace()[4];
    }

    private static String formatLogTag(StackTraceElement caller) {
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        String formatTag = String.format("%s.%s(L:%d)", className,
                caller.getMethodName(), caller.getLineNumber());
        if (!TextUtils.isEmpty(tagPrefix)) {
            formatTag = tagPrefix + ":" + formatTag;
        }
        return formatTag;
    }

    public static void logDebug(String message) {
        if (debugEnabled) {
            StackTraceElement caller = getCallerElement();
            String tag = formatLogTag(caller);
            if (callback != null) {
                callback.debug(tag, message);
            } else {
                Log.d(tag, message);
            }
        }
    }

    public static void logWarn(String message) {
        if (warnEnabled) {
            StackTraceElement caller = getCallerElement();
            String tag = formatLogTag(caller);
            if (callback != null) {
                callback.warn(tag, message);
            } else {
                Log.w(tag, message);
            }
        }
    }

    public interface LogCallback {

        void debug(String tag, String message);

        void warn(String tag, String message);
    }
}
