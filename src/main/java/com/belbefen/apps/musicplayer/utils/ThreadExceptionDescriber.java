package com.belbefen.apps.musicplayer.utils;

/**
 * Describes a caught exception for the analytics hit: its class, where it was thrown, the thread.
 */
public class ThreadExceptionDescriber {

    public String getDescription(String threadName, Throwable t) {
        StringBuilder sb = new StringBuilder(t.getClass().getSimpleName());
        StackTraceElement[] trace = t.getStackTrace();
        if (trace.length > 0) {
            sb.append(" (@").append(trace[0].getClassName()).append('.').append(trace[0].getMethodName())
                    .append(':').append(trace[0].getLineNumber()).append(')');
        }
        return sb.append(" {").append(threadName).append('}').toString();
    }
}
