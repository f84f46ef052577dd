/*
 * Computes an MSB-first CRC-8 over the first len bytes of data, with eight shift-and-XOR steps per
 * byte; a len of 0 returns the initial value 0xFF (byte -1).
 */
package com.seltazo.sdk.bmpepper.config;

public class Crc8
{
    /**
     * 0x131 includes the ninth bit, which the & 0xFF after each XOR drops, so only 0x31 takes
     * effect.
     */
    private static final int CRC_POLY = 305;

    // CRC-8 with polynomial 0x31 and initial value 0xFF
    public static byte crc8(byte[] data, int len)
    {
        byte crc = -1;
        for (int i = 0; i < len; i++) {
            crc = (byte)(data[i] ^ crc);
            byte j = 8;
            while (j > 0)
            {
                if ((crc & 0x80) != 0) {
                    crc = (byte)((crc << 1 ^ CRC_POLY) & 0xFF);
                } else {
                    crc = (byte)(crc << 1 & 0xFF);
                }
                j = (byte)(j - 1);
            }
        }
        return crc;
    }
}
