// Stand-in for the debug logger library (com.debug.log.Logger, which the code also reaches as
// com.debug.logging.Logger and com.d.a.a_2): writes each line to android.util.Log, tagged
// "Logger", prefixed with the calling class and method and the time since the last reset().
package com.debug.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    private static long startTime = System.currentTimeMillis();

    /**
     * Starts the elapsed time of the following lines again from now.
     */
    public static void reset() {
        startTime = System.currentTimeMillis();
        write("reset");
    }

    public static void log(String message) {
        write(message);
    }

    public static void log(boolean value) {
        write(String.valueOf(value));
    }

    /**
     * Logs only that the calling method ran.
     */
    public static void logCall() {
        write("called");
    }

    public static void logValue(int value) {
        write("value " + value);
    }

    public static void logScreenOn() {
        write("screen on");
    }

    private static void write(String message) {
        long elapsed = System.currentTimeMillis() - startTime;
        Log.d(TAG, caller() + " [" + elapsed + " ms] " + message);
    }

    // The first stack frame outside this class and the thread machinery is the caller.
    private static String caller() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (!className.equals(Logger.class.getName())
                    && !className.equals(Thread.class.getName())
                    && !className.startsWith("dalvik.system.")) {
                String simpleName = className.substring(className.lastIndexOf('.') + 1);
                return simpleName + "." + element.getMethodName() + ":" + element.getLineNumber();
            }
        }
        return "?";
    }
}
