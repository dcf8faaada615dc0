/*
 * Logging front for the web module. error, debug and info pass a priority to the installed sink,
 * which starts as a LogcatWriter tagged LingoWeb. setSink replaces it, and null turns logging off.
 */
package com.liulishuo.lingoweb;

import android.util.Log;

public class AppLogger {
    private static LogSink sink = new LogcatWriter();

    public static synchronized void setSink(LogSink sink) {
        AppLogger.sink = sink;
    }

    public static void error(String str, Throwable tr) {
        log(Log.ERROR, str, tr);

    }

    public static void debug(String str) {
        log(Log.DEBUG, str, null);
    }

    public static void info(String str) {
        log(Log.INFO, str, null);
    }

    public static void log(int priority, String msg, Throwable tr) {
        LogSink current = AppLogger.sink;
        if (current != null) {
            current.log(priority, msg, tr);
        }
    }

    public interface LogSink {
        void log(int priority, String msg, Throwable tr);
    }

    public static class LogcatWriter implements LogSink {
        private final static int MAX_LOG_LENGTH = 4000;

        @Override
        public void log(int priority, String msg, Throwable tr) {
            // Priorities outside VERBOSE..ERROR, such as ASSERT, are logged at DEBUG. A
            // throwable's stack trace is appended after a newline.
            if (priority < Log.VERBOSE || priority > Log.ERROR) {
                priority = Log.DEBUG;
            }
            if (tr != null) {
                msg = msg + "\n" + Log.getStackTraceString(tr);
            }

            final int length = msg.length();
            int start = 0;
            // An empty message prints nothing. Lines are split at each newline and cut into
            // 4000-char pieces, so "a\n\nb" prints a, then an empty entry, then b.
            while (start < length) {
                int lineEnd = msg.indexOf('\n', start);
                if (lineEnd == -1) {
                    lineEnd = length;
                }
                do {
                    int end = Math.min(lineEnd, start + MAX_LOG_LENGTH);
                    Log.println(priority, "LingoWeb", msg.substring(start, end));
                    start = end;
                } while (start < lineEnd);
                start++;
            }
        }

    }
}
