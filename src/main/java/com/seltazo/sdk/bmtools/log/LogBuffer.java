/*
 * Collects log bytes in a fixed-size buffer and writes them to the current normal log file in
 * batches. write splits data into chunks no larger than the buffer and posts each chunk to a
 * single handler thread. There AppendTask adds the chunk to the buffer or, when room runs out,
 * posts the buffered bytes as one record and starts again. flush empties the buffer at once on the
 * calling thread, and writeRecord bypasses the buffer entirely.
 */
package com.seltazo.sdk.bmtools.log;

import com.seltazo.sdk.bmtools.thread.BMHandlerThread;

import java.nio.ByteBuffer;

public enum LogBuffer implements com.seltazo.sdk.bmtools.logfile.LogWriter, LogWriter {
    instance;

    /**
     * 10240 bytes; also the largest chunk write ever posts, so one chunk always fits an empty
     * buffer.
     */
    public static final int BUFFER_SIZE = 0x2800;

    private BMHandlerThread thread;

    private ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);

    LogBuffer() {
        createThread();
    }

    /**
     * Copies bytes from 0 to the current position, so the result stays valid after buffer.clear()
     * lets the array be reused.
     */
    private byte[] drainBuffer() {
        final byte[] data = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, data, 0, data.length);
        return data;
    }

    private void createThread() {
        thread = new BMHandlerThread("log thread");
    }

    /**
     * Uses <=, so data that would exactly fill the space also triggers a flush: with position
     * 10200 and length 40, 40 <= 40 is true.
     */
    private boolean lacksRoomFor(int length) {
        return buffer.limit() - buffer.position() <= length;
    }

    public BMHandlerThread getThread() {
        return thread;
    }

    /**
     * Writes the buffered bytes on the calling thread and empties the buffer.
     */
    public synchronized void flush() {
        new FlushTask(drainBuffer()).run();
        buffer.clear();
    }

    @Override
    public void write(final byte[] data) {
        LogSafeRunner.runSafely(new Runnable() {
            @Override
            public void run() {

                byte[] remaining = data;

                // 超过缓冲区大小的数据分块写入
                while (remaining.length > BUFFER_SIZE) {
                    byte[] chunk = new byte[BUFFER_SIZE];
                    byte[] rest = new byte[remaining.length - BUFFER_SIZE];

                    System.arraycopy(remaining, 0, chunk, 0, chunk.length);
                    System.arraycopy(remaining, BUFFER_SIZE, rest, 0, rest.length);

                    // Example: 25000 bytes are posted as chunks of 10240 and 10240, then the final
                    // 4520.
                    write(chunk);
                    remaining = rest;
                }

                AppendTask appendTask = new AppendTask(remaining);
                thread.postTask(appendTask);
            }
        });
    }

    /**
     * Posts the data as its own record on the log thread, skipping the buffer.
     */
    @Override
    public void writeRecord(byte[] data) {
        thread.postTask(new FlushTask(data));
    }

    private class FlushTask implements Runnable {

        private byte[] data;

        public FlushTask(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            LogSafeRunner.runSafely(new Runnable() {

                @Override
                public void run() {
                    LogFileManager.instance.getNormalLogFile().writeRecord(data);

                }
            });
        }
    }

    private class AppendTask implements Runnable {

        private byte[] data;

        public AppendTask(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {

            LogSafeRunner.runSafely(new Runnable() {

                @Override
                public void run() {
                    // Locks the enum so appends do not interleave with flush on another thread.
                    synchronized (LogBuffer.this) {
                        if (!lacksRoomFor(data.length)) {
                            buffer.put(data);
                            return;
                        }

                        // flush buffer
                        writeRecord(drainBuffer());

                        // 这个 clear 只是重置 position, 原 byteBuffer 的数据依然在,
                        // 只有在 put 的时候, 新数据才会替换原有数据
                        buffer.clear();
                        // After clear the buffer is empty, and the chunking in write keeps data at
                        // most BUFFER_SIZE, so this put fits.
                        buffer.put(data);
                    }
                }
            });
        }

    }
}
