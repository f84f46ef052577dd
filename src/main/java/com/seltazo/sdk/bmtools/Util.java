/*
 * Static helpers shared by the SDK: null and empty checks, unsigned 32-bit conversion, wall-clock
 * and since-boot timing, hex text, HMAC-SHA1, AES key generation, time-zone offset, log timestamps
 * and device text, stack-trace text, content-URI paths, APK install, and Java serialization to and
 * from bytes. Several helpers log and return null or an empty string instead of throwing, so
 * callers must check results.
 */
package com.seltazo.sdk.bmtools;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK 通用工具方法
 */
public class Util
{
    public static boolean isNull(Object object)
    {
        return object == null;
    }

    public static boolean isNullOrNil(String str)
    {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrNil(byte[] bytes)
    {
        return bytes == null || bytes.length == 0;
    }

    public static int longToUInt32(long value)
    {
        // Keeps only the low 32 bits: 4294967295L gives -1 and 4294967296L gives 0.
        return (int) (value & 0xFFFFFFFFL);
    }

    public static long uInt32ToLong(int value)
    {
        // The reverse of longToUInt32: -1 gives 4294967295.
        return value & 0xFFFFFFFFL;
    }

    public static long nowMilliSecond()
    {
        return System.currentTimeMillis();
    }

    public static long milliSecondsToNow(long before)
    {
        // The wall clock can jump when the system time is changed; measure intervals with
        // currentTicks and ticksToNow instead.
        return System.currentTimeMillis() - before;
    }

    /**
     * 开机以来的毫秒数, 不受系统时间修改影响
     */
    public static long currentTicks()
    {
        return SystemClock.elapsedRealtime();
    }

    public static long ticksToNow(long before)
    {
        return SystemClock.elapsedRealtime() - before;
    }

    public static String byteArray2HexString(byte[] data)
    {
        // null gives an empty string, not null.
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Each byte becomes two lower-case hex digits, so {0x0A, (byte) 0xFF} gives "0aff".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 使用 HMAC-SHA1 对 encryptText 签名
     */
    public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey) throws Exception
    {
        Mac mac = Mac.getInstance("HmacSHA1");
        // Key and text are both encoded as UTF-8, so the signature does not depend on the device's
        // default charset; the result is 20 bytes.
        mac.init(new SecretKeySpec(encryptKey.getBytes("UTF-8"), "HmacSHA1"));
        return mac.doFinal(encryptText.getBytes("UTF-8"));
    }

    /**
     * 生成 16 字节的随机 AES 密钥
     */
    public static byte[] geneAESKey()
    {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // 128 bits gives a 16-byte key; on failure the method returns null, which callers must
            // handle.
            generator.init(128);
            return generator.generateKey().getEncoded();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 当前时区相对 UTC 的偏移, 单位分钟
     */
    public static int getTimeZoneOffsetV()
    {
        // The offset at the current instant, so daylight saving is included; UTC+8 gives 480.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    private static String formatNow(String pattern)
    {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII on any device locale.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    public static String getLogTime()
    {
        return formatNow("yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * 日志文件名, 按日期
     */
    public static String getLogFileDate()
    {
        return formatNow("yyyyMMdd");
    }

    public static String getLogFileInfoDate()
    {
        return "log file created at " + formatNow("yyyy-MM-dd HH:mm:ss");
    }

    public static String getBaseInfo()
    {
        return "model: " + Build.MODEL + ", android: " + Build.VERSION.RELEASE + ", sdk: " + Build.VERSION.SDK_INT;
    }

    public static String getUncaughtException(Throwable throwable)
    {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getRealPathFromUri(Uri uri)
    {
        // Reads the _data column of the first row; gives null when the query returns no cursor or
        // no rows, and the cursor is always closed.
        Cursor cursor = AppContext.getContext().getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 调起系统安装界面安装 apk
     */
    public static void installPack(String path, Context context)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Needed when context is not an Activity, since starting an activity from another context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static byte[] object2bytes(Object object)
    {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            // The stream is closed before the bytes are read, so buffered output is flushed into
            // bos; an object that is not Serializable throws and gives null.
            oos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Any failure, null input included, is logged and gives null.
     */
    public static Object bytes2object(byte[] bytes)
    {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
