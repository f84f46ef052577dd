/*
 * Status codes passed to auth listeners and held in BMPepperConfig.authStatus.
 */
package com.seltazo.sdk.bmpepper;

/**
 * 胡椒授权状态品定义
 *
 */
public interface BMPepperAuthStatus
{
    int Auth_None = 1;    //未知状态
    int Auth_Ing = 2;  //授权中
    int Auth_Success = 3; //授权成功
    int Auth_Fail = 4;  //授权失败
}
