/*
 * Static logging front end: each call formats the message and prefixes the caller's file, method
 * and line found by StackLocator. It prints the result to Logcat when enabled and the level
 * allows. It also hands a timestamped line to LogBuffer whenever LogFileManager is ready. The
 * Logcat gate and the file path are independent, so setEnabled and setLevel affect only Logcat
 * output.
 */
package com.seltazo.sdk.bmtools.log;

import android.util.Log;

import com.seltazo.sdk.bmtools.Util;

public class Logger {

    /**
     * Declaration order is the severity order used by compareTo: a call prints when the set level
     * is at or below the call's level, and LEVEL_NONE, declared last, blocks all of them.
     */
    public enum LogLevel {
        // 为了每个字符串能够在 Log 里产生相同的缩进,在右面加空格
        LEVEL_VERBOSE("Verbose"),
        LEVEL_DEBUG("Debug  "),
        LEVEL_INFO("Info   "),
        LEVEL_WARNING("Warn   "),
        LEVEL_ERROR("Error  "),

        // 当设置为这个 level 的时候, 不会有任何日志输出到 Logcat
        LEVEL_NONE("None   ");

        private String name;

        LogLevel(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Starts at the lowest level, so once enabled every call reaches Logcat until setLevel raises
     * the level.
     */
    private static LogLevel level = LogLevel.LEVEL_VERBOSE;

    // 默认为 false, 需要调用者显式的打开
    private static boolean enabled = false;

    /**
     * Example result: "[Foo.java, bar, 42] message", with file name, method name and line taken
     * from the frame StackLocator picks.
     */
    private static String buildMessage(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(StackLocator.getFileName());
        sb.append(", ");
        sb.append(StackLocator.getMethodName());
        sb.append(", ");
        sb.append(StackLocator.getLineNumber());
        sb.append("]");
        sb.append(" ");
        sb.append(message);

        return sb.toString();
    }

    public static void enter(String tag) {
        debug(tag, "enter");
    }

    /**
     * @param log4bmLevel the level to set
     */
    public static void setLevel(LogLevel log4bmLevel) {
        level = log4bmLevel;
    }

    public static void errorf(String tag, String pattern, Object... args) {
        String msg = pattern;
        // A null args array skips String.format, so messages from the plain methods are used as-is
        // even if they contain %.
        if (null != args) {
            msg = String.format(pattern, args);
        }
        msg = buildMessage(msg);

        if (enabled && level.compareTo(LogLevel.LEVEL_ERROR) <= 0) {
            Log.e(tag, msg);
        }

        writeLog(LogLevel.LEVEL_ERROR, tag, msg);
    }

    public static void warnf(String tag, String pattern, Object... args) {
        String msg = pattern;
        if (null != args) {
            msg = String.format(pattern, args);
        }
        msg = buildMessage(msg);

        if (enabled && level.compareTo(LogLevel.LEVEL_WARNING) <= 0) {
            Log.w(tag, msg);
        }

        writeLog(LogLevel.LEVEL_WARNING, tag, msg);
    }

    public static void infof(String tag, String pattern, Object... args) {
        String msg = pattern;
        if (null != args) {
            msg = String.format(pattern, args);
        }
        msg = buildMessage(msg);

        if (enabled && level.compareTo(LogLevel.LEVEL_INFO) <= 0) {
            Log.i(tag, msg);
        }

        writeLog(LogLevel.LEVEL_INFO, tag, msg);
    }

    public static void debugf(String tag, String pattern, Object... args) {
        String msg = pattern;
        if (null != args) {
            msg = String.format(pattern, args);
        }
        msg = buildMessage(msg);

        if (enabled && level.compareTo(LogLevel.LEVEL_DEBUG) <= 0) {
            Log.d(tag, msg);
        }

        writeLog(LogLevel.LEVEL_DEBUG, tag, msg);
    }

    public static void verbosef(String tag, String pattern, Object... args) {
        String msg = pattern;
        if (null != args) {
            msg = String.format(pattern, args);
        }
        msg = buildMessage(msg);

        if (enabled && level.compareTo(LogLevel.LEVEL_DEBUG) <= 0) {
            Log.v(tag, msg);
        }

        writeLog(LogLevel.LEVEL_VERBOSE, tag, msg);
    }

    /**
     * Each line reads "<padded level> <time> <tag>:<message>" followed by a newline.
     */
    private static void writeLog(LogLevel level, String tag, String msg) {
        // File output ignores enabled and level, and is dropped entirely until LogFileManager is
        // ready.
        if (LogFileManager.instance.isReady()) {
            StringBuilder builder = new StringBuilder();
            builder.append(level.getName()).append(" ");
            builder.append(Util.getLogTime()).append(" ");
            builder.append(tag).append(":");
            builder.append(msg).append("\n");
            LogBuffer.instance.write(builder.toString().getBytes());
        }
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void error(String tag, String msg) {
        // The (Object[]) cast passes a null array rather than an array holding one null, which is
        // what makes errorf skip formatting.
        errorf(tag, msg, (Object[])null);
    }

    public static void warn(String tag, String msg) {
        warnf(tag, msg, (Object[])null);
    }

    public static void info(String tag, String msg) {
        infof(tag, msg, (Object[])null);
    }

    public static void debug(String tag, String msg) {
        debugf(tag, msg, (Object[])null);
    }

    public static void verbose(String tag, String msg) {
        verbosef(tag, msg, (Object[])null);
    }
}
