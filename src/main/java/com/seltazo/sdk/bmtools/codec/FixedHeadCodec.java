/*
 * Marks each record with a 4-byte head taken from the digest of FIXED_HEAD: encode prepends it,
 * and decode checks and strips it. The head is computed once and cached in a static field shared
 * by all instances, while mBuf is per-instance scratch replaced on every call.
 */
package com.seltazo.sdk.bmtools.codec;

import com.seltazo.sdk.bmtools.file.Digest;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Prefixes data with a fixed 4-byte head derived from a constant string.
 */
public class FixedHeadCodec implements Codec {

    private static byte[] mHead = null;
    public static final String FIXED_HEAD = "ex.example.log.fixedhead";

    private ByteBuffer mBuf;

    public byte[] getHead() {
        if (mHead == null) {
            byte[] h = Digest.digest(FIXED_HEAD.getBytes());
            byte[] res = new byte[4];
            for (int i = 0; i < 4; i++) {
                res[i] = h[i];
            }
            mHead = res;
        }
        return mHead;
    }

    @Override
    public byte[] encode(byte[] data) {
        byte[] head = getHead();
        // Output is the head, then the data, so 3 input bytes give a 7-byte result.
        mBuf = ByteBuffer.allocate(data.length + head.length);
        mBuf.put(head);
        mBuf.put(data);
        byte[] res = new byte[mBuf.position()];
        System.arraycopy(mBuf.array(), 0, res, 0, res.length);
        return res;
    }

    @Override
    public byte[] decode(byte[] data) {
        mBuf = ByteBuffer.wrap(data);
        ((Buffer) mBuf).position(0);
        final byte[] readHead = new byte[this.getHead().length];
        mBuf.get(readHead, 0, this.getHead().length);
        // Input shorter than 4 bytes throws BufferUnderflowException at the read above; a wrong
        // head yields an empty array rather than an error.
        if (!Arrays.equals(readHead, getHead())) { //head does not match
            return new byte[0];
        } else {
            byte[] res = new byte[mBuf.limit() - mBuf.position()];
            mBuf.get(res);
            return res;
        }
    }
}
