/*
 * Wraps android.util.Log: the tag is a class's simple name, and debug and warn concatenate their
 * message parts before logging.
 */
package com.belbefen.apps.musicplayer.model;

import android.util.Log;

/**
 * Logging helper: joins its message parts and writes them to android.util.Log under a class's tag.
 */
public class AppLog {

    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void debug(String tag, Object... messages) {
        Log.d(tag, join(messages));
    }

    public static void debug(String tag, Throwable t, Object... messages) {
        Log.d(tag, join(messages), t);
    }

    public static void warn(String tag, Object... messages) {
        Log.w(tag, join(messages));
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    /**
     * StringBuilder.append(Object) turns a null part into "null" and adds no separator, so the
     * parts ("a", 1) give "a1".
     */
    private static String join(Object... messages) {
        StringBuilder sb = new StringBuilder();
        for (Object m : messages) {
            sb.append(m);
        }
        return sb.toString();
    }
}
