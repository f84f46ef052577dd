package com.seltazo.sdk.bmpepper;

/**
 *  胡椒配网的回调接口
 *
 *
 */
public interface IOnConfigResultListener
{
    /**
     * 胡椒配网回调接口
     *
     * @param rst 配网结果
     */
    public void onConfigResult(int rst, String errMsg);
}
