/*
 * Frames data with a 2-byte big-endian length ahead of the payload, and decode returns just that
 * many bytes, ignoring any that follow.
 */
package com.seltazo.sdk.bmtools.codec;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LengthPrefixCodec implements Codec {

    private ByteBuffer mBuf;

    /**
     * <pre>
     * UInt16:len + (len)bytes.
     * UInt16:  message length to encode in bytes.
     * </pre>
     */
    public byte[] encode(byte[] data) {
        final int segSize = data.length;
        mBuf = ByteBuffer.allocate(2 + segSize);
        // Lengths above 65535 wrap: a 70000-byte payload is tagged as 4464.
        mBuf.putShort((short) segSize);
        mBuf.put(data);
        byte[] res = new byte[mBuf.position()];
        System.arraycopy(mBuf.array(), 0, res, 0, res.length);
        return res;
    }

    public byte[] decode(byte[] data) {
            mBuf = ByteBuffer.wrap(data); 
            ((Buffer) mBuf).position(0);
            // Masking reads the length as unsigned, so bytes FF FF mean 65535; a length larger
            // than the bytes present throws BufferUnderflowException.
            final int segSize = mBuf.getShort() & 0xFFFF;
            if (segSize == 0) {
                return new byte[0];
            }
            final byte[] res = new byte[segSize];
            mBuf.get(res, 0, segSize);
            return res;
    }

}
