package com.seltazo.sdk.bmtools.log;

/**
 * Convenience wrapper for getting the stack trace where a stack is
 * being processed.
 */
public class StackLocator {

    /**
     * Min stack depth required for formatting a trace.
     */
    private static final int MIN_STACK_DEPTH = 4;

    /**
     * find the frame number of the thing which invoked a log method
     * @return the frame number to use for the beginning of the stack trace,
     * or -1 if a frame wasn't found
     */
    private static int findCallerIndex() {
        // Thread.getStackTrace includes this method's own frame.
        final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int callerIndex = -1;
        for (int i = 0; i < trace.length; ++i){
            // Looks for the first frame in the SDK package that is outside this log package.
            if (trace[i].getClassName().contains(SdkPackageNames.SDK_PACKAGE) &&
            		!trace[i].getClassName().contains(StackLocator.class.getPackage().getName())) {
                // The -1 offsets the extra findCallerIndex frame, so the index fits a stack taken
                // directly in getFileName, getLineNumber, getMethodName or format.
                callerIndex = i-1;
                break;
            }
        }
        return callerIndex;
    }

    /**
     * 可用于 formatter 新建实例
     */
    public static StackFormatter newFormatter() {
        return new StackFormatter();
    }

    /**
     * 获取文件名，无值时为空字符串
     */
    public static String getFileName() {
    	final int index = findCallerIndex();
    	String fileName = "";
    	if (-1 != index) {
    		fileName = Thread.currentThread().getStackTrace()[index].getFileName();
    	}
    	return fileName;
    }
    
    /**
     * Returns -1 when no caller frame is found.
     */
    public static int getLineNumber() {
    	final int index  = findCallerIndex();
    	int lineNumber = -1;
    	if (-1 != index) {
    		lineNumber = Thread.currentThread().getStackTrace()[index].getLineNumber();
    	}
    	return lineNumber;
    }
    
    /**
     * 获取方法名，无值时为空字符串
     */
    public static String getMethodName() {
    	final int index  = findCallerIndex();
    	String methodName = "";
    	if (-1 != index) {
    		methodName = Thread.currentThread().getStackTrace()[index].getMethodName();
    	}
    	return methodName;
    }

    /**
     * formatter of the stack trace //[ClassName:MethodName(line)][ClassName:MethodName(line)]
     */
    public static class StackFormatter {

        /**
         * Returns "" for stacks shorter than MIN_STACK_DEPTH. enable adds the line number to each
         * "[class:method]" entry.
         */
        public static String format(final boolean enable) {
            final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            if (null == trace || trace.length < MIN_STACK_DEPTH) {
                return "";
            }
            final StringBuilder sb = new StringBuilder();
            int index = findCallerIndex();
            if (-1 != index && index < trace.length) {
                for (; index < trace.length; index ++) {
                    if (enable) {
                        sb.append("[");
                        // Cuts the first 15 characters, so "com.seltazo.sdk.bmtools.Util" becomes
                        // ".bmtools.Util".
                        sb.append(trace[index].getClassName().substring(SdkPackageNames.SDK_PACKAGE.length()));
                        sb.append(":");
                        sb.append(trace[index].getMethodName());
                        sb.append("(" + trace[index].getLineNumber() + ")]");
                    } else {
                        sb.append("[");
                        sb.append(trace[index].getClassName().substring(SdkPackageNames.SDK_PACKAGE.length()));
                        sb.append(":");
                        sb.append(trace[index].getMethodName());
                        sb.append("]");
                    }
                }
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return format(true);
        }
    }
}
