package com.midelin.xiha.server;

/**
 * 服务器返回的相关代码
 */
public class ServerCode
{
    // result code 当返回200,表示成功，201表示失败
    public final static String ACTION_RESULT_SUCCESS            = "200";   // action成功执行
    /**
     * Codes are strings, so compare them with equals, not ==.
     */
    public final static String ACTION_RESULT_FAILED             = "201";   // action执行失败

	
}
