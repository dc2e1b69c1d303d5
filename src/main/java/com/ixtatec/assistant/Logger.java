/*
 * Every level method gets its tag and message from tag and message, then writes through the
 * matching android.util.Log call; log is the same as debug.
 */
package com.ixtatec.assistant;

import android.util.Log;

/**
 * Static log facade. Callers pass either (tag, message) or (format, args...): a first argument
 * that holds '%' and comes with args is a format, otherwise it is the tag.
 */
public class Logger {
    private static final String TAG = "Assistant";

    public static void debug(String first, Object... args) {
        Log.d(tag(first, args), message(first, args));
    }

    public static void info(String first, Object... args) {
        Log.i(tag(first, args), message(first, args));
    }

    public static void warn(String first, Object... args) {
        Log.w(tag(first, args), message(first, args));
    }

    public static void error(String first, Object... args) {
        Log.e(tag(first, args), message(first, args));
    }

    public static void verbose(String first, Object... args) {
        Log.v(tag(first, args), message(first, args));
    }

    public static void log(String first, Object... args) {
        debug(first, args);
    }

    private static boolean isFormat(String first, Object[] args) {
        // Also true with no args, so a lone string is the message under the Assistant tag. For
        // example, warn("hi") logs hi under Assistant.
        return args.length == 0 || (first != null && first.contains("%"));
    }

    private static String tag(String first, Object[] args) {
        // A tag that itself contains '%' and comes with args is treated as a format string.
        return isFormat(first, args) ? TAG : first;
    }

    private static String message(String first, Object[] args) {
        if (args.length == 0) {
            return String.valueOf(first);
        }
        // For example, warn("%d left", 3) logs "3 left" under Assistant.
        if (isFormat(first, args)) {
            return String.format(first, args);
        }
        // Tag form: the args are joined with no separator. For example, warn("Net", "code ", 5)
        // logs "code 5" under Net.
        StringBuilder builder = new StringBuilder();
        for (Object arg : args) {
            builder.append(arg);
        }
        return builder.toString();
    }
}
