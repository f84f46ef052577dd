/*
 * Minimal sink for raw log bytes, implemented by LogBuffer.
 */
package com.seltazo.sdk.bmtools.log;

/**
 * 日志数据的写入接口
 */
public interface LogWriter {

    void write(byte[] data);
}
