package com.seltazo.sdk.bmtools.log;

import android.os.SystemClock;

/**
 * 用于获取当前调用栈信息的工具类，消耗性能，不要大量使用仅仅用于 debug 调试
 * 
 */
public final class CallerInfo {

    /**
     * 获取当前的堆栈信息
     * 
     * @return StackTraceElement[] 消耗性能，不要大量使用仅仅请用于 debug 调试
     */
    public static StackTraceElement[] getStackTrace() {
        // A new Throwable captures the stack at this point; index 0 is this method.
        return new Throwable().getStackTrace();
    }

    /**
     * 获取当前调用的 string
     * 
     * @return String，返回堆栈中的第二个 string
     */
    public static String getCallerString() {
        // 第一个是当前方法，所以使用第二个 index = 1
        return new Throwable().getStackTrace()[1].toString();
    }

    /**
     * 获取当前的某个堆栈的详细信息，哪个文件哪个函数哪一行
     * 
     * @return String
     */
    public static String getCallerLocation() {
        // 第一个是当前方法，所以使用第二个 index = 1
        final StackTraceElement element = new Throwable().getStackTrace()[1];
        // Method names normally have no '.', so index is -1 and the whole name is kept. The result
        // looks like "run(Foo.java:42)".
        final int index = element.getMethodName().lastIndexOf('.');
        return (element.getMethodName().substring(index + 1)) + "(" + element.getFileName() + ":"
                + element.getLineNumber() + ")";
    }

    /**
     * 只有类名
     * 
     * @return String
     */
    public static String getCallerClassName() {
        // Index 1 is the frame that called this method.
        return new Throwable().getStackTrace()[1].getClassName();
    }

    /**
     * 类名的最后一节
     * 
     * @return String
     */
    public static String getSimpleCallerClassName() {
        String fullname = new Throwable().getStackTrace()[1].getClassName();

        if (fullname == null) {
            return null;
        }
        // For example, "com.example.Foo" gives "Foo", and a class without a package gives "".
        String[] names = fullname.split("\\.");

        if (names == null || names.length < 2) {
            return "";
        }
        return names[names.length - 1];
    }

    /**
     * 当前执行到的行
     * 
     * @return int
     */
    public static int getLine() {
        // Line of the caller, or a negative value when the frame carries no line information.
        return new Throwable().getStackTrace()[1].getLineNumber();
    }

    /**
     * not instantiable
     * 
     */
    private CallerInfo() {

    }

    /**
     * Measures with SystemClock.elapsedRealtime, which keeps counting during sleep and is
     * unaffected by wall-clock changes.
     */
    public static class Stopwatch {
        private long startTime;

        public Stopwatch() {
            // Timing starts at construction.
            reset();
        }

        /**
         * Gets the amount of time between {@code start} and {@code end} times.
         * 
         * @param start {@link #getTime()} value at the start of the interval
         * @param end {@link #getTime()} value at the end of the interval
         * @return the amount of time between start and end, in milliseconds
         */
        public static long elapsedBetween(long start, long end) {
            return end - start;
        }

        /**
         * Gets a time value to indicate when this stopwatch was started.
         * 
         * @return the current time, for use in computing elapsed times
         */
        public static long getTime() {
            return SystemClock.elapsedRealtime();
        }

        /**
         * Checks the amount of time elapsed so far on this stopwatch.
         * 
         * @return the amount of time in milliseconds that has elapsed since the
         *         stopwatch was started
         */
        public long elapsedMillis() {
            return getTime() - startTime;
        }

        /**
         * Resets this stopwatch to the current time.
         */
        public void reset() {
            startTime = getTime();
        }
    }
}
