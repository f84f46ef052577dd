package com.seltazo.sdk.bmpepper;

/**
 * 胡椒授权状态的回调接口
 *
 *
 */
public interface IOnPepperAuthStatusListener
{
    /**
     * 胡椒授权状态回调接口
     *
     * @param status    授权结果, @see BMPepperAuthStatus
     * @param errMsg    错误信息
     */
    public void onAuthStatus(int status, String errMsg);
}
