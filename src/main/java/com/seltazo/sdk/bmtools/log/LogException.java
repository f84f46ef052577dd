/*
 * Unchecked exception that LogSafeRunner throws to wrap a failure raised inside logging code.
 */
package com.seltazo.sdk.bmtools.log;

public class LogException extends RuntimeException {

    public LogException() {
    }

    public LogException(String detailMessage) {
        super(detailMessage);
    }

    public LogException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public LogException(Throwable throwable) {
        super(throwable);
    }

}
