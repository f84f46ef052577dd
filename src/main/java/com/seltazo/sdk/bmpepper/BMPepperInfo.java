/*
 * Holds the SSID, the password and a bit mask of configuration modes. Audio wave (bit 1) and
 * multicast (bit 2) both start enabled, and each can be cleared on its own.
 * BMPepperConfig.startConfig tests bit 2 to decide whether Wi-Fi must be on.
 */
package com.seltazo.sdk.bmpepper;

/**
 * PEPPER 配网设置参数
 */
public class BMPepperInfo
{
    private static final int MODE_AUDIO_WAVE = 0X00000001;
    private static final int MODE_MULTICAST = 0X00000002;

    private String ssid;
    private String pwd;
    private int mode;

    private BMPepperInfo(String ssid, String pwd)
    {
        this.ssid = ssid;
        this.pwd = pwd;
        this.mode = MODE_AUDIO_WAVE | MODE_MULTICAST;
    }

    public static BMPepperInfo from(String ssid, String pwd)
    {
        return new BMPepperInfo(ssid, pwd);
    }

    public void disableAudioWave()
    {
        mode &= ~MODE_AUDIO_WAVE;
    }

    public void disableMulticast()
    {
        mode &= ~MODE_MULTICAST;
    }

    public int getMode()
    {
        return mode;
    }

    public String getPwd()
    {
        return pwd;
    }

    public String getSSID()
    {
        return ssid;
    }
}
