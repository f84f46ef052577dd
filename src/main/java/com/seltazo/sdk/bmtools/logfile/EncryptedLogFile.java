/*
 * Log file using the same codec chain as CompressedLogFile, so its records have the same layout:
 * 4-byte head, 2-byte length, then AES ciphertext.
 */
package com.seltazo.sdk.bmtools.logfile;

import com.seltazo.sdk.bmtools.codec.AesCipher;
import com.seltazo.sdk.bmtools.codec.Codec;
import com.seltazo.sdk.bmtools.codec.CodecChain;
import com.seltazo.sdk.bmtools.codec.FixedHeadCodec;
import com.seltazo.sdk.bmtools.codec.LengthPrefixCodec;

public class EncryptedLogFile extends LogFile {

    /**
     * 将字节数组按照编码方式进行编码
     * <p>
     * 先进行aes加密编码 ---> 然后添加进行两个字节的长度前缀编码 ---> 然后进行定长字节头编码（头部长度4个字节）
     * </p>
     */
    public EncryptedLogFile(String name, String path) {
        super(name, path);
    }

    @Override
    protected Codec createCodec() {
        // CodecChain runs these in listed order when encoding, so AES is innermost and the head
        // ends up first in the file.
        return new CodecChain(AesCipher.class,//
                LengthPrefixCodec.class, //长度前缀编码
                FixedHeadCodec.class    //定长字节头编码
        );
    }

}
