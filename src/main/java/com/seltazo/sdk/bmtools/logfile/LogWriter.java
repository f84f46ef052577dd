package com.seltazo.sdk.bmtools.logfile;

/**
 * 
 * 日志输出接口
 * 
 */
public interface LogWriter {

    /**
     * 处理原始字节数据
     * 
     * @param bytes
     *            待处理的字节数组
     */
    void writeRecord(final byte[] bytes);
}
