/*
 * Keeps the writer state and the reader state in one object. Writing starts with reset or one of
 * its aliases, continues with put calls, and ends with one call to toBytes. Reading starts with a
 * successful parse, after which values must be read in exactly the order they were written, since
 * nothing in the buffer marks their types.
 */
package com.seltazo.sdk.bmtools.file;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Length-value buffer the entities keep in their lvbuffer column: a begin mark, then the values in
 * the order written (a string as a 2-byte length and its UTF-8 bytes, a long as 8 bytes, both
 * big-endian), then an end mark. The entities call the writer and reader under two sets of names;
 * both lead to the same code.
 */
public class LvBuffer {
    private static final byte BEGIN = 0x7b;
    private static final byte END = 0x7d;
    private ByteArrayOutputStream bytes;
    private DataOutputStream out;
    private ByteBuffer in;

    /**
     * Starts a new buffer for writing.
     */
    public void reset() {
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        // The begin mark is written at once, so the first value follows it directly.
        bytes.write(BEGIN);
    }

    public void beginWrite() {
        reset();
    }

    public void startWrite() {
        reset();
    }

    /**
     * A null string is written as an empty one.
     */
    public void putString(String value) throws IOException {
        byte[] data = value == null ? new byte[0] : value.getBytes("UTF-8");
        // writeShort keeps the low 16 bits, so only lengths up to 65535 bytes are stored intact; a
        // null string reads back as "" rather than null.
        out.writeShort(data.length);
        out.write(data);
    }

    public void writeString(String value) throws IOException {
        putString(value);
    }

    public void putLong(long value) throws IOException {
        out.writeLong(value);
    }

    public byte[] toBytes() {
        // Each call appends another end mark, so call it once per reset.
        bytes.write(END);
        return bytes.toByteArray();
    }

    public byte[] toByteArray() {
        return toBytes();
    }

    /**
     * Starts reading data. Returns 0, or -1 when the begin or end mark is missing.
     */
    public int parse(byte[] data) {
        if (data == null || data.length < 2 || data[0] != BEGIN || data[data.length - 1] != END) {
            return -1;
        }
        in = ByteBuffer.wrap(data, 1, data.length - 2);
        return 0;
    }

    /**
     * True once every value has been read.
     */
    public boolean isEmpty() {
        // in is set only by parse, so calling this before a successful parse throws
        // NullPointerException.
        return !in.hasRemaining();
    }

    public boolean isNull() {
        return isEmpty();
    }

    public String getString() throws IOException {
        // The mask reads the length as 0 to 65535; reading past the end mark's position throws
        // BufferUnderflowException.
        byte[] data = new byte[in.getShort() & 0xffff];
        in.get(data);
        return new String(data, "UTF-8");
    }

    public long getLong() {
        return in.getLong();
    }
}
