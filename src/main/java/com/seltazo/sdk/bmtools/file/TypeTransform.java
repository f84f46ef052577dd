/*
 * Converts int and long values to and from 4- and 8-byte arrays in little- or big-endian order.
 * The big-endian writers reverse the little-endian output through reverseBytes, while the readers
 * assemble the bytes directly with shifts and masks. readIntChecked and readIntSafe validate their
 * input, log the problem and return the caller's default; the other readers index the array with
 * no checks.
 */
package com.seltazo.sdk.bmtools.file;

import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.log.Logger;

public class TypeTransform
{
  private static final String TAG = "bm.sdk.tool.TypeTransform";
  
  private TypeTransform() {}
  
  /**
   * Returns a new array and leaves the input unchanged.
   */
  private static byte[] reverseBytes(byte[] bytes)
  {
    int length = bytes.length;
    byte[] reversed = new byte[length];
    int i = 0;
    while (i < length)
    {
      reversed[i] = bytes[(length - 1 - i)];
      i++;
    }
    return reversed;
  }
  
  public static byte[] intToBytesBE(int value)
  {
    return reverseBytes(intToBytesLE(value));
  }
  
  public static byte[] intToBytesLE(int value)
  {
    int i = 0;
    byte[] bytes = new byte[4];
    while (i < 4)
    {
      // Example: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}, and intToBytesBE turns that into
      // {0x01, 0x02, 0x03, 0x04}.
      bytes[i] = ((byte) (value >> i * 8 & 0xFF));
      i++;
    }
    return bytes;
  }
  
  public static byte[] longToBytesBE(long value)
  {
    return reverseBytes(longToBytesLE(value));
  }
  
  public static byte[] longToBytesLE(long value)
  {
    int i = 0;
    byte[] bytes = new byte[8];
    while (i < 8)
    {
      // The cast keeps only the low 8 bits, so no mask is needed; bits that the arithmetic shift
      // copies in from the sign are dropped by the cast.
      bytes[i] = ((byte) (value >> i * 8));
      i++;
    }
    return bytes;
  }
  
  // Reads a big-endian int at offset; returns defaultValue when the input is invalid.
  public static int readIntChecked(byte[] bytes, int offset, int defaultValue)
  {
    if (Util.isNullOrNil(bytes)) {
      Logger.error("bm.sdk.tool.TypeTransform", "error parameter: b is null or nil");
    } else if (offset < 0) {
      Logger.errorf("bm.sdk.tool.TypeTransform", "offset(%d) < 0", new Object[] { Integer.valueOf(offset) });
    } else if (bytes.length - offset < 4) {
      Logger.errorf("bm.sdk.tool.TypeTransform", "length(%d) - offset(%d) < 4", new Object[] { Integer.valueOf(bytes.length), Integer.valueOf(offset) });
    } else {
      defaultValue = (bytes[offset] & 0xFF) << 24 | (bytes[(offset + 1)] & 0xFF) << 16 | (bytes[(offset + 2)] & 0xFF) << 8 | (bytes[(offset + 3)] & 0xFF) << 0;
    }
    return defaultValue;
  }
  
  /**
   * Needs at least offset + 4 bytes, or it throws ArrayIndexOutOfBoundsException; a null array
   * throws NullPointerException.
   */
  public static int readIntLE(byte[] bytes, int offset)
  {
    return (bytes[(offset + 3)] & 0xFF) << 24 | (bytes[(offset + 2)] & 0xFF) << 16 | (bytes[(offset + 1)] & 0xFF) << 8 | (bytes[offset] & 0xFF) << 0;
  }
  
  public static int readIntLEArray(byte[] bytes)
  {
    return readIntLE(bytes, 0);
  }
  
  // Reads a big-endian int from the start; returns defaultValue when the input is invalid.
  public static int readIntSafe(byte[] bytes, int defaultValue)
  {
    if (Util.isNullOrNil(bytes)) {
      Logger.error("bm.sdk.tool.TypeTransform", "error parameter: b is null or nil");
    } else if (bytes.length < 4) {
      Logger.errorf("bm.sdk.tool.TypeTransform", "length(%d) < 4", new Object[] { Integer.valueOf(bytes.length) });
    } else {
      // The offset is 0 and the length is already at least 4, so readIntChecked's checks pass and
      // it decodes big-endian.
      defaultValue = readIntChecked(bytes, 0, defaultValue);
    }
    return defaultValue;
  }
  
  public static long readLongBE(byte[] bytes, int offset)
  {
    // Masking with 0xFFL widens each byte to long before the shift; with an int mask, shifts of 32
    // or more would wrap modulo 32.
    return (bytes[offset] & 0xFFL) << 56 | (bytes[(offset + 1)] & 0xFFL) << 48 | (bytes[(offset + 2)] & 0xFFL) << 40 | (bytes[(offset + 3)] & 0xFFL) << 32 | (bytes[(offset + 4)] & 0xFFL) << 24 | (bytes[(offset + 5)] & 0xFFL) << 16 | (bytes[(offset + 6)] & 0xFFL) << 8 | (bytes[(offset + 7)] & 0xFFL) << 0;
  }
  
  public static long readLongBEArray(byte[] bytes)
  {
    return readLongBE(bytes, 0);
  }
  
  public static long readLongLE(byte[] bytes, int offset)
  {
    return (bytes[(offset + 7)] & 0xFFL) << 56 | (bytes[(offset + 6)] & 0xFFL) << 48 | (bytes[(offset + 5)] & 0xFFL) << 40 | (bytes[(offset + 4)] & 0xFFL) << 32 | (bytes[(offset + 3)] & 0xFFL) << 24 | (bytes[(offset + 2)] & 0xFFL) << 16 | (bytes[(offset + 1)] & 0xFFL) << 8 | (bytes[offset] & 0xFFL) << 0;
  }
  
  public static long readLongLEArray(byte[] bytes)
  {
    return readLongLE(bytes, 0);
  }
}
